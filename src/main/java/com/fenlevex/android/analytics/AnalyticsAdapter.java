package com.fenlevex.android.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.model.GraphUser;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.Lifeline;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.login.UserLoginData;
import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.domain.model.store.CoinzPackProduct;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.user.User;

import java.util.List;

/**
 * Every method is an empty default, so a backend subclass overrides only the events it records.
 * Callers can fire any Analytics event at any subclass without knowing which backend it is.
 */
@SuppressWarnings("unused")
public abstract class AnalyticsAdapter implements Analytics {

    /**
     * Subclasses use this for the application context and to resolve string resources into event
     * and attribute names.
     */
    protected final Fenlevex app;
	/**
	 * Fixed for the adapter's lifetime. Subclasses check it before sending personal data;
	 * AppboyAnalytics sends no Facebook profile data when it is true.
	 */
	protected final boolean germanPrivacyLaws;

	public AnalyticsAdapter(Fenlevex app, boolean germanPrivacyLaws) {
		this.app = app;
		this.germanPrivacyLaws = germanPrivacyLaws;
	}


	// Getting Started Funnel:

	/**
	 * User clicks "Connect to Facebook" button
	 */
	@Override
	public void onEnterConnectToFacebookView() {};

	@Override
	public void onEnterPlayNowView() {};

	@Override
	public void onEnterGetFreeCoinzView() {};

	/**
	 * When a new user is created, but no email is provided or Facebook connected, "Username" field is shown
	 */
	@Override
	public void onEnterUserNameView() {};

	/**
	 * If entered an email in the "Username" field, then substitute username with email, but say that username entered
	 */
	@Override
	public void onEnterEmailView() {};



	/**
	 * User is now guest. "Email or Connect Button" view becomes displayed with Email being "Optional", with [Skip]
	 */
	@Override
	public void onEnterEmailOrFacebookView() {};

	/**
	 * User pressed Skip. "Stay in guest account" with record - "Guest only"
	 */
	@Override
	public void didPressSkipAndCanceledFromVerifyEmail() {};


	/**
	 * From "Email or Connect Button" view, user enters email to convert account from guest
	 */
	@Override
	public void didContinueFromVerifyEmailWithoutAcceptTicked() {};

	/**
	 * From "Email or Connect Button" view, user enters email to convert account from guest
	 */
	@Override
	public void didContinueFromVerifyEmailWithAcceptTicked() {};

	/**
	 * From "Email or Connect Button" view, user pressed the "Go back" button
	 */
	@Override
	public void didBackFromVerifyEmail() {};

	/**
	 * From "Email or Connect Button" view, invoked because did press "FB" or "Skip"
	 */
	@Override
	public void didPressSkipAndContinuedFromVerifyEmail() {};

	@Override
	public void didPressTOSFromVerifyEmail() {};


	@Override
	public void didPressSkipFromVerifyEmail() {};

    /**
     * a <b>guest-only</b> account becomes "valid" (i.e. not "guest"-only anymore) by connecting with
     * facebook or providing a valid email address.
     */
	@Override
    public void onUserConvertedFromGuest() {};

    /**
     * Fired when a guest user has been created.
     */
	@Override
    public void onGuestUserCreated() {};

	@Override
	public void onLogout() {};

    @Override
    public void usernameOnlyPathChoosen(boolean wasUsernameOnly) {
    }

	/**
	 * No-op by default. In AppboyAnalytics, analyticsId rather than the User is what identifies
	 * the person to the backend, and guest users are skipped.
	 */
	@Override
	public void setUser(User user, String analyticsId, String country) {}

	@Override
	public void setEmail(final String email) {
	}

	@Override
	public void setLanguage(final String questionLanguage, final String country) {
	}

	/**
	 * specific and generic are ready-made event names. AppboyAnalytics logs both, so one purchase
	 * is counted once under each name.
	 */
	@Override
	public void purchaseQuestionPackComplete(QuestionPack questionPack, String specific,
			String generic) {}

	/**
	 * Same contract as purchaseQuestionPackComplete: two event names for one purchase.
	 */
	@Override
	public void purchaseGameboardComplete(BasicGameMap gameMap, String specific, String generic) {
	}

	@Override
	public void purchaseComplete(Product product, boolean showAdLast,
								 long hardcodedPriceInMillis) {}

	@Override
	public void trackAdView(boolean showAdLast) {}


    // --- lifecycle

	@Override
	public void onStart(Activity activity) {}

	/**
	 * Paired with onStart for the same Activity. A backend that opens a session in onStart closes
	 * it here, so overriding only one of the two leaves sessions unbalanced.
	 */
	@Override
	public void onStop(Activity activity) {}

	// --- ads

	@Override
	public void onShow(String zoneId, String adNetworkName) {}

	@Override
	public void onClick(String zoneId, String adNetworkName) {}

	@Override
	public void onFail(String zoneId, boolean wasThrottled) {}

	@Override
	public void onPresentFullscreen() {}

	@Override
	public void onCache() {}

	@Override
	public void onDismissFullscreen() {}

	@Override
	public void onHide() {}

	// -- ingame actions


	@Override
	public void usedLifeline(Lifeline lifeline) {}

	@Override
	public void swappedTiles(List<QuestionTile> tiles) {}

	@Override
	public void sentInvitation(PendingInvitation invitation) {}

	@Override
	public void tankedTiles(final QuestionTile target, final QuestionTile dropped) {}

	/**
	 * AppboyAnalytics forwards this profile only when germanPrivacyLaws is false; the default
	 * drops it.
	 */
	@Override
	public void associateUser(GraphUser me, String city) {}

	@Override
	public void sharedViaFacebook() {}

	// -- settings actions

	@Override
	public void settingsConnectFacebook() {}

	@Override
	public void settingsDisconnectFacebook() {}

	// -- selling funnel:

	@Override
	public void answeredQuestion(boolean correct) {}

	@Override
	public void canceledBuyCoinz() {}

	@Override
	public void displayedBuyCoinz() {}

	@Override
	public void selectedCoinzPack(CoinzPackProduct coinzPack) {}

	@Override
	public void selectedToPurchasePersonalStats() {}

	@Override
    public void declinedToPurchasePersonalStats() {}

	@Override
	public void acceptedInvitation() {}

	@Override
    public void declinedInvitation() {}

	@Override
	public void openedNewsFeed() {}

	@Override
	public void clickedEndTurn() {}

	@Override
	public void clickedResignGame() {}

	@Override
	public void finishedGame(Game game, List<Lifeline> lifelines) {}

	@Override
	public void createUserConnectFacebook() {}

	@Override
	public void sentRandomInvitation(String lang) {}

	// general logs:

	@Override
	public void loginFlow(UserLoginData.UiView viewToShow) {}

	/**
	 * freeMemoryBeforeGc and freeMemoryAfterGc bracket a garbage collection, so their difference
	 * shows how much it reclaimed; maxMemory gives the limit both are measured against.
	 */
	@Override
	public void logOutOfMemory(long freeMemoryBeforeGc, long freeMemoryAfterGc, long maxMemory, String whereDidItHappen,
			OutOfMemoryError e) {
	}

	@Override
	public void trackException(Throwable t) {}

	/**
	 * AppboyAnalytics overrides this to mark the user as opted out and push pending data at once.
	 * The default keeps nothing, so there is nothing to flush.
	 */
	@Override
	public void terminateAndAbortSession() {}

    /**
     * Log an invite.
     *
     * @param inviteType
     */
	@Override
    public void newInvite(final String inviteType) {}

    @Override
    public void setNotificationsOn(boolean notificatinsOn) {}

    @Override
    public void notificationOpened(String campaignId) {}

    @Override
    public void didSetPassword(boolean passwordWasSet) {
    }

	@Override
	public void onPageView(String pageName) {}


	/**
	 * FacebookAnalytics reports app activation here rather than in onStart, so it runs on every
	 * resume of an Activity.
	 */
	@Override
	public void onResume(final Activity activity) {
	}

	@Override
	public void onPause(final Activity activity) {
	}

	// -- social

	@Override
	public void facebookGameInvite(final String event, final String senderFacebookId, final FacebookResult result,
                                   final List<String> facebookIDsInvited) {
	}

	@Override
	public void facebookGameInviteOpened(final String event) {
	}

	@Override
	public void facebookWallPost(final String event, final boolean ownWall,
			final FacebookResult result) {

	}
	@Override
	public void facebookWallPostOpened(final String event, final boolean ownWall) {
	}

	@Override
	public void foundThroughFacebook(final String event) {
	}

	@Override
	public void foundThroughTango(final String event) {
	}

	@Override
	public void reportBadAd(final String clickthroughUrl) {
	}

	@Override
	public void onRewardCompleted(final String zoneId, final String adNetworkName, final Bundle rewardData) {
	}

    /**
     * The user is enjoying the app and is about to show the
     * StoreReviewController.
     */
	@Override
	public void ratingEnjoying() {}

	@Override
	public void ratingEnjoyingAndReview() {}

	@Override
	public void ratingEnjoyingNoReview() {}

	/**
	 * The user is NOT enjoying the app and opened the
	 * 'give us some feedback' UI.
	 */
	@Override
	public void ratingNotEnjoying() {}

	/**
	 * The user decided NOT to give us some feedback in the UI
	 * received from {@link #ratingNotEnjoying()}.
	 */
	@Override
	public void ratingNotEnjoyingNoFeedback() {}

	/**
	 * The user clicked Yes in the UI received by {@link #ratingNotEnjoying()}
	 */
	@Override
	public void ratingNotEnjoyingYesFeedback() {}

	/**
	 * If this is shown at least once a user will see one of {@link #ratingEnjoying()} or
	 * {@link #ratingNotEnjoying()} somehow later as a response.
	 */
	@Override
	public void ratingShown() {}

}
