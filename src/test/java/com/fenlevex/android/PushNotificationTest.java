package com.fenlevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;
import com.fenlevex.android.activity.start.StarterActivity_;
import com.fenlevex.common.android.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Push: the app registers with GCM, the server learns the device token, and a GCM message shows a notification. */
public class PushNotificationTest extends StandInAppTest {

	/** Runs the GCM intent service for each intent that the app's GCM receiver handed it, as the system would. */
	private void runStartedGcmService() {
		settle();
		int run = 0;
		// Drains every recorded service start; starts meant for other services are skipped but
		// still consumed, so they are not seen again later.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(GCMIntentService_.class.getName())) {
				continue;
			}
			run++;
			// startCommand(0, 1) passes no flags and start id 1; the service's work may post to
			// non-main loopers, which are idled next, and then the main looper is settled so
			// results reach the app.
			Robolectric.buildService(GCMIntentService_.class, intent).create().startCommand(0, 1);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper()) {
					shadowOf(looper).idle();
				}
			}
			settle();
		}
		// Fails when no start reached the GCM service, so a broken receiver shows up here and not
		// as a missing token or notification.
		assertTrue("the GCM service was not started", run > 0);
	}

	@Test
	public void theDeviceIsRegisteredAndAMessageShowsANotification() {
		start(SplashActivity_.class);
		click(follow(StarterActivity_.class), R.id.start);
		follow(GamesListActivity_.class);
		runStartedGcmService();
		String token = prefs.accessToken().get();
		assertEquals(1, server.deviceTokens(token).size());

		// The expected body below formats APNS_your_turn with the p0 value, so k carries the
		// message key and p0 its first argument.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("k", "APNS_your_turn").putExtra("p0", "Quizbot"));
		runStartedGcmService();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification's remote views are inflated against the app so the body text can be
		// read from a real view.
		View content = shown.get(0).contentView.apply(app, null);
		assertEquals(app.getString(R.string.APNS_your_turn, "Quizbot"),
				((TextView) content.findViewById(R.id.notification_body)).getText().toString());
	}
}
