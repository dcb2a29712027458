package com.fenlevex.android.activity.start;


import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.accountlist.FenlevexAccountList_;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;



import standin.server.GameServer;

/** The start jobs' common setup: accounts made on the game server stand-in as another device would make them. */
public abstract class StartJobTest extends StandInAppTest {

	/** Sam used this device and logged out since: the app stored the account (with a password he set, or not). */
	protected void storedAccountOfSam(boolean passwordSet) {
		LoginUserResponseDTO sam = createUser("Sam", "sam@example.com", "secret1");
		prefs.userid().put(sam.id);
		prefs.accessToken().put(sam.accessToken);
		prefs.username().put("Sam");
		prefs.loginMethod().put("email");
		prefs.randomizedPassword().put(!passwordSet);
		FenlevexAccountList_.getInstance_(app).saveAccount();
		settle();
		prefs.edit().clear().apply();
		prefs.serverUrl().put(GameServer.ROOT_URL);
	}
}
