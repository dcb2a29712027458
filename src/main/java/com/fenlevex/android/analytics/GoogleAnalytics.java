/*
 * Forwards a subset of the analytics callbacks to Google Analytics through EasyTracker, mostly as
 * category/action/label events with a numeric value. The constructor hands EasyTracker the
 * application context first, so that the tracker calls in the other methods have one to work with.
 * onStart and onStop pass the activity lifecycle to EasyTracker, and terminateAndAbortSession
 * dispatches queued hits. Any callback not overridden here keeps AnalyticsAdapter's behaviour.
 */
package com.fenlevex.android.analytics;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.common.android.R;

import java.util.List;

public class GoogleAnalytics extends AnalyticsAdapter {
	
	public GoogleAnalytics(Fenlevex app, boolean germanPrivacyLaws) {
		super(app, germanPrivacyLaws);
		EasyTracker.getInstance().setContext(app);
	}

	@Override
	public void setUser(User user, String analyticsId, String country) {
		// Only analyticsId is stored, under the tracker's "user" field; the user and country
		// arguments are ignored.
		EasyTracker.getTracker().set("user", analyticsId);
	}

	@Override
	public void purchaseComplete(Product product, boolean showAdLast, long hardcodedPriceInMillis) {
		String productId = product.getProductId();
		// The category and both label choices come from string resources, so they can change
		// without editing code. The event value is fixed at 0.
		String category = app.getString(R.string.google_analytics_purchase_category);
		String adPlacement = app.getString(showAdLast ? R.string.google_analytics_purchase_ad_first : R.string.google_analytics_purchase_ad_last);
		EasyTracker.getTracker().sendEvent(category, productId, adPlacement, 0L);
	}
	
	@Override
	public void trackAdView(boolean showAdLast) {
		// The label records which ad ordering was shown, using the literal text "showAdLast" or
		// "showAdFirst".
		EasyTracker.getTracker().sendEvent("View", "AdView", showAdLast ? "showAdLast" : "showAdFirst", 0L);
	}

	@Override
	public void onStart(Activity activity) {
		EasyTracker.getInstance().activityStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		EasyTracker.getInstance().activityStop(activity);
	}

	@Override
	public void logOutOfMemory(long freeMemoryBeforeGc, long freeMemoryAfterGc, long maxMemory, String whereDidItHappen, OutOfMemoryError e) {
		// The three memory figures are joined into the label as before:after:max, for example
		// "1024:4096:65536", with the location as the action. The error is then also reported
		// through trackException, so one event and one exception hit are sent.
		EasyTracker.getTracker().sendEvent("outOfMemory", whereDidItHappen, freeMemoryBeforeGc + ":" + freeMemoryAfterGc + ":" + maxMemory, 0L);
		trackException(e);
	}

	@Override
	public void trackException(Throwable e) {
		StandardExceptionParser exceptionParser = new StandardExceptionParser(app, null);
		// The description is built from the current thread's name and the throwable. The false
		// argument marks the exception as non-fatal.
		String description = exceptionParser.getDescription(Thread.currentThread().getName(), e);
		EasyTracker.getTracker().sendException(description, e, false);		
	}

	@Override
	public void terminateAndAbortSession() {
		// Sends any queued hits right away instead of closing a session.
		EasyTracker.getInstance().dispatch();		
	}

	@Override
	public void newInvite(String inviteType) {
		// The invite type is the label under a fixed Click/Invite pair, with value 0.
		EasyTracker.getTracker().sendEvent("Click", "Invite", inviteType, 0L);
	}

	@Override
	public void onEnterEmailOrFacebookView() {
		// The login-flow screens share the View/LoginFlow category and action and differ only by
		// label.
		EasyTracker.getTracker().sendEvent("View", "LoginFlow", "EmailOrFacebookView", 0L);		
	}

	@Override
	public void onEnterEmailView() {
		EasyTracker.getTracker().sendEvent("View", "LoginFlow", "EnterEmailView", 0L);
	}

	@Override
	public void onEnterGetFreeCoinzView() {
		EasyTracker.getTracker().sendEvent("View", "LoginFlow", "GetFreeCoinzView", 0L);
	}

	@Override
	public void onEnterUserNameView() {
		EasyTracker.getTracker().sendEvent("View", "LoginFlow", "UserNameView", 0L);
	}

	@Override
	public void onEnterConnectToFacebookView() {
		EasyTracker.getTracker().sendEvent("View", "LoginFlow", "ConnectToFacebookView", 0L);
	}

	@Override
	public void onUserConvertedFromGuest() {
		EasyTracker.getTracker().sendEvent("View", "LoginFlow", "onUserConvertedFromGuest", 0L);
	}

	@Override
	public void onGuestUserCreated() {
		EasyTracker.getTracker().sendEvent("View", "LoginFlow", "GuestUserCreated", 0L);		
	}
	
	@Override
	public void onPageView(String pageName) {
		// Page views and the social events below carry the value 1, whereas the other events in
		// this class send 0.
		EasyTracker.getTracker().sendEvent("View", "PageView", pageName, 1L);		
	}
	
	@Override
	public void facebookWallPost(String event, boolean ownWall, FacebookResult result) {
		// The caller's event name becomes the label under a fixed category, and the remaining
		// arguments are dropped.
		EasyTracker.getTracker().sendEvent("View", "Facebook", event, 1L);
	}

	@Override
	public void facebookWallPostOpened(String event, boolean ownWall) {
		EasyTracker.getTracker().sendEvent("View", "Facebook", event, 1L);
	}

	@Override
	public void facebookGameInviteOpened(String event) {
		EasyTracker.getTracker().sendEvent("View", "Facebook", event, 1L);
	}

	@Override
	public void facebookGameInvite(String event, String senderFacebookId, FacebookResult result, List<String> facebookIDsInvited) {
		EasyTracker.getTracker().sendEvent("View", "Facebook", event, 1L);
	}

	@Override
	public void foundThroughFacebook(String event) {
		EasyTracker.getTracker().sendEvent("View", "Facebook", event, 1L);
	}

	@Override
	public void foundThroughTango(String event) {
		EasyTracker.getTracker().sendEvent("View", "Tango", event, 1L);
	}

	@Override
	public void reportBadAd(String clickthroughUrl) {
		// The reported click-through URL is sent as the event label.
		EasyTracker.getTracker().sendEvent("MoPub", "BadAd", clickthroughUrl, 1L);
	}
	
}
