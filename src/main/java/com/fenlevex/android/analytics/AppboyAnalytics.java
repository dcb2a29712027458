/*
 * Forwards analytics hooks to the Appboy SDK, overriding only the events it tracks; every other
 * hook keeps its empty handler from AnalyticsAdapter. Each method fetches the Appboy singleton
 * anew, so all calls share one SDK state and one current user. setEmail, setLanguage and the
 * counters all write to whichever user is current, and setUser is what switches that user. In-game
 * actions, rewards and rating steps become per-user counters that go up by one each call, while
 * purchases, shares and opened pushes are logged as SDK events.
 */
package com.fenlevex.android.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.appboy.Appboy;
import com.appboy.AppboyUser;
import com.appboy.enums.Gender;
import com.appboy.enums.SocialNetwork;
import com.appboy.models.outgoing.FacebookUser;
import com.facebook.model.GraphUser;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.game.Lifeline;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.common.android.R;

import java.util.Collections;
import java.util.List;

public class AppboyAnalytics extends AnalyticsAdapter {

	/**
	 * Every new instance sets disabledAnalytics to 0 on the current user; terminateAndAbortSession
	 * sets it to 1.
	 */
	public AppboyAnalytics(Fenlevex app, boolean germanPrivacyLaws) {
		super(app, germanPrivacyLaws);
		getAppboy().getCurrentUser().setCustomUserAttribute("disabledAnalytics",0);
	}

	/**
	 * Fetched on each call from the application context rather than kept in a field.
	 */
	private Appboy getAppboy(){
		return Appboy.getInstance(app.getApplicationContext());
	}

	/**
	 * Turns a string resource id into the attribute name, then counts it like the String overload.
	 */
	protected final void incrementUserAttribute(int userAttributeStringIdRes){
        incrementUserAttribute(app.getString(userAttributeStringIdRes));
    }

    /**
     * Adds one to the named custom attribute; with no current user the count is dropped and
     * nothing is thrown.
     */
    private final void incrementUserAttribute(String userAttribute){
        AppboyUser user = getAppboy().getCurrentUser();
        if (user != null) {
            user.incrementCustomUserAttribute(userAttribute);
        }
    }

	@Override
	public void setUser(User user, final String analyticsId, String country) {
        Appboy appboy = getAppboy();
        // Example: a name such as "bob_guest" contains "_guest" and returns here, so the Appboy
        // user stays as it was.
        if (user.name.contains("_guest")){
            // guests are not tracked
            return;
        }

        if (appboy.getCurrentUser()!= null){
            // Same id already current: return early so changeUser and the country and email writes
            // are not repeated. Example: current "a1" with analyticsId "a1" stops here; "a2" goes
            // on.
            if (analyticsId.equals(appboy.getCurrentUser().getUserId())){
                return;
            }
        }

	    // Switch first, so the country and email below go to the new user and not the previous
	    // one.
	    appboy.changeUser(analyticsId);
	    setLanguage(user.qLang, country);

        // A null email leaves whatever email Appboy already holds.
        if (user.email != null){
            setEmail(user.email);
        }
	}

	@Override
	public void setEmail(final String email) {
        AppboyUser user = getAppboy().getCurrentUser();
        if (user != null) {
            user.setEmail(email);
        }
	}

	@Override
	public void setLanguage(final String questionLanguage, final String country) {
        AppboyUser user = getAppboy().getCurrentUser();
        if (user != null) {
            // Only the country is written; nothing happens when there is no current user.
            user.setCountry(country);
        }
	}

	@Override
	public void purchaseQuestionPackComplete(QuestionPack questionPack, String specific,
			String generic) {
		// Two custom events per purchase, the specific name first, then the generic one, both
		// named by the caller.
		getAppboy().logCustomEvent(specific);
		getAppboy().logCustomEvent(generic);
	}

	@Override
	public void purchaseGameboardComplete(BasicGameMap gameMap, String specific, String generic) {
		getAppboy().logCustomEvent(specific);
		getAppboy().logCustomEvent(generic);
	}

	@Override
	public void purchaseComplete(Product product, boolean showAdLast,
								 long hardcodedPriceInMillis) {
        final String productId = product.getProductId();
        // Revenue is logged with the product's own currency code and decimal price.
        getAppboy().logPurchase(productId, product.getCurrencyCode(), product.getPriceAsBigDecimal());

		// The extra event name is the purchase category string with the product id appended,
		// giving one event name per product.
		getAppboy().logCustomEvent(
			app.getString(R.string.google_analytics_purchase_category) + productId);
	}

	@Override
	public void onStart(final Activity activity) {
		// The session is bound to this Activity; onStop closes it for the same Activity.
		getAppboy().openSession(activity);
	}

	@Override
	public void onStop(final Activity activity) {
		getAppboy().closeSession(activity);
	}
	
	@Override
    public void usedLifeline(Lifeline lifeline) {
		// The argument is already a String, so the private String overload runs directly.
		incrementUserAttribute(app.getString(R.string.analytics_used_lifeline));
	}

	@Override
	public void swappedTiles(List<QuestionTile> tiles) {
		incrementUserAttribute(app.getString(R.string.analytics_swapped_tile));
	}

	@Override
	public void sentInvitation(PendingInvitation invitation) {
		incrementUserAttribute(app.getString(R.string.analytics_non_random_game));
	}

	@Override
	public void tankedTiles(QuestionTile target, QuestionTile dropped) {
		incrementUserAttribute(app.getString(R.string.analytics_tanked_tile));
	}

	@Override
	public void associateUser(GraphUser me, String city) {
        // Facebook profile data reaches Appboy only when germanPrivacyLaws is false; otherwise the
        // call does nothing.
        if (!germanPrivacyLaws) {
            String email = (String) me.getProperty("email");
            getAppboy().getCurrentUser().setFacebookData(new FacebookUser(me.getId(),
                    me.getFirstName(), me.getLastName(), email, "Bar", city, Gender.FEMALE, 0, Collections.<String>emptyList(), ""));
        }
	}

	@Override
	public void sharedViaFacebook() {
		getAppboy().logShare(SocialNetwork.FACEBOOK);
	}

	@Override
	public void terminateAndAbortSession() {
		getAppboy().getCurrentUser().setCustomUserAttribute("disabledAnalytics",1);
		// Flushes at once so the disabledAnalytics value of 1 is sent now rather than with a later
		// batch.
		getAppboy().requestImmediateDataFlush();
	}

    @Override
    public void setNotificationsOn(boolean notificatinsOn) {
        AppboyUser user = getAppboy().getCurrentUser();
        if (user != null) {
            user.setCustomUserAttribute("notificationsOn", notificatinsOn);
        }
    }

    @Override
    public void notificationOpened(String campaignId) {
        getAppboy().logPushNotificationOpened(campaignId);
    }

    @Override
    public void didSetPassword(boolean passwordWasSet) {
        AppboyUser user = getAppboy().getCurrentUser();
        if (user != null) {
            user.setCustomUserAttribute("hasPassword", passwordWasSet);
        }
    }

	@Override
	public void onRewardCompleted(String zoneId, String adNetworkName, Bundle rewardData) {
        // Each completed reward adds one; zone, network and reward data are not passed on.
        incrementUserAttribute("rewardCompleted");
	}

    /**
     * The user is enjoying the app and is about to show the
     * StoreReviewController.
     */
    @Override
    public void ratingEnjoying(){
        // Each rating step counts under the same name as its method, so comparing counters shows
        // how far users went through the rating flow.
        incrementUserAttribute("ratingEnjoying");
    };

    /**
     * The user clicked Yes in the UI received by {@link #ratingNotEnjoying()}
     */
    @Override
    public void ratingNotEnjoyingYesFeedback(){
        incrementUserAttribute("ratingNotEnjoyingYesFeedback");
    };

    @Override
    public void ratingEnjoyingAndReview(){
        incrementUserAttribute("ratingEnjoyingAndReview");
    };

    /**
     * The user is NOT enjoying the app and opened the
     * 'give us some feedback' UI.
     */
    @Override
    public void ratingNotEnjoying(){
        incrementUserAttribute("ratingNotEnjoying");
    };

    /**
     * The user decided NOT to give us some feedback in the UI
     * received from {@link #ratingNotEnjoying()}.
     */
    @Override
    public void ratingNotEnjoyingNoFeedback(){
        incrementUserAttribute("ratingNotEnjoyingNoFeedback");
    };

    @Override
    public void ratingEnjoyingNoReview(){
        incrementUserAttribute("ratingEnjoyingNoReview");
    };

    /**
     * If this is shown at least once a user will see one of {@link #ratingEnjoying()} or
     * {@link #ratingNotEnjoying()} somehow later as a response.
     */
    @Override
    public void ratingShown(){
        incrementUserAttribute("ratingShown");
    }

}
