/*
 * Checks the hidden gesture on the splash. It points the app at a port with no server, so the
 * splash shows its unknown server error, then makes nine corner taps. It picks the one server URL
 * listed and confirms that the saved URL changes and that the restarted splash reaches the
 * starter.
 */
package com.fenlevex.android.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fenlevex.android.activity.admin.ServerUrlListActivity_;
import com.fenlevex.common.android.R;

import org.junit.Test;

import standin.server.GameServer;

/** The hidden admin gesture: taps on the upper corners, left three, right three, left three, open the server list. */
public class ServerPickTest extends StartJobTest {

	/**
	 * Taps one eighth of the width in from the left or right edge and one eighth of the height
	 * down; ACTION_DOWN and ACTION_UP 50 ms apart make one tap. With a 480-pixel width and integer
	 * division, left is x 60 and right is x 420.
	 */
	private void tap(Activity screen, boolean left) {
		DisplayMetrics display = screen.getResources().getDisplayMetrics();
		float x = left ? display.widthPixels / 8 : display.widthPixels * 7 / 8;
		float y = display.heightPixels / 8;
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	@Test
	public void pickTheServerEnvironmentWithTheHiddenGesture() {
		// One port above the server's, so the splash cannot connect.
		prefs.serverUrl().put("http://127.0.0.1:" + (GameServer.PORT + 1));
		SplashActivity_ splash = start(SplashActivity_.class);
		assertTrue(texts(splash).contains(splash.getString(R.string.unknown_server_error_dialog_text)));
		// Three left, three right, then three left taps, in this order.
		for (boolean left : new boolean[] { true, true, true, false, false, false, true, true, true }) {
			tap(splash, left);
		}
		ServerUrlListActivity_ servers = follow(ServerUrlListActivity_.class);
		ListView list = (ListView) servers.findViewById(R.id.server_url_list);
		// The list holds one URL; clicking it saves ROOT_URL, and the splash restarts and this
		// time reaches the starter.
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(GameServer.ROOT_URL, prefs.serverUrl().get());
		follow(SplashActivity_.class);
		follow(StarterActivity_.class);
	}
}
