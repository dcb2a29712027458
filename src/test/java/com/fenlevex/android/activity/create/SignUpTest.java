package com.fenlevex.android.activity.create;

import static org.robolectric.Shadows.shadowOf;


import com.facebook.Session;
import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;
import com.fenlevex.android.activity.start.StarterActivity_;
import com.fenlevex.common.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

import org.junit.Before;


/** The sign-up jobs' common part: a guest on the games list, and the game server stand-in asked as anyone may ask it. */
public abstract class SignUpTest extends StandInAppTest {

	/** The local Facebook profile of stubs/local-profiles.json, as the stand-in signs it in. */
	protected static final String FACEBOOK_ID = "100000000000001";
	protected static final String FACEBOOK_EMAIL = "sam.taylor@example.com";

	@Before
	public void signedOutOfFacebook() {
		Session.setActiveSession(null);
	}

	/** Plays as a guest ("Play now") and returns the games list; the guest's first game against the bot is left again. */
	protected GamesListActivity_ guestGamesList() {
		start(SplashActivity_.class);
		StarterActivity_ starter = follow(StarterActivity_.class);
		click(starter, R.id.start);
		GamesListActivity_ games = follow(GamesListActivity_.class);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the bot game, which the guest leaves at once
		}
		return games;
	}

	/** The ids of the accounts (not guests) that the stand-in's user search finds: by name, email or "fbid:". */
	protected String found(String query) {
		try {
			JsonArray users = call("GET", "/users?q=" + URLEncoder.encode(query, "UTF-8"), null, null, JsonObject.class).getAsJsonArray("users");
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < users.size(); i++) {
				ids.append(i == 0 ? "" : ",").append(users.get(i).getAsJsonObject().get("id").getAsLong());
			}
			return ids.toString();
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
