package com.fenlevex.android.social.dto;

/**
 * The result of login.
 */
public interface Login {
	/**
	 * Token that loginServer and loginAndAssociate pass on to the server.
	 */
	public String getAuthenticationToken();
	
	public String getAccountId();
}
