/*
 * Keeps the account list in a field and answers each call synchronously, invoking the listener
 * before the method returns.
 */
package com.evdevio.play.client.accountstore.internal;

import com.evdevio.play.client.accountstore.AccountStoreCompletionListener;
import com.evdevio.play.client.accountstore.AccountStoreDataSource;
import com.evdevio.play.client.accountstore.StoredAccount;

import java.util.ArrayList;
import java.util.List;

/** 
 * A trivial volatile AccountStoreDataSource implementation that only stores accounts as long as the program runs 
 */
public class InMemoryAccountStoreDataSource implements AccountStoreDataSource {
	
	/**
	 * Package-private and shared by reference: fetch hands out this very list, and save adopts the
	 * caller's list instead of copying it.
	 */
	List<StoredAccount> accounts = new ArrayList<StoredAccount>();

	@Override
	public void fetchAccountList(AccountStoreCompletionListener completionListener) {
		completionListener.onSuccess(accounts);
	}

	@Override
	public void saveAccountList(List<StoredAccount> accounts,
			AccountStoreCompletionListener completionListener) {
		// A null list leaves the stored one unchanged, yet the listener still receives that null
		// as its success value.
		if( accounts != null ) {
			this.accounts = accounts;
		}
		completionListener.onSuccess(accounts);
	}
}
