/*
 * Serializable wrapper for a list of Environment entries; envs starts empty rather than null, so
 * it can be iterated directly.
 */
package com.fenlevex.android.domain.model.billing.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerURLsResponse implements Serializable {

	public List<Environment> envs = new ArrayList<Environment>();
	
	
	private static final long serialVersionUID = 4849495458386957978L;

}
