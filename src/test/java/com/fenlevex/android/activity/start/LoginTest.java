/*
 * Covers the start flows that end in the games list or in an error: a splash that resumes saved
 * email credentials, and the email login screen reached through the starter and login screens. The
 * fields splash, starter and login hold the chain of opened screens. Each result is passed back
 * one step at a time with returnResult until the splash opens the games list. Errors are checked
 * by their dialog or toast text, with the screen left open.
 */
package com.fenlevex.android.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.common.android.R;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Starting with saved credentials, and logging in with email or username and password from the starter screen. */
public class LoginTest extends StartJobTest {

	private SplashActivity_ splash;
	private StarterActivity_ starter;
	private LoginActivity_ login;

	/** An earlier session of this account, now expired: the splash logs in again with the saved login method. */
	private void saveCredentials(LoginUserResponseDTO user, String password) {
		// Saves an email login with a token the server never issued, so the splash must log in
		// again with the saved email and password.
		prefs.loginMethod().put("email");
		prefs.email().put("sam@example.com");
		prefs.password().put(password);
		prefs.randomizedPassword().put(false);
		prefs.userid().put(user.id);
		prefs.accessToken().put("expired-session");
	}

	@Test
	public void startWithSavedCredentialsOpensTheGamesList() {
		LoginUserResponseDTO sam = createUser("Sam", "sam@example.com", "secret1");
		saveCredentials(sam, "secret1");
		start(SplashActivity_.class);
		GamesListActivity_ games = follow(GamesListActivity_.class);
		// The token from that new login replaces the saved one.
		assertEquals(sam.accessToken, prefs.accessToken().get());
		assertTrue(texts(games).contains("Sam"));
	}

	@Test
	public void aSavedPasswordTheServerRefusesIsForgottenAndTheStarterShown() {
		// The saved password differs from the server's, so the login is refused. The splash then
		// drops the login method and password and opens the starter.
		saveCredentials(createUser("Sam", "sam@example.com", "secret1"), "changed-elsewhere");
		start(SplashActivity_.class);
		follow(StarterActivity_.class);
		assertFalse(prefs.loginMethod().exists());
		assertFalse(prefs.password().exists());
	}

	/**
	 * Goes from splash to starter, login and email login, keeping each screen for the result chain
	 * in logIn.
	 */
	private EmailLoginActivity_ openEmailLogin() {
		splash = start(SplashActivity_.class);
		starter = follow(StarterActivity_.class);
		click(starter, R.id.login);
		login = follow(LoginActivity_.class);
		click(login, R.id.email);
		return follow(EmailLoginActivity_.class);
	}

	/**
	 * Results are returned from the innermost screen outward; each finishing screen hands its
	 * result to the one that started it, and the splash then starts the games list.
	 */
	private GamesListActivity_ logIn(EmailLoginActivity_ emailLogin, String emailOrUsername, String password) {
		type(emailLogin, R.id.email_input, emailOrUsername);
		type(emailLogin, R.id.password_input, password);
		click(emailLogin, R.id.login);
		returnResult(emailLogin, login);
		returnResult(login, starter);
		returnResult(starter, splash);
		return follow(GamesListActivity_.class);
	}

	@Test
	public void logInWithEmailAndPassword() {
		createUser("Sam", "sam@example.com", "secret1");
		assertTrue(texts(logIn(openEmailLogin(), "sam@example.com", "secret1")).contains("Sam"));
		assertEquals("email", prefs.loginMethod().get());
		assertEquals("sam@example.com", prefs.email().get());
	}

	@Test
	public void logInWithUsernameAndPassword() {
		createUser("Sam", "sam@example.com", "secret1");
		// Logging in with the name instead of the email saves loginMethod as "username".
		assertTrue(texts(logIn(openEmailLogin(), "Sam", "secret1")).contains("Sam"));
		assertEquals("username", prefs.loginMethod().get());
	}

	@Test
	public void aWrongPasswordIsTold() {
		createUser("Sam", "sam@example.com", "secret1");
		EmailLoginActivity_ emailLogin = openEmailLogin();
		type(emailLogin, R.id.email_input, "sam@example.com");
		type(emailLogin, R.id.password_input, "secret2");
		click(emailLogin, R.id.login);
		// A refused login keeps the email login screen open and shows the invalid credentials
		// text.
		assertFalse(emailLogin.isFinishing());
		assertTrue(texts(emailLogin).contains(emailLogin.getString(R.string.invalid_username_or_password)));
	}

	@Test
	public void resetAForgottenPassword() {
		createUser("Sam", "sam@example.com", "secret1");
		EmailLoginActivity_ emailLogin = openEmailLogin();
		type(emailLogin, R.id.email_input, "sam@example.com");
		click(emailLogin, R.id.forgottenPassword);
		// The confirmation names the typed email; answering yes sends the reset, and a toast
		// reports the sent mail.
		assertTrue(texts(emailLogin).contains(emailLogin.getString(R.string.reset_password_info, "sam@example.com")));
		click(emailLogin, R.id.on_yes_button);
		assertEquals(emailLogin.getString(R.string.email_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPasswordResetForAnUnknownEmailIsTold() {
		EmailLoginActivity_ emailLogin = openEmailLogin();
		type(emailLogin, R.id.email_input, "nobody@example.com");
		click(emailLogin, R.id.forgottenPassword);
		click(emailLogin, R.id.on_yes_button);
		// For an email that no account uses, the reply is shown as the email_not_in_use text.
		assertTrue(texts(emailLogin).contains(emailLogin.getString(R.string.email_not_in_use)));
	}
}
