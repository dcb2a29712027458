/*
 * Storage backend contract that reads or replaces the whole account list at once, answering
 * through a completion listener rather than a return value.
 */
package com.evdevio.play.client.accountstore;

import java.util.List;

public interface AccountStoreDataSource {
	
	public void fetchAccountList(AccountStoreCompletionListener completionListener);
	
	public void saveAccountList(List<StoredAccount> accounts, AccountStoreCompletionListener completionListener);
}
