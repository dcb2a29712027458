package com.fenlevex.android.activity.start;


import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.accountlist.FenlevexAccountList_;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;


import standin.server.GameServer;

/** The start jobs' common setup: accounts made on the game server stand-in as another device would make them. */
public abstract class StartJobTest extends StandInAppTest {

	/** Sam used this device and logged out since: the app stored the account (with a password he set, or not). */
	protected void storedAccountOfSam(boolean passwordSet) {
		JsonObject sam = createUser("Sam", "sam@example.com", "secret1");
		prefs.userid().put(sam.get("id").getAsLong());
		prefs.accessToken().put(sam.get("accessToken").getAsString());
		prefs.username().put("Sam");
		prefs.loginMethod().put("email");
		prefs.randomizedPassword().put(!passwordSet);
		FenlevexAccountList_.getInstance_(app).saveAccount();
		settle();
		prefs.edit().clear().apply();
		prefs.serverUrl().put(GameServer.ROOT_URL);
	}

	/** Creates an account on the stand-in and returns its login answer (id, accessToken). */
	protected JsonObject createUser(String username, String email, String password) {
		JsonObject user = new JsonObject();
		user.addProperty("username", username);
		user.addProperty("email", email);
		user.addProperty("password", password);
		user.addProperty("lang", "en");
		return call("POST", "/qb/3/users", user, null);
	}

	/** One call to the stand-in's API, signed in with the given access token (or none). */
	protected JsonObject call(String method, String path, JsonObject body, String accessToken) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(GameServer.ROOT_URL + path).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "application/json");
			if (accessToken != null) {
				connection.setRequestProperty("Cookie", "at=" + accessToken);
			}
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			InputStreamReader in = new InputStreamReader(status < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8");
			JsonObject answer = new Gson().fromJson(in, JsonObject.class);
			in.close();
			answer.addProperty("status", status);
			return answer;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
