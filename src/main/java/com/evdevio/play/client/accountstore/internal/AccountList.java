package com.evdevio.play.client.accountstore.internal;

import com.evdevio.play.client.accountstore.StoredAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Working list of accounts. It holds the caller's objects, not copies, so updating an entry
 * changes the caller's object too.
 */
public class AccountList {

	private List<StoredAccount> accounts = new ArrayList<StoredAccount>();
	
	public AccountList(List<StoredAccount> accounts) {
		if( accounts != null ) {
			for( StoredAccount account : accounts ) {
				this.accounts.add(account);
			}
		}
	}
	
	public AccountList() {
		this(null);
	}

	/**
	 * Adds a new account. If an account from the same user already exists, it will be merged with the new one.
	 * Otherwise the new account is only added if it contains all required information.
	 * 
	 * @param newAccount A complete new account or just partial information
	 * @return True if the account could be added, false otherwise
	 */
	public boolean addAccount(StoredAccount newAccount) {
		// Taking the user out first removes every entry with that userId, and the merged entry is
		// re-added at the end.
		StoredAccount oldAccount = removeAccount(newAccount.getUserId());
		
		if( oldAccount == null ) {
			// the new account is considered invalid if it does not contain all bare minimum required information
			if( !newAccount.hasRequiredInfo() ) {
				return false;
			}
			// Merging into a blank account means the caller's object itself is never stored.
			oldAccount = new StoredAccount(newAccount.getUserId());
		}
		oldAccount.update(newAccount);
		accounts.add(oldAccount);
		return true;
	}

	public boolean removeAccount(StoredAccount account) {
		StoredAccount oldAccount = removeAccount(account.getUserId());
		return oldAccount != null;
	}
	
	/**
	 * Returns the internal list, not a copy.
	 */
	public List<StoredAccount> asList() {
		return accounts;
	}

	/**
	 * Remove the account identified by userId from the {@link #accounts} list.
	 */
	private StoredAccount removeAccount(long accountUserId) {
		// Removes every entry with this userId and returns the last one found, or null if none
		// matched.
		StoredAccount account = null;
		for( Iterator<StoredAccount> iter = accounts.iterator() ; iter.hasNext() ; ) {
			StoredAccount curentAccount = iter.next();
			if(curentAccount.sameAs(accountUserId)) {
				account = curentAccount;
				iter.remove();
			}
		}		
		return account;
	}
}
