package com.evdevio.play.client.accountstore.internal;

import com.evdevio.play.client.accountstore.StoredAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges lists from several sources into one entry per userId; the newer timestamp wins conflicts.
 */
public class MergeableAccountList {
	
	private Map<Long, StoredAccount> baseAccounts = new HashMap<Long, StoredAccount>();
	
	public void merge(List<StoredAccount> newAccounts) {
		if( newAccounts != null ) {
			for( StoredAccount newAccount : newAccounts ) {
				StoredAccount baseAccount = baseAccounts.get(newAccount.getUserId());
				
				if( baseAccount == null ) {
					// The first object seen for a user is kept and later merges update it in
					// place.
					baseAccounts.put(newAccount.getUserId(), newAccount);
				} else {
					// if the new account is newer, take the info from the new account that is more recent.
					// Otherwise, take the info from the base account that is more recent 
					if( newAccount.isNewerThan(baseAccount) ) {
						baseAccount.update(newAccount);
					} else {
						// On equal timestamps, the newly seen account is updated from the earlier
						// entry and replaces it. Both at 100 with usernames "a" (new) and "b"
						// (earlier) gives "b".
						newAccount.update(baseAccount);
						baseAccounts.put(newAccount.getUserId(), newAccount);
					}
				}
			}
		}
	}

	public List<StoredAccount>asList() {
		// A copy of the values, in HashMap order rather than source order.
		return new ArrayList<StoredAccount>(baseAccounts.values());
	}
}
