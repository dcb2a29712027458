/*
 * Forwards app events such as game play, purchases, the login flow, ads, Facebook dialogs, ratings
 * and activity lifecycle to every provider in one shared list of Analytics instances. After
 * injection it loads a product price table from resources and builds the provider list.
 * updateAnalytics can later rebuild that list, shutting down the old providers first. Most methods
 * just loop over the list in insertion order. A few first derive one value that every provider
 * receives: an analytics id, a country code looked up from a language, localized event strings, a
 * hard-coded price or a fixed event name chosen from a result.
 */
package com.fenlevex.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.model.GraphUser;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.ads.FenlevexAdsListener;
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
import com.fenlevex.common.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Singleton scope gives the whole app one instance and so one provider list; the generated
 * subclass assigns the injected fields and then calls initAnalytics.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FenlevexAnalytics implements FenlevexAdsListener {
    /**
     * Only the analyticsEnabled flag is read, in updateAnalytics and for the debug logger's muted
     * state.
     */
    @Pref
    UserPref_ prefs;

    /**
     * Supplies resources, the flags that switch optional providers on, the debug mode and the
     * prefix used in setUser.
     */
    @App
    Fenlevex app;

    // we inject the application context, because we need to access the strings resources
    @RootContext
    Context ctx;

    /**
     * Events reach providers in this order; updateAnalytics rebuilds the list and addAnalyzer
     * appends to it.
     */
    private final List<Analytics> analyzers = new ArrayList<Analytics>();
    /**
     * Re-read from a boolean resource on each updateAnalytics and passed to the constructor of
     * every provider created there.
     */
    private boolean germanPrivacyLaws;

    /**
     * Maps a product id to a price; it is filled once in initAnalytics and only read by
     * purchaseComplete.
     */
    private Map<String, Long> hardcodedPrices;

    /**
     * Keys are both two-letter language codes and native language names, so "sv" and "Svenska"
     * both give "se"; any other language looks up to null.
     */
    private final Map<String, String> countryByLanguage = new HashMap<String, String>();

    /**
     * Filled in the constructor, so the lookup works before injection and needs no resources.
     */
    public FenlevexAnalytics() {
        countryByLanguage.put("da", "dk");
        countryByLanguage.put("Dansk", "dk");
        countryByLanguage.put("sv", "se");
        countryByLanguage.put("Svenska", "se");
        countryByLanguage.put("nb", "no");
        countryByLanguage.put("Norsk", "no");
        countryByLanguage.put("nl", "nl");
        countryByLanguage.put("Nederlands", "nl");
    }

    /**
     * Runs once after the injected fields are set; the prices must be loaded here because
     * updateAnalytics does not touch them.
     */
    @AfterInject
    void initAnalytics() {
        final Map<String, Long> map = new HashMap<String, Long>();
        // Each entry has the form "id|price", with the price parseable as a long.
        final String[] entries = app.getResources().getStringArray(R.array.hardcoded_product_prices);
        for (final String entry : entries) {
            // The pipe is escaped because split takes a regex; "abc|1500000" gives key "abc" and
            // value 1500000, while an entry without a pipe throws ArrayIndexOutOfBoundsException
            // and one with a non-numeric price throws NumberFormatException.
            final String[] parts = entry.split("\\|");
            map.put(parts[0], Long.valueOf(parts[1]));
        }
        // Wrapped as unmodifiable so later code can only read the table.
        hardcodedPrices = Collections.unmodifiableMap(map);

        // With a null activity, providers are created, but none receives onStart and none of the
        // old ones receive onStop.
        updateAnalytics(null);
    }

    /**
     * Rebuilds the providers from the current opt-in preference and resource flags; pass the
     * visible activity so old providers get onStop and new ones get onStart for it.
     */
    public void updateAnalytics(Activity activity) {
        germanPrivacyLaws = app.getResources().getBoolean(R.bool.german_privacy_laws);

        // shutdown previous ones
        for (final Analytics analytics : analyzers) {
            // Without an activity, onStop is skipped, but every old provider still ends its
            // session below.
            if (activity != null) {
                analytics.onStop(activity);
            }

            analytics.terminateAndAbortSession();
        }
        // Clearing before re-adding keeps repeated calls from duplicating providers; it also drops
        // anything added through addAnalyzer.
        analyzers.clear();

        // With analytics disabled, no external provider is created at all.
        if (prefs.analyticsEnabled().get()) {
            analyzers.add(new FlurryAnalytics(app, germanPrivacyLaws));
            analyzers.add(new GoogleAnalytics(app, germanPrivacyLaws));
            analyzers.add(new AppboyAnalytics(app, germanPrivacyLaws));
            // The Adjust and AGOF providers are added only when the app enables them.
            if (app.useAdjustAnalytics()) {
                analyzers.add(new AdjustAnalytics(app, germanPrivacyLaws));
            }
            if (app.useAgofIvwAnalytics()) {
                analyzers.add(new AgofAnalytics(app, germanPrivacyLaws));
            }
            // onStart reaches only the providers added so far, so the Facebook provider appended
            // after this loop gets no onStart from here.
            if (activity != null) {
                for (final Analytics analytics : analyzers) {
                    analytics.onStart(activity);
                }
            }
            analyzers.add(new FacebookAnalytics(app, germanPrivacyLaws));
        }

        // logging analytics provider for debug builds, muted when analytics are disabled
        if (app.isDebug()) {
            // Debug builds always get the logging proxy, placed last, and it is muted exactly when
            // analytics are disabled.
            analyzers.add(SysErrAnalytics.create(!prefs.analyticsEnabled().get()));
        }
    }

    /**
     * The provider is appended at the end and lasts only until the next updateAnalytics clears the
     * list.
     */
    public void addAnalyzer(final Analytics analytics) {
        analyzers.add(analytics);
    }

    /**
     * Example: prefix "abc" and user id 42 give id "abc:42"; the country comes from user.qLang and
     * is null for an unmapped language.
     */
    public void setUser(final User user) {
        final String analyticsId = app.getAnalyticsPrefix() + ":" + user.id;
        final String country = countryByLanguage.get(user.qLang);

        for (final Analytics a : analyzers) {
            a.setUser(user, analyticsId, country);
        }
    }

    public void setEmail(final String email) {
        for (final Analytics a : analyzers) {
            a.setEmail(email);
        }
    }

    /**
     * The country is null when the language is not in countryByLanguage; providers receive it
     * anyway.
     */
    public void setLanguage(final String questionLanguage) {
        final String country = countryByLanguage.get(questionLanguage);

        for (final Analytics a : analyzers) {
            a.setLanguage(questionLanguage, country);
        }
    }

    public void setNotificationsOn(final boolean on) {
        for (final Analytics a : analyzers) {
            a.setNotificationsOn(on);
        }
    }

    /**
     * Builds a pack-specific string with the pack identity formatted in and a generic one; every
     * provider gets the same pair.
     */
    public void purchaseQuestionPackComplete(final QuestionPack questionPack) {
        final String testString = ctx.getString(R.string.analytics_purchased_questionpack_specific,
                String.valueOf(questionPack.getIdentity()));
        final String controlString = ctx.getString(R.string.analytics_purchased_questionpack_generic);

        for (final Analytics analytics : analyzers) {
            analytics.purchaseQuestionPackComplete(questionPack, testString, controlString);
        }
    }

    /**
     * Same pattern as the question pack purchase, using the board id in the specific string.
     */
    public void purchaseGameboardComplete(final BasicGameMap gameboard) {
        final String testString = ctx.getString(R.string.analytics_purchased_board_specific,
                String.valueOf(gameboard.id));
        final String controlString = ctx.getString(R.string.analytics_purchased_board_generic);

        for (final Analytics analytics : analyzers) {
            analytics.purchaseGameboardComplete(gameboard, testString, controlString);
        }
    }

    /**
     * product may be null; the price passed on is then 0.
     */
    public void purchaseComplete(final Product product, final boolean showAdLast) {
        Long hardCodedPriceInMicros = null;
        if (product != null) {
            hardCodedPriceInMicros = hardcodedPrices.get(product.getProductId());
        }
        // An unknown product id also reports a price of 0, so a product missing from the resource
        // table is never an error here.
        if (hardCodedPriceInMicros == null) {
            hardCodedPriceInMicros = Long.valueOf(0);
        }

        for (final Analytics a : analyzers) {
            a.purchaseComplete(product, showAdLast, hardCodedPriceInMicros);
        }
    }

    public void trackAdView(final boolean showAdLast) {
        for (final Analytics a : analyzers) {
            a.trackAdView(showAdLast);
        }
    }

    /**
     * Forwards the lifecycle event, then records a page view named after the activity's simple
     * class name, so an activity class named "MainActivity_" becomes page "MainActivity_".
     */
    public void onStart(final Activity activity) {
        for (final Analytics a : analyzers) {
            a.onStart(activity);
        }
        // The splash screen gets provider onStart but no page view.
        if (!activity.getClass().getSimpleName().equals("SplashActivity_")) {
            onPageView(activity.getClass().getSimpleName());
        }
    }

    public void onStop(final Activity activity) {
        for (final Analytics a : analyzers) {
            a.onStop(activity);
        }
    }

    /**
     * The ad listener callbacks from here down to onHide pass their arguments unchanged to each
     * provider.
     */
    @Override
    public void onShow(final String zoneId, final String adNetworkName) {
        for (final Analytics a : analyzers) {
            a.onShow(zoneId, adNetworkName);
        }
    }

    @Override
    public void onClick(final String zoneId, final String adNetworkName) {
        for (final Analytics a : analyzers) {
            a.onClick(zoneId, adNetworkName);
        }
    }

    @Override
    public void onFail(final String zoneId, final boolean wasThrottled) {
        for (final Analytics a : analyzers) {
            a.onFail(zoneId, wasThrottled);
        }
    }

    @Override
    public void onPresentFullscreen() {
        for (final Analytics a : analyzers) {
            a.onPresentFullscreen();
        }
    }

    @Override
    public void onCache() {
        for (final Analytics a : analyzers) {
            a.onCache();
        }
    }

    @Override
    public void onDismissFullscreen() {
        for (final Analytics a : analyzers) {
            a.onDismissFullscreen();
        }
    }

    @Override
    public void onHide() {
        for (final Analytics a : analyzers) {
            a.onHide();
        }
    }

    public void usedLifeline(final Lifeline lifelineType) {
        for (final Analytics a : analyzers) {
            a.usedLifeline(lifelineType);
        }
    }

    public void swappedTiles(final List<QuestionTile> swapped) {
        for (final Analytics a : analyzers) {
            a.swappedTiles(swapped);
        }
    }

    public void sentInvitation(final PendingInvitation invitation) {
        for (final Analytics a : analyzers) {
            a.sentInvitation(invitation);
        }
    }

    public void sentRandomInvitation(final String lang) {
        for (final Analytics a : analyzers) {
            a.sentRandomInvitation(lang);
        }
    }

    public void tankedTiles(final QuestionTile target, final QuestionTile dropped) {
        for (final Analytics a : analyzers) {
            a.tankedTiles(target, dropped);
        }
    }

    /**
     * A null user is ignored; the city is passed only when both nested location levels exist,
     * otherwise providers get null.
     */
    public void associateFacebookUser(final GraphUser user) {
        if (user != null) {
            String userCity = null;

            if (user.getLocation() != null && user.getLocation().getLocation() != null) {
                userCity = user.getLocation().getLocation().getCity();
            }

            for (final Analytics analytics : analyzers) {
                analytics.associateUser(user, userCity);
            }
        }

    }

    public void sharedViaFacebook() {
        for (final Analytics a : analyzers) {
            a.sharedViaFacebook();
        }
    }

    public void settingsConnectFacebook() {
        for (final Analytics a : analyzers) {
            a.settingsConnectFacebook();
        }
    }

    public void createUserConnectFacebook() {
        for (final Analytics a : analyzers) {
            a.createUserConnectFacebook();
        }
    }

    public void settingsDisconnectFacebook() {
        for (final Analytics a : analyzers) {
            a.settingsDisconnectFacebook();
        }
    }

    public void answeredQuestion(final boolean correct) {
        for (final Analytics a : analyzers) {
            a.answeredQuestion(correct);
        }
    }

    public void canceledBuyCoinz() {
        for (final Analytics a : analyzers) {
            a.canceledBuyCoinz();
        }
    }

    public void displayedBuyCoinz() {
        for (final Analytics a : analyzers) {
            a.displayedBuyCoinz();
        }
    }

    public void selectedCoinzPack(final CoinzPackProduct coinzProduct) {
        for (final Analytics a : analyzers) {
            a.selectedCoinzPack(coinzProduct);
        }
    }

    public void selectedToPurchasePersonalStats() {
        for (final Analytics a : analyzers) {
            a.selectedToPurchasePersonalStats();
        }
    }

    public void declinedToPurchasePersonalStats() {
        for (final Analytics a : analyzers) {
            a.declinedToPurchasePersonalStats();
        }
    }

    public void acceptedInvitation() {
        for (final Analytics a : analyzers) {
            a.acceptedInvitation();
        }
    }

    public void declinedInvitation() {
        for (final Analytics a : analyzers) {
            a.declinedInvitation();
        }
    }

    public void clickedEndTurn() {
        for (final Analytics a : analyzers) {
            a.clickedEndTurn();
        }
    }

    public void clickedResignGame() {
        for (final Analytics a : analyzers) {
            a.clickedResignGame();
        }
    }

    public void finishedGame(final Game game, final List<Lifeline> lifelinesUsed) {
        for (final Analytics a : analyzers) {
            a.finishedGame(game, lifelinesUsed);
        }
    }

    public void openedNewsFeed() {
        for (final Analytics a : analyzers) {
            a.openedNewsFeed();
        }
    }

    /**
     * Besides the provider call, the enum constant's name is recorded as a page view.
     */
    public void loginFlow(final UserLoginData.UiView viewToShow) {
        for (final Analytics a : analyzers) {
            a.loginFlow(viewToShow);
        }
        onPageView(viewToShow.name());
    }

    /**
     * The caller measures free memory before collection; this method runs no collection itself, so
     * the value passed as after collection is the free memory at the moment of this call.
     */
    public void logOutOfMemory(long freeMemoryBeforeGc,
            String whereDidItHappen, OutOfMemoryError oome) {

        long maxMemory = Runtime.getRuntime().maxMemory();
        long freeMemoryAfterGarbageCollection = Runtime.getRuntime().freeMemory();
        for (final Analytics a : analyzers) {
            a.logOutOfMemory(freeMemoryBeforeGc,
                    freeMemoryAfterGarbageCollection,
                    maxMemory,
                    whereDidItHappen, oome);
        }

    }

    public void trackException(final Throwable e) {
        for (final Analytics a : analyzers) {
            a.trackException(e);
        }
    }

    public void newInvite(final String inviteType) {
        for (final Analytics a : analyzers) {
            a.newInvite(inviteType);
        }
    }

    public void didContinueFromVerifyEmailWithAcceptTicked() {
        for (final Analytics a : analyzers) {
            a.didContinueFromVerifyEmailWithAcceptTicked();
        }
    }

    public void didContinueFromVerifyEmailWithoutAcceptTicked() {
        for (final Analytics a : analyzers) {
            a.didContinueFromVerifyEmailWithoutAcceptTicked();
        }
    }

    public void didPressSkipAndContinuedFromVerifyEmail() {
        for (final Analytics a : analyzers) {
            a.didPressSkipAndContinuedFromVerifyEmail();
        }
    }

    public void didPressTOSFromVerifyEmail() {
        for (final Analytics a : analyzers) {
            a.didPressTOSFromVerifyEmail();
        }
    }

    public void didBackFromVerifyEmail() {
        for (final Analytics a : analyzers) {
            a.didBackFromVerifyEmail();
        }
    }

    public void didPressSkipFromVerifyEmail() {
        for (final Analytics a : analyzers) {
            a.didPressSkipFromVerifyEmail();
        }
    }

    public void didPressSkipAndCanceledFromVerifyEmail() {
        for (final Analytics a : analyzers) {
            a.didPressSkipAndCanceledFromVerifyEmail();
        }
    }

    public void onEnterEmailOrFacebookView() {
        for (final Analytics a : analyzers) {
            a.onEnterEmailOrFacebookView();
        }
    }

    public void onEnterEmailView() {
        for (final Analytics a : analyzers) {
            a.onEnterEmailView();
        }
    }

    public void onEnterGetFreeCoinzView() {
        for (final Analytics a : analyzers) {
            a.onEnterGetFreeCoinzView();
        }
    }

    public void onEnterUserNameView() {
        for (final Analytics a : analyzers) {
            a.onEnterUserNameView();
        }
    }

    public void onUserConvertedFromGuest() {
        for (final Analytics a : analyzers) {
            a.onUserConvertedFromGuest();
        }
    }

    public void onGuestUserCreated() {
        for (final Analytics a : analyzers) {
            a.onGuestUserCreated();
        }
    }

    public void onEnterPlayNowView() {
        for (final Analytics a : analyzers) {
            a.onEnterPlayNowView();
        }
    }

    public void onEnterConnectToFacebookView() {
        for (final Analytics a : analyzers) {
            a.onEnterConnectToFacebookView();
        }
    }

    public void onPageView(final String pageName) {
        for (final Analytics a : analyzers) {
            a.onPageView(pageName);
        }
    }

    public void notificationOpened(final String campaignId) {
        for (final Analytics a : analyzers) {
            a.notificationOpened(campaignId);
        }
    }

    public void usernameOnlyPathChoosen(final boolean chosen) {
        for (final Analytics a : analyzers) {
            a.usernameOnlyPathChoosen(chosen);
        }
    }

    public void didSetPassword(final boolean didSetPassword) {
        for (final Analytics a : analyzers) {
            a.didSetPassword(didSetPassword);
        }
    }

    public void onLogout() {
        for (final Analytics a : analyzers) {
            a.onLogout();
        }
    }

    public void onPause(final Activity activity) {
        for (final Analytics a : analyzers) {
            a.onPause(activity);
        }
    }

    public void onResume(final Activity activity) {
        for (final Analytics a : analyzers) {
            a.onResume(activity);
        }
    }

    /**
     * The event name depends only on whether the post goes to the user's own wall or a friend's.
     */
    public void facebookWallPostOpened(final boolean inviteToOwnWall) {
        final String customString = inviteToOwnWall ? "FacebookPostInviteToOwnWallDialogOpened"
                : "FacebookPostInviteToFriendsWallDialogOpened";

        for (final Analytics a : analyzers) {
            a.facebookWallPostOpened(customString, inviteToOwnWall);
        }
    }

    /**
     * Picks one of six event names from wall target and result; any other enum value throws
     * IllegalStateException, and a null result throws NullPointerException from the switch.
     */
    public void facebookWallPost(final boolean inviteToOwnWall, final FacebookResult result) {
        final String customString;
        if (inviteToOwnWall) {
            switch (result) {
            case SUCCESS:
                customString = "FacebookPostInviteToOwnWallDialogFinished";
                break;
            case CANCELLED:
                customString = "FacebookPostInviteToOwnWallDialogCancelled";
                break;
            case FAILED:
                customString = "FacebookPostInviteToOwnWallDialogFailed";
                break;
            default:
                throw new IllegalStateException("invalid value: " + result);
            }
        } else {
            switch (result) {
            case SUCCESS:
                customString = "FacebookPostInviteToFriendsWallDialogFinished";
                break;
            case CANCELLED:
                customString = "FacebookPostInviteToFriendsWallDialogCancelled";
                break;
            case FAILED:
                customString = "FacebookPostInviteToFriendsWallDialogFailed";
                break;
            default:
                throw new IllegalStateException("invalid value: " + result);
            }
        }

        for (final Analytics a : analyzers) {
            a.facebookWallPost(customString, inviteToOwnWall, result);
        }
    }

    /**
     * Uses a fixed event name; the provider method also serves the friend-list dialog below.
     */
    public void facebookGameInviteOpened() {
        for (final Analytics a : analyzers) {
            a.facebookGameInviteOpened("FacebookInviteFriendRequestDialogOpened");
        }
    }

    /**
     * Maps the result to one of three event names before forwarding, with the same exceptions as
     * facebookWallPost for other or null values.
     */
    public void facebookGameInvite(final FacebookResult result, final String senderFBid,
            final List<String> receiverFBids) {
        final String customString;
        switch (result) {
        case SUCCESS:
            customString = "FacebookInviteFriendRequestDialogFinished";
            break;
        case CANCELLED:
            customString = "FacebookInviteFriendRequestDialogCancelled";
            break;
        case FAILED:
            customString = "FacebookInviteFriendRequestDialogFailed";
            break;
        default:
            throw new IllegalStateException("invalid value: " + result);
        }

        for (final Analytics a : analyzers) {
            a.facebookGameInvite(customString, senderFBid, result, receiverFBids);
        }
    }

    /**
     * Reports the friend-list dialog through the same provider method as game invites, told apart
     * only by the event name.
     */
    public void facebookRequestFriendsOpened() {
        for (final Analytics a : analyzers) {
            a.facebookGameInviteOpened("FacebookListFriendRequestDialogOpened");
        }
    }

    /**
     * The result names are also sent through facebookGameInviteOpened, not through a
     * result-specific provider method.
     */
    public void facebookRequestFriends(final FacebookResult result) {
        final String customString;
        switch (result) {
        case SUCCESS:
            customString = "FacebookRequestFriendsDialogFinished";
            break;
        case CANCELLED:
            customString = "FacebookRequestsFriendsDialogCancelled";
            break;
        case FAILED:
            customString = "FacebookRequestFriendsDialogFailed";
            break;
        default:
            throw new IllegalStateException("invalid value: " + result);
        }

        for (final Analytics a : analyzers) {
            a.facebookGameInviteOpened(customString);
        }
    }

    /**
     * Each provider receives a fixed event name for picking a Facebook friend as opponent.
     */
    public void foundThroughFacebook() {
        for (final Analytics a : analyzers) {
            a.foundThroughFacebook("PlayingFacebookFriendSelectedAsOpponent");
        }
    }

    public void reportBadAd(final String clickthroughUrl) {
        for (final Analytics a : analyzers) {
            a.reportBadAd(clickthroughUrl);
        }
    }

    /**
     * Like foundThroughFacebook, but with a fixed Tango event name.
     */
    public void foundThroughTango() {
        for (final Analytics a : analyzers) {
            a.foundThroughTango("PlayingTangoFriendSelectedAsOpponent");
        }
    }

    /**
     * The reward bundle is passed on as is.
     */
    @Override
    public void onRewardCompleted(final String zoneId, final String adNetworkName,
            final Bundle bundle) {
        for (final Analytics a : analyzers) {
            a.onRewardCompleted(zoneId, adNetworkName, bundle);
        }
    }

    /**
     * The rating prompt events from here to the end only forward to each provider.
     */
    public void ratingEnjoying() {
        for (final Analytics a : analyzers) {
            a.ratingEnjoying();
        }
    }

    public void ratingNotEnjoyingYesFeedback() {
        for (final Analytics a : analyzers) {
            a.ratingNotEnjoyingYesFeedback();
        }
    }

    public void ratingEnjoyingAndReview() {
        for (final Analytics a : analyzers) {
            a.ratingEnjoyingAndReview();
        }
    }

    public void ratingNotEnjoying() {
        for (final Analytics a : analyzers) {
            a.ratingNotEnjoying();
        }
    }

    public void ratingNotEnjoyingNoFeedback() {
        for (final Analytics a : analyzers) {
            a.ratingNotEnjoyingNoFeedback();
        }
    }

    public void ratingEnjoyingNoReview() {
        for (final Analytics a : analyzers) {
            a.ratingEnjoyingNoReview();
        }
    }

    public void ratingShown() {
        for (final Analytics a : analyzers) {
            a.ratingShown();
        }
    }

}
