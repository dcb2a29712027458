/*
 * Opens the terms page from the account list, then logs in from the stored account and opens the
 * Facebook and Twitter pages from the games list. Each page is checked by the last URL loaded into
 * the web view of WebViewActivity_, compared with the app's own URL strings.
 */
package com.fenlevex.android.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.overview.WebViewActivity_;
import com.fenlevex.common.android.R;

import org.junit.Test;

/** The terms of service, Facebook and Twitter pages, read in the app's web view. */
public class PagesTest extends StartJobTest {

	private String page(WebViewActivity_ web) {
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void readTheTermsFacebookAndTwitterPages() {
		storedAccountOfSam(true);
		SplashActivity_ splash = start(SplashActivity_.class);
		AccountListActivity_ list = follow(AccountListActivity_.class);
		assertTrue(texts(list).contains(list.getString(R.string.terms_of_service)));
		click(list, R.id.termsOfService);
		WebViewActivity_ terms = follow(WebViewActivity_.class);
		assertEquals(terms.getString(R.string.tos_link_url), page(terms));
		// Returns to the list before its login button is used.
		back(terms, list);

		((ViewGroup) list.findViewById(R.id.account_list_listview)).getChildAt(0).findViewById(R.id.login_button).performClick();
		settle();
		returnResult(list, splash);
		GamesListActivity_ games = follow(GamesListActivity_.class);
		click(games, R.id.facebookLike);
		WebViewActivity_ facebook = follow(WebViewActivity_.class);
		assertEquals(facebook.getString(R.string.fb_page_link_url), page(facebook));
		// The back press finishes the web view screen; returnResult then gives control back to the
		// games list for the next link.
		facebook.onBackPressed();
		returnResult(facebook, games);
		click(games, R.id.twitterFollow);
		WebViewActivity_ twitter = follow(WebViewActivity_.class);
		assertEquals(twitter.getString(R.string.twitter_page_link_url), page(twitter));
	}
}
