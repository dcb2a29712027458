package com.fenlevex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;
import com.fenlevex.android.activity.start.StarterActivity_;
import com.fenlevex.common.android.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

import standin.server.GameServer;

/** Server pages and deep links: a "fenlevex:" link, as another app or a server page opens it, reaches this screen. */
public class WebViewActivityTest extends StandInAppTest {

	/** The intent of a link, sent to the screen whose intent filter (the manifest's) takes it. */
	private WebViewActivity_ openLink(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Resolution goes by the manifest's intent filters; the assert fails when the link would
		// reach any other activity.
		ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(WebViewActivity_.class.getName(), screen.activityInfo.name);
		// The resolved component is set explicitly so start() delivers the intent as the system
		// would after choosing it.
		intent.setComponent(new ComponentName(screen.activityInfo.packageName, screen.activityInfo.name));
		return start(WebViewActivity_.class, intent);
	}

	@Test
	public void aServerLinkShowsTheServerPageSignedIn() throws Exception {
		start(SplashActivity_.class);
		click(follow(StarterActivity_.class), R.id.start);
		follow(GamesListActivity_.class);
		String token = prefs.accessToken().get();

		WebViewActivity_ web = openLink("fenlevex://server/profile?o=portrait");
		String page = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The link's path becomes a weblogin URL that carries the access token as at; the link's o
		// parameter does not appear in it.
		assertEquals(GameServer.ROOT_URL + "/qb/3/users/weblogin/profile?at=" + token, page);
		InputStream in = new URL(page).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(html, html.contains("Signed in as " + prefs.username().get()));
	}

	@Test
	public void anAppLinkOpensTheApp() {
		WebViewActivity_ web = openLink("fenlevex://app");
		assertTrue(web.isFinishing());
		follow(SplashActivity_.class);
	}
}
