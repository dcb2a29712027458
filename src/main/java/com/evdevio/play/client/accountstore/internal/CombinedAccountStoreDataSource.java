package com.evdevio.play.client.accountstore.internal;

import com.evdevio.play.client.accountstore.AccountStoreCompletionListener;
import com.evdevio.play.client.accountstore.AccountStoreDataSource;
import com.evdevio.play.client.accountstore.AccountStoreError;
import com.evdevio.play.client.accountstore.StoredAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of an {@link AccountStoreDataSource} that reads from/writes to several underlying
 * AccountStoreDataSource implementations. 
 */
public class CombinedAccountStoreDataSource implements AccountStoreDataSource {

	/**
	 * Also the first entry of dataSources. It is kept separately so save errors can be traced to
	 * it.
	 */
	private final AccountStoreDataSource primaryDataSource;
	private final List<AccountStoreDataSource> dataSources;
	
	/**
	 * Creates a CombinedAccountStoreDataSource with @primaryDataSource as the first and main data source
	 * @param primaryDataSource The data source whose write errors decide whether saving fails
	 */
	public CombinedAccountStoreDataSource(AccountStoreDataSource primaryDataSource) {
		this.primaryDataSource = primaryDataSource;
		this.dataSources = new ArrayList<AccountStoreDataSource>();
		dataSources.add(primaryDataSource); // primary datasource is the first data source in the list
	}
	
	/**
	 * Added sources are read and written alongside the primary, but their write errors are
	 * ignored. The count each call waits for is dataSources.size() when a callback arrives.
	 */
	public void addDataSource(AccountStoreDataSource dataSource) {
		dataSources.add(dataSource);
	}
	
	/**
	 * Fetches the list of stored accounts from all datasources and merges the results. The operation succeeds
	 * if at least one datasource succeeds; if they all fail, the whole operation fails.
	 */
	@Override
	public void fetchAccountList(AccountStoreCompletionListener completionListener) {
		// Records, per source, whether it succeeded. It is shared by all listeners of this one
		// call and gives the number of sources that have answered.
		Map<AccountStoreDataSource, Boolean> finishedDataSources = new HashMap<AccountStoreDataSource, Boolean>();
		// will continuously merge the differently loaded results of every datasource into one big result
		MergeableAccountList fetchedAccounts = new MergeableAccountList();
		
		for( AccountStoreDataSource dataSource : dataSources ) {
			ReadCompletionListener listener = new ReadCompletionListener(dataSource, finishedDataSources, completionListener, fetchedAccounts);
			// Sources may answer at once or later. The master listener is called from the answer
			// that brings the count up to dataSources.size().
			dataSource.fetchAccountList(listener);
		}
	}
	
	@Override
	public void saveAccountList(List<StoredAccount> accounts, AccountStoreCompletionListener completionListener) {
		Set<AccountStoreDataSource> finishedDataSources = new HashSet<AccountStoreDataSource>();
		// Holds only the primary's error and is shared by all save listeners of this call.
		PrimaryErrorHolder errorHolder = new PrimaryErrorHolder();
		
		for( AccountStoreDataSource dataSource : dataSources ) {
			SaveCompletionListener listener = new SaveCompletionListener(dataSource, finishedDataSources, errorHolder, completionListener, accounts);
			dataSource.saveAccountList(accounts, listener);
		}
	}

	
	/**
	 * Mutable holder so all listeners of one save can share a single error value.
	 */
	private class PrimaryErrorHolder {
		public AccountStoreError error;
	}
	
	private class ReadCompletionListener implements AccountStoreCompletionListener {
		
		private AccountStoreDataSource dataSource;
		private Map<AccountStoreDataSource, Boolean> finishedDataSources;
		private AccountStoreCompletionListener masterCompletionListener;
		private MergeableAccountList fetchedAccounts;

		public ReadCompletionListener(AccountStoreDataSource dataSource, Map<AccountStoreDataSource, Boolean> finishedDataSources, AccountStoreCompletionListener completionListener, MergeableAccountList fetchedAccounts) {
			this.dataSource = dataSource;
			this.finishedDataSources = finishedDataSources;
			this.masterCompletionListener = completionListener;
			this.fetchedAccounts = fetchedAccounts;
		}

		@Override
		public void onSuccess(List<StoredAccount> accounts) {
			finishedDataSources.put(dataSource, true);
			done(accounts);
		}

		@Override
		public void onFail(AccountStoreError error) {
			finishedDataSources.put(dataSource, false);
			done(null);
		}
		
		private void done(List<StoredAccount> accounts) {
			// Failed sources pass null, which merge ignores, so they add no accounts.
			fetchedAccounts.merge(accounts);
			
			// completed all asynchronous operations?
			if( finishedDataSources.size() == dataSources.size() ) {
				if( atLeastOneSuccess() ) { // consider success if at least one datasource worked
					 // Example: with three sources, two fail and one returns two accounts; the
					 // result is success with those two.
					 masterCompletionListener.onSuccess(fetchedAccounts.asList());
				} else {
					 masterCompletionListener.onFail(AccountStoreError.DATA_SOURCE_READ_ERROR);
				}
			}
		}
		
		/**
		 * Becomes true at the first true value, and later false values do not reset it. For
		 * example, false, true, false gives true.
		 */
		private boolean atLeastOneSuccess() {
			boolean oneSuccess = false;
			for( Boolean success : finishedDataSources.values() ) {
				if( oneSuccess || success ) {
					oneSuccess = true;
				} else {
					oneSuccess = false;
				}
			}
			return oneSuccess;
		}
	}
	
	private class SaveCompletionListener implements AccountStoreCompletionListener {
		
		private AccountStoreDataSource dataSource;
		private Set<AccountStoreDataSource> finishedDataSources;
		private PrimaryErrorHolder errorHolder;
		private AccountStoreCompletionListener masterCompletionListener;
		private List<StoredAccount> accounts;

		public SaveCompletionListener(AccountStoreDataSource dataSource, Set<AccountStoreDataSource> finishedDataSources, PrimaryErrorHolder errorHolder, AccountStoreCompletionListener completionListener, List<StoredAccount> accounts) {
			this.dataSource = dataSource;
			this.finishedDataSources = finishedDataSources;
			this.errorHolder = errorHolder;
			this.masterCompletionListener = completionListener;
			this.accounts = accounts;
		}

		@Override
		public void onSuccess(List<StoredAccount> accounts) {
			done();
		}

		@Override
		public void onFail(AccountStoreError error) {
			// only handle error if it comes from the primary data source
			if( error != null && (dataSource == primaryDataSource) ) {
				errorHolder.error = error;
			}
			done();
		}
		
		/**
		 * Sources are counted in a set, the same way as in the read path.
		 */
		private void done() {
			finishedDataSources.add(dataSource);
			
			// completed all asynchronous operations?
			if( finishedDataSources.size() == dataSources.size() ) {
				if( errorHolder.error != null ) { // consider fail if the primary datasource caused an error
					masterCompletionListener.onFail(errorHolder.error);
				} else {
					// Reports the list given to saveAccountList, not anything a source returned.
					masterCompletionListener.onSuccess(accounts);
				}
			}
		}
	}
}
