/*
 * Logs in from the login screen with the Facebook and Tango buttons and checks both success and
 * the message for a sign-in linked to no user. For success, Sam's account is linked first by
 * posting a token to its association path. The fields keep the chain of screens, so results can be
 * passed back to the splash, which opens the games list.
 */
package com.fenlevex.android.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.common.android.R;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

/** Logging in from the starter screen with the Facebook and Tango sign-in stand-ins' local profiles. */
public class SocialLoginTest extends StartJobTest {

	private SplashActivity_ splash;
	private StarterActivity_ starter;
	private LoginActivity_ login;

	@Before
	public void signedOutOfFacebook() {
		// Clears any active Facebook session before each test, so every login starts signed out.
		Session.setActiveSession(null);
	}

	/** Sam's account, with the given sign-in (POST /users/me/facebookAssociation or tangoAssociation) linked to it. */
	private void createSamLinkedTo(String association, String token) {
		LoginUserResponseDTO sam = createUser("Sam", "sam@example.com", "secret1");
		JsonObject link = new JsonObject();
		// The token goes as accessToken in the JSON body, sent with Sam's session token.
		link.addProperty("accessToken", token);
		call("POST", "/users/me/" + association, sam.accessToken, link, Object.class);
	}

	private LoginActivity_ openLogin() {
		splash = start(SplashActivity_.class);
		starter = follow(StarterActivity_.class);
		click(starter, R.id.login);
		return login = follow(LoginActivity_.class);
	}

	/**
	 * Hands results back from login to starter and from starter to splash, which then opens the
	 * games list.
	 */
	private GamesListActivity_ loggedIn() {
		returnResult(login, starter);
		returnResult(starter, splash);
		return follow(GamesListActivity_.class);
	}

	@Test
	public void logInWithFacebook() {
		createSamLinkedTo("facebookAssociation", "fb-token-100000000000001");
		click(openLogin(), R.id.facebook);
		assertTrue(texts(loggedIn()).contains("Sam"));
		// The saved login method records which sign-in was used.
		assertEquals("facebook", prefs.loginMethod().get());
	}

	@Test
	public void aFacebookAccountOfNoUserIsTold() {
		createUser("Sam", "sam@example.com", "secret1");
		click(openLogin(), R.id.facebook);
		// Without a link the login screen stays open and shows the not-connected message.
		assertFalse(login.isFinishing());
		assertTrue(texts(login).contains(login.getString(R.string.you_facebook_account_is_not_connected)));
	}

	/** A Tango build, whose user logged out before: the splash does not sign in to Tango by itself. */
	private void tangoBuildAfterLogout() {
		((Fenlevex) app).setEnvironment("qb2-tango-test");
		prefs.loggedOut().put(true);
	}

	@Test
	public void logInWithTango() {
		tangoBuildAfterLogout();
		// Links the tangoAssociation first, so the Tango sign-in finds Sam.
		createSamLinkedTo("tangoAssociation", "tango-token-t1001");
		click(openLogin(), R.id.tango);
		GamesListActivity_ games = loggedIn();
		assertTrue(texts(games).contains("Sam"));
		assertEquals("tango", prefs.loginMethod().get());
	}

	@Test
	public void aTangoAccountOfNoUserIsTold() {
		tangoBuildAfterLogout();
		createUser("Sam", "sam@example.com", "secret1");
		click(openLogin(), R.id.tango);
		assertFalse(login.isFinishing());
		// Without a link the login screen stays open and shows tango_account_not_associated.
		assertTrue(texts(login).contains(login.getString(R.string.tango_account_not_associated)));
	}
}
