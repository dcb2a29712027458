/*
 * Declares the asynchronous account operations; each method reports its outcome, an account list
 * or an error, through the completion listener it is given.
 */
package com.evdevio.play.client.accountstore;

public interface AccountStore {
	
	public void fetchAccounts(AccountStoreCompletionListener completionListener);
	
	public void storeAccount(StoredAccount account, AccountStoreCompletionListener completionListener);
	
	public void removeAccount(StoredAccount account, AccountStoreCompletionListener completionListener);
}
