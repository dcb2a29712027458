/*
 * Implements the account operations as read-modify-write over one data source. Fetch passes
 * straight through; store and remove first fetch the full list, change it through AccountList,
 * then save the whole list back, and the caller hears the save result via SaveAccountListListener.
 * A null error from the data source is replaced with READ_ERROR or WRITE_ERROR, depending on which
 * stage failed.
 */
package com.evdevio.play.client.accountstore.internal;

import com.evdevio.play.client.accountstore.AccountStore;
import com.evdevio.play.client.accountstore.AccountStoreCompletionListener;
import com.evdevio.play.client.accountstore.AccountStoreDataSource;
import com.evdevio.play.client.accountstore.AccountStoreError;
import com.evdevio.play.client.accountstore.StoredAccount;

import java.util.List;

public class AccountStoreImpl implements AccountStore {
	
	private final AccountStoreDataSource dataSource;

	public AccountStoreImpl(AccountStoreDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	@Override
	public void fetchAccounts(AccountStoreCompletionListener completionListener) {
		dataSource.fetchAccountList(completionListener);
	}

	@Override
	public void storeAccount(final StoredAccount account, final AccountStoreCompletionListener completionListener) {
		dataSource.fetchAccountList(new AccountStoreCompletionListener() {
			
			@Override
			public void onSuccess(List<StoredAccount> accounts) {
				// AccountList copies the fetched entries into its own list, but an existing entry
				// object may still be updated in place by addAccount.
				AccountList accountList = new AccountList(accounts);
				// addAccount returns false when the user is not yet stored and lacks a token,
				// username or app id; that rejection reaches the caller as a write error without
				// any save.
				boolean didAdd = accountList.addAccount(account);
				if( didAdd ) {
					dataSource.saveAccountList(accountList.asList(), new SaveAccountListListener(completionListener));
				} else {
					completionListener.onFail(AccountStoreError.DATA_SOURCE_WRITE_ERROR);
				}
			}
			
			@Override
			public void onFail(AccountStoreError error) {
				// A null error from the fetch becomes READ_ERROR, so the caller always receives a
				// value here.
				error = error == null ? AccountStoreError.DATA_SOURCE_READ_ERROR : error;
				completionListener.onFail(error);
			}
		});
	}

	@Override
	public void removeAccount(final StoredAccount account, final AccountStoreCompletionListener completionListener) {
		dataSource.fetchAccountList(new AccountStoreCompletionListener() {
			
			@Override
			public void onSuccess(List<StoredAccount> accounts) {
				AccountList accountList = new AccountList(accounts);
				boolean didRemove = accountList.removeAccount(account);
				if( didRemove ) {
					dataSource.saveAccountList(accountList.asList(), new SaveAccountListListener(completionListener));
				} else {
					// No entry matched the user id, so nothing is saved and the caller gets the
					// list exactly as fetched, reported as success.
					completionListener.onSuccess(accounts);
				}
			}
			
			@Override
			public void onFail(AccountStoreError error) {
				error = error == null ? AccountStoreError.DATA_SOURCE_READ_ERROR : error;
				completionListener.onFail(error);
			}
		});
	}
	
	
	/**
	 * Forwards save results to the caller; the list passed on is whatever the data source reports,
	 * and a null error becomes WRITE_ERROR.
	 */
	private class SaveAccountListListener implements AccountStoreCompletionListener {

		private AccountStoreCompletionListener callerCompletionListener;

		public SaveAccountListListener(AccountStoreCompletionListener callerCompletionListener) {
			this.callerCompletionListener = callerCompletionListener;
		}

		@Override
		public void onSuccess(List<StoredAccount> accounts) {
			callerCompletionListener.onSuccess(accounts);
		}

		@Override
		public void onFail(AccountStoreError error) {
			error = error == null ? AccountStoreError.DATA_SOURCE_WRITE_ERROR : error;
			this.callerCompletionListener.onFail(error);
		}
	}
}
