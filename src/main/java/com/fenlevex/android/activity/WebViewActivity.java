/*
 * Shows server pages in a full-screen WebView, driven by the data URI of the launching intent.
 * init sets up the WebView and its link handling, then passes the current intent through
 * setIntent, which records the URI's scheme and hands the URI to load. load branches on the
 * cleaned host: "app" restarts the application's start activity, "server" opens the weblogin page
 * for the cleaned path with the server access token, and any other host is only logged. Links
 * inside the page that use the recorded scheme go back through load, so the scheme has to be set
 * before the page can navigate.
 */
package com.fenlevex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.server.ServerConnection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("SetJavaScriptEnabled")
@EActivity(resName="fullscreen_webview")
public class WebViewActivity extends Activity {
	@App
	Fenlevex app;
	
	@Pref
	UserPref_ userPref;
	
	@ViewById
	WebView webView;

	/**
	 * Scheme of the most recent launch URI; links that start with it are handled by load instead
	 * of the WebView.
	 */
	private String scheme;
	
	@Bean
	ServerConnection serverConnection;
	
	@AfterViews
	protected void init() {
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself. The result stays
				// false only for URLs under the server root followed by a slash, which then load
				// in place.
				boolean overriden = false;
				// Links with the launch scheme are taken over. Server URLs are loaded by the
				// WebView itself; any other URL is opened in the browser.
				if (url.startsWith(scheme)) {
					load(Uri.parse(url));
					overriden = true;
				} else if (!url.startsWith(serverConnection.getRootUrl() + "/")) {
					try {
						// Any other URL is handed to the system with ACTION_VIEW, and true is
						// returned whether or not an app takes it, so the WebView never shows it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// no app on this device handles the link
					}
					overriden = true;
				}
				return overriden;
			}
		};
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Reuses the overridden setIntent so the first launch takes the same path as a later
		// intent.
		setIntent(getIntent());
	}
		
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// The intent must carry a data URI, because its scheme is read without a null check.
		Uri uri = getIntent().getData();
		this.scheme = uri.getScheme();
		load(uri);
	}

	private void load(Uri uri) {
		// Each part is cleaned, so a missing part becomes an empty string. Slashes are stripped,
		// so a path such as "/news/today" becomes "newstoday".
		String host = clean(uri.getHost());
		String path = clean(uri.getPath());
		String orientation = clean(uri.getQueryParameter("o"));
		
		if (host.equals("app")) {
				Intent intent = new Intent(getApplicationContext(), app.getStartActivity());	
				startActivity(intent);
				finish();
		} else if (host.equals("server")) {
			String at = serverConnection.getAccessToken();
				
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Session cookies are cleared so that the weblogin URL below, which carries the access
			// token as its at parameter, starts a fresh session.
			cookieManager.removeSessionCookie();
			
			boolean openInBrowser = false;
			
			// The o query parameter picks the orientation, and a missing or unknown value falls
			// back to sensor portrait. "external" leaves the orientation as it is and opens the
			// page in the browser instead.
			if (orientation.equals("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else if (orientation.equals("landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (orientation.equals("both")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else if (orientation.equals("external")) {
				openInBrowser = true;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			if (openInBrowser) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(serverConnection.getRootUrl() + "/qb/3/users/weblogin/" + path + "?at=" + at));
				startActivity(i);
			} else {
				webView.clearCache(true);
				webView.loadUrl(serverConnection.getRootUrl() + "/qb/3/users/weblogin/" + path + "?at=" + at);
				
				webView.addJavascriptInterface(new WebViewInterface(this), "Android");
			}
		} else {
			Log.d("Upgrade", "Invalid host");
		}
	}
	
	class WebViewInterface {
	    Context mContext;
	    
	    WebViewInterface(Context c) {
	        mContext = c;
	    }
	    
	    @JavascriptInterface
	    public void emailChanged(String email) {
	    	// Called from page JavaScript through the "Android" object to store the new email in
	    	// user preferences.
	    	userPref.email().put(email);
	    }
	    
	    
	}
	
	/**
	 * Null becomes an empty string, and every character other than ASCII letters, digits, '.', '+'
	 * and '-' is removed; for example "a b/c" gives "abc".
	 */
	private String clean(String in) {
		return in == null ? "" : in.replaceAll("[^a-zA-Z0-9.+-]", "");
	}
}
