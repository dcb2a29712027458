/*
 * Reports app activation to Facebook's AppEventsLogger with the app's Facebook id on each Activity
 * resume; other hooks stay empty.
 */
package com.fenlevex.android.analytics;

import android.app.Activity;

import com.facebook.AppEventsLogger;
import com.fenlevex.android.Fenlevex;

public class FacebookAnalytics extends AnalyticsAdapter {

	public FacebookAnalytics(Fenlevex app, boolean germanPrivacyLaws) {
		super(app, germanPrivacyLaws);
	}

	@Override
	public void onResume(final Activity activity) {
		AppEventsLogger.activateApp(activity, app.getFacebookAppId());
	}

}
