package com.fenlevex.android.activity.create.usernameonly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenlevex.android.activity.create.CreateUserFreeCoinzActivity_;
import com.fenlevex.android.activity.create.SignUpTest;
import com.fenlevex.android.activity.newgame.NewGameActivity_;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.common.android.R;

import org.junit.Before;
import org.junit.Test;

/**
 * The username-only sign-up of the brands that are neither Bonnier nor History: the server names a Stern
 * environment, whose path connects Facebook with the free-coinz and terms step.
 */
public class CreateUsernameOnlyTest extends SignUpTest {

	@Before
	public void sternEnvironment() {
		// JUnit runs a subclass's @Before methods after its superclass's, so startServer has
		// already started the server when this is set.
		server.setEnvironment("qb2-stern-test");
	}

	/** From the games list's "new game", a guest picks the username. */
	private CreateUserSetupUsernameOnlyActivity_ setupUsername(GamesListActivity_ games, String username) {
		// Callers then follow the next screen or read the refusal, depending on whether the
		// username was accepted.
		click(games, R.id.startNewGame);
		CreateUserSetupUsernameOnlyActivity_ setupUsername = follow(CreateUserSetupUsernameOnlyActivity_.class);
		type(setupUsername, R.id.userName, username);
		click(setupUsername, R.id.done);
		return setupUsername;
	}

	@Test
	public void aUsernameAloneUpgradesTheGuest() {
		GamesListActivity_ games = guestGamesList();
		long guestId = prefs.guestUserId().get();
		CreateUserSetupUsernameOnlyActivity_ setupUsername = setupUsername(games, "quizfan");
		CreateUserConnectFacebookActivity_ connect = follow(CreateUserConnectFacebookActivity_.class);
		click(connect, R.id.continueWithoutFacebook);

		// The connect screen was started for a result by the username screen, which the games list
		// started in turn, so results go back in that order.
		returnResult(connect, setupUsername);
		returnResult(setupUsername, games);
		follow(NewGameActivity_.class);
		assertEquals(String.valueOf(guestId), found("quizfan"));
		// loginMethod is username when Facebook was skipped.
		assertEquals("username", prefs.loginMethod().get());
	}

	@Test
	public void aTakenUsernameIsRefused() {
		GamesListActivity_ games = guestGamesList();
		CreateUserSetupUsernameOnlyActivity_ setupUsername = setupUsername(games, "Quizbot");
		assertTrue(texts(setupUsername).contains(app.getString(R.string.the_username_already_exists)));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void connectingFacebookGoesThroughTheTermsAndLinksTheAccount() {
		GamesListActivity_ games = guestGamesList();
		long guestId = prefs.guestUserId().get();
		CreateUserSetupUsernameOnlyActivity_ setupUsername = setupUsername(games, "samsquiz");
		CreateUserConnectFacebookActivity_ connect = follow(CreateUserConnectFacebookActivity_.class);
		click(connect, R.id.connectToFacebook);
		CreateUserFreeCoinzActivity_ terms = follow(CreateUserFreeCoinzActivity_.class);
		// The terms checkbox is ticked by clicking its container; without it the coinz button is
		// refused, as theTermsMustBeTicked shows.
		click(terms, R.id.tos_view_checkbox_container);
		click(terms, R.id.yes_please_give_me_coinz);
		click(terms, R.id.on_yes_button);

		returnResult(terms, connect);
		returnResult(connect, setupUsername);
		returnResult(setupUsername, games);
		follow(NewGameActivity_.class);
		// One account, the guest's, now answers to the Facebook id, the Facebook email and the
		// chosen username.
		assertEquals(String.valueOf(guestId), found("fbid:" + FACEBOOK_ID));
		assertEquals(String.valueOf(guestId), found(FACEBOOK_EMAIL));
		assertEquals(String.valueOf(guestId), found("samsquiz"));
		assertEquals("facebook", prefs.loginMethod().get());
	}

	@Test
	public void theTermsMustBeTicked() {
		GamesListActivity_ games = guestGamesList();
		setupUsername(games, "samsquiz");
		CreateUserConnectFacebookActivity_ connect = follow(CreateUserConnectFacebookActivity_.class);
		click(connect, R.id.connectToFacebook);
		CreateUserFreeCoinzActivity_ terms = follow(CreateUserFreeCoinzActivity_.class);
		click(terms, R.id.yes_please_give_me_coinz);
		assertTrue(texts(terms).contains(app.getString(R.string.accept_terms_of_service_require_checkbox_warning)));
		assertFalse(terms.isFinishing());
		// An empty search result shows no account took the username while the terms were unticked.
		assertEquals("", found("samsquiz"));
	}
}
