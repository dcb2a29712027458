/*
 * Checks the account list shown at start for a stored account: logging in from it, removing it
 * after confirmation, and refusing to remove an account that never had its own password. Each test
 * stores Sam through StartJobTest, starts the splash and follows the AccountListActivity_ it
 * opens.
 */
package com.fenlevex.android.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.fenlevex.android.accountlist.datasource.AccountListSharedPrefs_;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.common.android.R;

import org.junit.Test;

/** The accounts this device has used, kept for this brand and offered at the start. */
public class AccountListTest extends StartJobTest {

	private SplashActivity_ splash;
	private AccountListActivity_ list;

	/**
	 * Sets splash and list for later clicks and returnResult, and returns the list view that holds
	 * the account rows.
	 */
	private ViewGroup openAccountList() {
		splash = start(SplashActivity_.class);
		list = follow(AccountListActivity_.class);
		return (ViewGroup) list.findViewById(R.id.account_list_listview);
	}

	@Test
	public void logInWithAStoredAccount() {
		storedAccountOfSam(true);
		ViewGroup accounts = openAccountList();
		assertEquals(1, accounts.getChildCount());
		// The row's login hands the list's result to the splash, which opens the games list. The
		// stored token is used, so loginMethod becomes accesstoken.
		accounts.getChildAt(0).findViewById(R.id.login_button).performClick();
		settle();
		returnResult(list, splash);
		assertTrue(texts(follow(GamesListActivity_.class)).contains("Sam"));
		assertEquals("accesstoken", prefs.loginMethod().get());
	}

	@Test
	public void removeAStoredAccount() {
		storedAccountOfSam(true);
		ViewGroup accounts = openAccountList();
		accounts.getChildAt(0).findViewById(R.id.remove_user_button).performClick();
		settle();
		assertTrue(texts(list).contains(list.getString(R.string.account_list_remove_account_confirmation_body, "Sam")));
		// Here on_no_button is the choice that removes the account; the row goes and the stored
		// JSON no longer names Sam.
		click(list, R.id.on_no_button);
		assertEquals(0, accounts.getChildCount());
		assertFalse(new AccountListSharedPrefs_(app).accountListJSON().get().contains("Sam"));
	}

	@Test
	public void anAccountWithoutPasswordIsKept() {
		storedAccountOfSam(false);
		ViewGroup accounts = openAccountList();
		accounts.getChildAt(0).findViewById(R.id.remove_user_button).performClick();
		settle();
		// With a randomized password the app asks for a password first, and the stored JSON still
		// names Sam.
		assertTrue(texts(list).contains(list.getString(R.string.account_list_set_password_before_remove_body)));
		assertTrue(new AccountListSharedPrefs_(app).accountListJSON().get().contains("Sam"));
	}
}
