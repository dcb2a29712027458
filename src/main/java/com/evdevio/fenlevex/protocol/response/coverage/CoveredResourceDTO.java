/*
 * Describes one resource by method m, uri and a list of integer codes, all stored as given.
 */
package com.evdevio.fenlevex.protocol.response.coverage;

import java.util.List;

public class CoveredResourceDTO {
	public String m;
	public String uri;
	public List<Integer> codes;
	
	public CoveredResourceDTO() {
	}

	public CoveredResourceDTO(String method, String uri, List<Integer> codes) {
		this.m = method;
		this.uri = uri;
		this.codes = codes;
	}

}
