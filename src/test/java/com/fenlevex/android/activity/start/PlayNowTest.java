/*
 * Checks that Play Now on the starter screen, with nothing saved, creates a guest account and
 * opens the games list with a non-empty access token.
 */
package com.fenlevex.android.activity.start;

import static org.junit.Assert.assertTrue;

import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.common.android.R;

import org.junit.Test;

public class PlayNowTest extends StandInAppTest {

	@Test
	public void playNowCreatesAGuestAndOpensTheGamesList() {
		start(SplashActivity_.class);
		StarterActivity_ starter = follow(StarterActivity_.class);
		click(starter, R.id.start);
		follow(GamesListActivity_.class);
		assertTrue(prefs.accessToken().get().length() > 0);
	}
}
