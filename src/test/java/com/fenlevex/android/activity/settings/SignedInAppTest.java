package com.fenlevex.android.activity.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.evdevio.fenlevex.protocol.response.UserResponseDTO;
import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * A registered user (made on the server, as on another device) whose saved credentials start the app into the games
 * list; the server's state is read through its own REST paths.
 */
public abstract class SignedInAppTest extends StandInAppTest {

	protected static final String NAME = "Alice";
	protected static final String EMAIL = "alice@example.com";
	protected static final String PASSWORD = "secret1";

	protected LoginUserResponseDTO account;

	protected GamesListActivity_ signIn() throws IOException {
		register();
		return startApp();
	}

	/** The account, made on the server (as on another device). */
	protected void register() throws IOException {
		account = createUser(NAME, EMAIL, PASSWORD);
	}

	/** Starts the app with the account's saved credentials, into the games list. */
	protected GamesListActivity_ startApp() {
		prefs.edit().userid().put(account.id).accessToken().put(account.accessToken).loginMethod().put("username")
				.username().put(NAME).password().put(PASSWORD).randomizedPassword().put(false).apply();
		start(SplashActivity_.class);
		GamesListActivity_ games = follow(GamesListActivity_.class);
		runServices();
		return games;
	}

	/** Taps an icon of the games list's menu bar. */
	protected void tapMenuIcon(GamesListActivity_ games, String icon) {
		((View) ReflectionHelpers.getField(ReflectionHelpers.getField(games, "menu"), icon)).performClick();
		settle();
	}

	/** The system's part for services: runs each intent service the app started, as the system would. */
	protected void runServices() {
		settle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent() == null) {
				continue; // a bound service (billing), connected already
			}
			try {
				Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
				Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			settle();
		}
	}

	/** Presses the keyboard's Done key in a text field. */
	protected void done(Activity activity, int id) {
		((TextView) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
	}

	protected UserResponseDTO me() throws IOException {
		return call("GET", "/users/me", account.accessToken, null, UserResponseDTO.class);
	}
}
