/*
 * Wraps the account list; it starts empty so the mapper can add entries directly.
 */
package com.evdevio.play.client.accountstore.json;

import java.util.ArrayList;
import java.util.List;

public class StoredAccountList {
	public List<PersistedAccount> accounts;

	public StoredAccountList() {
		accounts = new ArrayList<PersistedAccount>();
	}
}
