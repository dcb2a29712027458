/*
 * Single interface through which the app reports gameplay, login, store, invitation, rating,
 * social and ad events to analytics backends. AdjustAnalytics and AgofAnalytics extend
 * AnalyticsAdapter and override only the calls that their own backend records. Adjust tracks
 * purchases, invitations and session pauses, while AGOF tracks activity visibility and page views.
 */
package com.fenlevex.android.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.model.GraphUser;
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

public interface Analytics {

    void answeredQuestion(boolean wasCorrect);

    void associateUser(GraphUser user, String tangoUserId);

    void canceledBuyCoinz();

    void clickedEndTurn();

    void clickedResignGame();

    void createUserConnectFacebook();

    void didBackFromVerifyEmail();

    void didContinueFromVerifyEmailWithAcceptTicked();

    void didContinueFromVerifyEmailWithoutAcceptTicked();

    void didPressSkipAndCanceledFromVerifyEmail();

    void didPressSkipAndContinuedFromVerifyEmail();

    void didPressSkipFromVerifyEmail();

    void didPressTOSFromVerifyEmail();

    void didSetPassword(boolean withRegistration);

    void displayedBuyCoinz();

    void finishedGame(Game currentGame, List<Lifeline> availableLifelines);

    void foundThroughFacebook(String facebookUserId);

    void foundThroughTango(String tangoId);

    void logOutOfMemory(long totalMemory, long maxMemory, long freeMemory, String bitmapSize, OutOfMemoryError e);

    void loginFlow(UserLoginData.UiView uiView);

    void newInvite(String invitationType);

    void notificationOpened(String tag);

    void onEnterConnectToFacebookView();

    void onEnterEmailOrFacebookView();

    void onEnterEmailView();

    void onEnterGetFreeCoinzView();

    void onEnterPlayNowView();

    void onEnterUserNameView();

    void onGuestUserCreated();

    void onLogout();

    /**
     * AGOF logs each page name as a view-appeared event.
     */
    void onPageView(String pageName);

    /**
     * Adjust pauses and resumes its session through these two calls, while AGOF uses onStart and
     * onStop.
     */
    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onUserConvertedFromGuest();

    /**
     * AdjustAnalytics reads the third argument as a micro-unit price. Zero sends a plain purchase
     * event, and any other value sends revenue in cents.
     */
    void purchaseComplete(Product product, boolean onSale, long micros);

    void purchaseGameboardComplete(BasicGameMap product, String storeName, String orderId);

    void purchaseQuestionPackComplete(QuestionPack product, String storeName, String orderId);

    void ratingEnjoying();

    void ratingEnjoyingAndReview();

    void ratingEnjoyingNoReview();

    void ratingNotEnjoying();

    void ratingNotEnjoyingNoFeedback();

    void ratingNotEnjoyingYesFeedback();

    void ratingShown();

    /**
     * Adjust records one event per opponent social ID for Facebook and Tango invitations, and a
     * single event for any other origin.
     */
    void sentInvitation(PendingInvitation pendingInvitation);

    /**
     * The Adjust event carries RAND as the invitation type and the sender's ID.
     */
    void sentRandomInvitation(String languageCode);

    void setEmail(String email);

    void setLanguage(String language, String social);

    void setNotificationsOn(boolean enable);

    void setUser(User user, String socialAccountType, String socialId);

    void settingsConnectFacebook();

    void settingsDisconnectFacebook();

    void sharedViaFacebook();

    void swappedTiles(List<QuestionTile> availableSwapTile);

    void tankedTiles(QuestionTile easiestTile, QuestionTile hardestTile);

    /**
     * Adjust disables itself here, and AGOF terminates its session.
     */
    void terminateAndAbortSession();

    void trackAdView(boolean fromMenuView);

    void trackException(Throwable throwable);

    void usedLifeline(Lifeline lifeline);

    void usernameOnlyPathChoosen(boolean chooseQuickLogin);

    void acceptedInvitation();

    void declinedInvitation();

    void selectedToPurchasePersonalStats();

    void selectedCoinzPack(CoinzPackProduct product);

    void declinedToPurchasePersonalStats();

    void openedNewsFeed();

    void reportBadAd(String newsItemId);

    void facebookGameInviteOpened(String viewMode);

    void facebookWallPostOpened(String viewMode, boolean succeeded);

    /**
     * Adjust sends one invite-sent event per entry in the ID list.
     */
    void facebookGameInvite(String title, String facebookSenderId, FacebookResult requestResponse, List<String> strings);

    void facebookWallPost(String title, boolean finishedGame, FacebookResult requestResponse);

    /**
     * These ad callbacks have the same signatures as FenlevexAdsListener. The MoPub wrappers
     * deliver banner and interstitial events to the injected analytics through them.
     */
    void onRewardCompleted(String zoneId, String adNetworkName, Bundle serverParameters);

    /**
     * The interstitial wrapper calls this when its ad is dismissed.
     */
    void onDismissFullscreen();

    /**
     * Both MoPub wrappers call this once an ad has finished loading.
     */
    void onCache();

    void onClick(String zoneId, String adNetworkName);

    void onPresentFullscreen();

    /**
     * The banner wrapper calls this when its view collapses.
     */
    void onHide();

    void onFail(String zoneId, boolean throttled);

    /**
     * Banners report a show when they expand, and interstitials when MoPub reports the ad as
     * shown.
     */
    void onShow(String zoneId, String adNetworkName);
}
