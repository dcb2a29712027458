package com.fenlevex.android.activity.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenlevex.android.activity.newgame.NewGameActivity_;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.common.android.R;

import org.junit.Test;

/**
 * This brand's sign-up from the games list ("start new game" as a guest): Facebook or email, the email (with the
 * permission and terms step), the username, or the password of the account the email already has.
 */
public class CreateAccountTest extends SignUpTest {

	/** The sign-up screen that asks Facebook or email. */
	private CreateUserFacebookOrEmailActivity_ method;

	/** From the games list's "new game", a guest chooses to sign up with email and enters the address. */
	private CreateUserEnterEmailActivity_ enterEmail(GamesListActivity_ games, String address) {
		// The screen after done depends on the server's answer, so callers read the shown text or
		// follow the next screen themselves.
		click(games, R.id.startNewGame);
		method = follow(CreateUserFacebookOrEmailActivity_.class);
		click(method, R.id.email);
		CreateUserEnterEmailActivity_ enterEmail = follow(CreateUserEnterEmailActivity_.class);
		type(enterEmail, R.id.emailAddress, address);
		click(enterEmail, R.id.done);
		return enterEmail;
	}

	@Test
	public void emailSignUpUpgradesTheGuestAndOpensANewGame() {
		GamesListActivity_ games = guestGamesList();
		// The guest id is read before sign-up; the asserts below expect the upgraded account to
		// keep it instead of getting a new id.
		long guestId = prefs.guestUserId().get();
		CreateUserEnterEmailActivity_ enterEmail = enterEmail(games, "new.player@example.com");
		assertTrue(texts(enterEmail).contains(app.getString(R.string.permission_body)));
		click(enterEmail, R.id.on_yes_button);
		CreateUserSetupUserActivity_ setupUser = follow(CreateUserSetupUserActivity_.class);
		assertTrue(texts(setupUser).contains("newplayer"));
		click(setupUser, R.id.done);

		// Each returnResult lets the parent react and come to the front; the games list starts the
		// new game only after the last one.
		returnResult(setupUser, enterEmail);
		returnResult(enterEmail, method);
		returnResult(method, games);
		follow(NewGameActivity_.class);
		assertEquals(String.valueOf(guestId), found("new.player@example.com"));
		assertEquals(String.valueOf(guestId), found("newplayer"));
		// loginMethod records which path finished the sign-up: email here, facebook after the
		// Facebook path.
		assertEquals("email", prefs.loginMethod().get());
	}

	@Test
	public void anEmailWithoutAtIsRefused() {
		GamesListActivity_ games = guestGamesList();
		CreateUserEnterEmailActivity_ enterEmail = enterEmail(games, "new.player.example.com");
		assertTrue(texts(enterEmail).contains(app.getString(R.string.email_must_contain_at)));
		// No next screen may have been started after the refusal.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void facebookSignUpLinksTheFacebookAccount() {
		GamesListActivity_ games = guestGamesList();
		long guestId = prefs.guestUserId().get();
		click(games, R.id.startNewGame);
		method = follow(CreateUserFacebookOrEmailActivity_.class);
		// The Facebook path skips the email screen, so later results go from the username screen
		// straight back to method.
		click(method, R.id.facebook);
		CreateUserSetupUserActivity_ setupUser = follow(CreateUserSetupUserActivity_.class);
		assertTrue(texts(setupUser).contains("SamTaylor"));
		click(setupUser, R.id.done);

		returnResult(setupUser, method);
		returnResult(method, games);
		follow(NewGameActivity_.class);
		// The guest's own id now answers both the fbid: query and the profile's email.
		assertEquals(String.valueOf(guestId), found("fbid:" + FACEBOOK_ID));
		assertEquals(String.valueOf(guestId), found(FACEBOOK_EMAIL));
		assertEquals("facebook", prefs.loginMethod().get());
	}

	@Test
	public void aTakenEmailLogsIntoItsAccountWithItsPassword() {
		// The account is made as another device would make it, before the guest exists, so its
		// email is already taken.
		long accountId = createUser("oldhand", "old.hand@example.com", "secret1").id;
		GamesListActivity_ games = guestGamesList();
		CreateUserEnterEmailActivity_ enterEmail = enterEmail(games, "old.hand@example.com");
		assertTrue(texts(enterEmail).contains(app.getString(R.string.use_previous_email_account_instead)));
		click(enterEmail, R.id.on_yes_button);
		CreateUserEnterPasswordActivity_ enterPassword = follow(CreateUserEnterPasswordActivity_.class);
		type(enterPassword, R.id.password, "secret1");
		click(enterPassword, R.id.login);

		returnResult(enterPassword, enterEmail);
		returnResult(enterEmail, method);
		returnResult(method, games);
		follow(NewGameActivity_.class);
		// After login the stored user id becomes the existing account's id instead of the guest's.
		assertEquals(accountId, (long) prefs.userid().get());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		createUser("oldhand", "old.hand@example.com", "secret1");
		GamesListActivity_ games = guestGamesList();
		// This test reads userid, not guestUserId, for the guest; it must stay unchanged after the
		// failed login.
		long guestId = prefs.userid().get();
		CreateUserEnterEmailActivity_ enterEmail = enterEmail(games, "old.hand@example.com");
		click(enterEmail, R.id.on_yes_button);
		CreateUserEnterPasswordActivity_ enterPassword = follow(CreateUserEnterPasswordActivity_.class);
		type(enterPassword, R.id.password, "secret2");
		click(enterPassword, R.id.login);
		assertTrue(texts(enterPassword).contains(app.getString(R.string.invalid_username_or_password)));
		// The password screen stays open for another try.
		assertFalse(enterPassword.isFinishing());
		assertEquals(guestId, (long) prefs.userid().get());
	}
}
