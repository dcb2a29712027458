/*
 * Launches the app with the server stopped and checks that it stays on the splash, shows the error
 * panel and starts no other activity. The launched class comes from the package manager's launch
 * intent, so this also confirms that SplashActivity_ is the launcher entry.
 */
package com.fenlevex.android.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenlevex.android.StandInAppTest;
import com.fenlevex.common.android.R;

import org.junit.Test;
import org.robolectric.Shadows;

public class LauncherTest extends StandInAppTest {

	@Test
	public void theLauncherShowsItsErrorPanelWhenTheServerCannotBeReached() throws Exception {
		server.stop();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

		assertEquals(SplashActivity_.class, splash.getClass());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.error_message_panel).getVisibility());
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}
}
