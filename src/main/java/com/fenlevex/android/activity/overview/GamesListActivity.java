/*
 * Shows the signed-in user's games in three lists (current, opponent's turn, finished) and
 * surrounds them with ads, an in-app news feed, store purchase recovery, tutorials for guest users
 * and queued dialogs. Most work follows the activity lifecycle: initViews builds the footer and a
 * first list, onResume registers listeners and refreshes the user, store and ads, and onPause and
 * onStop undo those registrations. When a model refreshes, onModelRefresh rebuilds the lists
 * through updateUI and fillGames, then showMessages walks system messages, invitations and match
 * results one dialog at a time. Tutorial progress lives in stateForUser and is persisted through
 * clientStateHandler after each change.
 */
package com.fenlevex.android.activity.overview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appboy.events.FeedUpdatedEvent;
import com.appboy.events.IEventSubscriber;
import com.appboy.ui.AppboyFeedFragment;
import com.appboy.ui.AppboyNavigator;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.android.gcm.GCMRegistrar;
import com.mopub.mobileads.MoPubView;
import com.evdevio.play.client.accountstore.StoredAccount;
import com.evdevio.play.client.accountstore.internal.AccountStoreImpl;
import com.evdevio.play.client.accountstore.internal.InMemoryAccountStoreDataSource;
import com.fenlevex.android.AnimateUtils;
import com.fenlevex.android.SlideUpClickBroadcastReceiver;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.Utils;
import com.fenlevex.android.accountlist.FenlevexAccountList;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.create.CreateUserFacebookOrEmailActivity_;
import com.fenlevex.android.activity.create.usernameonly.CreateUserConnectFacebookActivity_;
import com.fenlevex.android.activity.create.usernameonly.CreateUserSetupUsernameOnlyActivity_;
import com.fenlevex.android.activity.dialog.ConvertUserDialogHandler;
import com.fenlevex.android.activity.dialog.ReceivedInvitationActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.ClientStateHandler;
import com.fenlevex.android.activity.game.GameActivity_;
import com.fenlevex.android.activity.game.TextBubbleView;
import com.fenlevex.android.activity.newgame.NewGameActivity_;
import com.fenlevex.android.activity.settings.SettingsActivity;
import com.fenlevex.android.activity.settings.SettingsActivity_;
import com.fenlevex.android.activity.stats.StatsActivity_;
import com.fenlevex.android.ads.MopubFenlevexAdsManager;
import com.fenlevex.android.ads.FenlevexAdView;
import com.fenlevex.android.ads.FenlevexAdsListener;
import com.fenlevex.android.ads.FenlevexAdsListenerAdapter;
import com.fenlevex.android.ads.FenlevexInterstitial;
import com.fenlevex.android.billing.iab.Purchase;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.DatabaseRepository;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.ad.AdType;
import com.fenlevex.android.domain.model.config.LocalClientState;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.messages.MatchMakingCompleted;
import com.fenlevex.android.domain.model.messages.ReceivedInvitation;
import com.fenlevex.android.domain.model.messages.SentInvitation;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.store.FenlevexStoreListener;
import com.fenlevex.android.domain.model.store.FenlevexStoreRefreshProductListener;
import com.fenlevex.android.domain.model.store.StoreIsNotOpenException;
import com.fenlevex.android.domain.model.user.SystemMessage;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ConnectionListener;
import com.fenlevex.android.server.ServerConfigDownloadService;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.tango.TangoHelper;
import com.fenlevex.android.view.GameListItem;
import com.fenlevex.android.view.GameListItem_;
import com.fenlevex.android.view.ScrollViewExt;
import com.fenlevex.common.android.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "games_list")
public class GamesListActivity extends FenlevexActivity implements ConnectionListener, ModelListener,
        User.UserLoginListener {
    /**
     * Minimum value of userPref.roundsPlayedInBotGame before shouldShowPlayWithOthersTutorial can
     * return true; with 1, a guest who has played no round in the bot game gets no how-to-start
     * tutorial, and one who has played one round can.
     */
    private static final int TIME_TO_SHOW_START_GAMES_TUTORIAL_THRESHOLD = 1;
    private static final String TAG = GamesListActivity.class.getSimpleName();

    @Bean
    MopubFenlevexAdsManager adManager;

    @Bean
    ClientStateHandler clientStateHandler;

    @ViewById(resName = "games_list_ad_banner")
    MoPubView adView;

    @ViewById(resName = "games_list_rewarded_video")
    View rewardedVideo;

    @Bean
    FenlevexAccountList accountList;

    @SystemService
    LayoutInflater inflater;

    /**
     * Read in onCreate: only when guestUser is set and guestGameId is non-zero is that game stored
     * as the bot game and opened at once.
     */
    @Extra
    long guestGameId;
    @Extra
    boolean guestUser;

    @ViewById
    LinearLayout currentGamesList;
    @ViewById
    LinearLayout finishedGamesList;
    @ViewById
    LinearLayout opponentsGamesList;

    @ViewById
    TextView finished_games_top_view;
    @ViewById
    TextView opponentsTurnTopView;

    @ViewById(resName = "gamesListMenu")
    BasicMenu menu;

    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;

    @ViewById(resName = "kfactor")
    ConvertUserDialogHandler convertUserDialog;

    @ViewById
    RatingsDialogHandler ratingsDialog;

    @ViewById(resName = "your_turn")
    TextView yourTurns;

    @ViewById(resName = "bubbleView")
    TextBubbleView bubbleView;

    @ViewById(resName = "startNewGame")
    Button startButton;

    @ViewById(resName = "facebookLike")
    View facebookLike;

    @ViewById(resName = "twitterFollow")
    View twitterFollow;

    @ViewById(resName = "branding_logo")
    View brandingLogo;

    @ViewById(resName = "planeto_logo")
    View planetoLogo;

    @ViewById(resName = "copyright")
    TextView copyrightMessage;

    @ViewById(resName = "gamesListScrollView")
    ScrollViewExt scrollView;

    @ViewById(resName = "centerComponent")
    View centerComponent;

    @ViewById(resName = "games_list_footer")
    RelativeLayout gamesListFooter;

    private GamesListTitle gamesListTitle;

    /**
     * Per-user tutorial flags, loaded in initViews before any list is filled; tutorial methods
     * read and set these fields and call clientStateHandler.storeClientState to persist each
     * change.
     */
    private LocalClientState stateForUser;
    /**
     * Match-making results taken from the user in updateUI; showMessages shows the head of this
     * list and respondToMatch removes each acknowledged entry, then shows the next one.
     */
    private List<MatchMakingCompleted> matchMakingCompleted;
    /**
     * lastTimeout stays 0 until the first network failure after a resume;
     * thresholdForShowTimeoutToast is 20 seconds in milliseconds, the minimum gap before a timeout
     * toast is shown.
     */
    private long lastTimeout = 0L;
    private final long thresholdForShowTimeoutToast = 20000L;
    /**
     * Cleared by the first feed update, by opening the feed and by onPause, so the feed opens by
     * itself at most once, and only if the first update reports unread cards.
     */
    private boolean justSignedIn = true;

    @ViewById(resName = "menu_icon_btn_appboy")
    View showAppboy;

    @ViewById(resName = "appboy_dialog")
    RelativeLayout appboyDialog;

    @FragmentById(resName = "appboy_fragment")
    AppboyFeedFragment appboyFeedFragment;

    /**
     * Kept in a field so initViews and onStop can remove the same footer listener instance that
     * was added.
     */
    private android.view.ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private Appboy appboy;

    @ViewById(resName = "games_list_ad_component")
    View gamesListAdComponent;

    @DimensionRes(resName = "max_gameslist_banner_height")
    float maxAdHeight;

    @Bean
    DatabaseRepository databaseRepository;

    @Bean
    UserDatabase userDatabase;

    @Pref
    UserPref_ userPref;

    @Bean
    ServerConfigDownloadService serverConfigService;

    @Bean
    TangoHelper tangoHelper;

    private AccountStoreImpl accountStore;

    private FenlevexInterstitial interstitial;

    private FenlevexAdView banner;

    /**
     * Set true only by the success callback of the account save started in storeAccessToken.
     */
    private boolean hasSavedAccessToken;

    /**
     * A final field so initViews and onStop remove exactly this instance; initViews removes it
     * before adding it, so repeated view setup never registers it twice.
     */
    private final android.view.ViewTreeObserver.OnGlobalLayoutListener adViewLayoutListener = new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs on every layout of the ad component. A banner taller than
            // max_gameslist_banner_height is reported, then clamped to that height rounded down to
            // whole pixels.
            int realMaxHeight = (int) Math.floor(maxAdHeight);
            // For example, with maxAdHeight 50.6 and a 60 px banner the height becomes 50; since
            // the floored value is never above maxAdHeight, the layout pass that requestLayout
            // triggers does not report the same banner again.
            if (adView.getHeight() > maxAdHeight) {
                analytics.reportBadAd(adView.getClickthroughUrl());
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                layoutParams.height = realMaxHeight;
                adView.requestLayout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A guest arriving with a game id has it stored as the bot game and is sent straight into
        // that game with startForResult, before this activity's own creation continues.
        if (guestUser && guestGameId != 0) {
            userPref.botGameId().put(guestGameId);
            GameActivity_.intent(this).gameId(guestGameId).startForResult(0);
        }
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews() {
        // Skips every listener, store and list setup when the activity is already closing.
        if (isFinishing()) {
            return;
        }
        if (app.useTangoSDK()) {
            tangoHelper.associateTango(null);
        }
        // Every scroll change re-checks the rewarded-video button, because one of its conditions
        // is being near the top of the list.
        scrollView.addScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                initRewardInterstitial();
            }
        });

        // Marks the user as not logged out and loads the tutorial state; stateForUser must be set
        // here before fillGames and the later tutorial checks read it.
        userPref.loggedOut().put(false);
        stateForUser = clientStateHandler.getStateForUser();

        accountStore = new AccountStoreImpl(new InMemoryAccountStoreDataSource());

        setupAppboy();

        userDatabase.getLifelines().refresh();

        // With the like buttons disabled, both are hidden and the center component gets
        // ALIGN_PARENT_TOP by writing into its rule array directly; the change only takes effect
        // once gamesListFooter.requestLayout runs.
        if (!app.showLikeUsButtonsInGamesList()) {
            twitterFollow.setVisibility(View.GONE);
            facebookLike.setVisibility(View.GONE);
            Utils.getRelativeRules(centerComponent)[RelativeLayout.ALIGN_PARENT_TOP] = 1;
            gamesListFooter.requestLayout();
        }

        // The logo rules are also edited in place: it stops being centered and sits right of the
        // center component, which is why the footer is laid out again right after.
        brandingLogo.setVisibility(View.VISIBLE);

        int[] rules = Utils.getRelativeRules(planetoLogo);
        rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
        rules[RelativeLayout.RIGHT_OF] = R.id.centerComponent;
        
        gamesListFooter.requestLayout();

        // Removing the previous footer listener first keeps a repeated initViews from stacking
        // listeners; the new one reruns fixLikeButtons on every footer layout.
        if (layoutListener != null) {
            gamesListFooter.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        layoutListener = new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fixLikeButtons();
            }
        };
        gamesListFooter.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        gamesListAdComponent.getViewTreeObserver().removeGlobalOnLayoutListener(adViewLayoutListener);
        gamesListAdComponent.getViewTreeObserver().addOnGlobalLayoutListener(adViewLayoutListener);

        // The first fill passes false for all three tutorials, since tutorials are only considered
        // when updateUI receives a refreshed user.
        copyrightMessage.setText(getString(R.string.copyright, app.getAppVersionName()));
        fillGames(false, false, false);
    }

    /**
     * The menu icon and the navigator's news-feed route both report to analytics and open the
     * in-activity feed dialog; URIs go to the navigator's default handling.
     */
    private void setupAppboy() {
        appboy = Appboy.getInstance(getApplicationContext());
        menu.showAppboyIcon(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.openedNewsFeed();
                showAppboyFeed();
            }
        });

        appboy.setAppboyNavigator(new AppboyNavigator() {
            @Override
            public void gotoNewsFeed(Context context, Bundle extras) {
                analytics.openedNewsFeed();
                showAppboyFeed();
            }

            @Override
            public void gotoURI(Context context, Uri uri, Bundle extras) {
                super.gotoURI(context, uri, extras);
            }
        });
    }

    /**
     * Each button's width counts its left and right margins and is compared with half the display
     * width. For example, on a 720 px display halfScreen is 360, so a 380 px Facebook button
     * stacks the pair: Facebook centered, Twitter centered below it. After that, the narrower
     * button takes the layout-param width of the wider one.
     */
    private void fixLikeButtons() {

        RelativeLayout.LayoutParams twitterParams = Utils
                .getLayoutParameters(twitterFollow);
        int twitterWidth = twitterFollow.getWidth() + twitterParams.leftMargin + twitterParams.rightMargin;
        RelativeLayout.LayoutParams facebookParams = Utils
                .getLayoutParameters(facebookLike);
        int facebookWidth = facebookLike.getWidth() + facebookParams.leftMargin + facebookParams.rightMargin;
        int halfScreen = getWindowManager().getDefaultDisplay().getWidth() / 2;
        if (facebookWidth >= halfScreen || twitterWidth >= halfScreen) {
            int[] facebookRules = Utils.getRelativeRules(facebookLike);
            facebookRules[RelativeLayout.LEFT_OF] = 0;
            facebookRules[RelativeLayout.CENTER_HORIZONTAL] = 1;
            int[] twitterRules = Utils.getRelativeRules(twitterFollow);
            twitterRules[RelativeLayout.RIGHT_OF] = 0;
            twitterRules[RelativeLayout.BELOW] = facebookLike.getId();
            twitterRules[RelativeLayout.CENTER_HORIZONTAL] = 1;
            gamesListFooter.requestLayout();
        }
        // Both widths are 0 until the buttons have been measured, so the widths are only equalized
        // on a layout pass after both have real sizes.
        if (twitterFollow.getWidth() > 0 && facebookLike.getWidth() > 0) {
            if (twitterWidth > facebookWidth) {
                facebookParams.width = twitterParams.width;
            } else {
                twitterParams.width = facebookParams.width;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for user refreshes so onModelRefresh runs; onStop removes the same listener.
        // The back button is hidden because back on this screen ends the process.
        userDatabase.getCurrentUser().addModelListener(this);
        menu.onStart(this, getString(R.string.app_name), userDatabase.getCurrentUser());
        menu.hideBackButton();
        addMenuIcons();
    }

    @Override
    protected void handleOnBackPressed() {
        // Back first closes the news feed if it is open; otherwise the default handling runs and
        // the process ends with System.exit(0).
        if (appboyDialog.getVisibility() == View.VISIBLE) {
            dismissAppboyFeed();
        } else {
            super.handleOnBackPressed();
            System.exit(0);
        }
    }

    @Click(resName = "games_list_rewarded_video")
    void showVideo() {
        userDatabase.shouldShowAd(AdType.REWARDED_AD);
        interstitial.show();
    }

    /**
     * ENQUEUE always posts the call to the main thread queue, even from the main thread, so scroll
     * callbacks and ad callbacks never run it inline.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    void initRewardInterstitial() {
        String keywords = "rewardedVideo";
        boolean rewardedVideoReady = interstitial != null && interstitial.isReady();
        boolean canShowRewarded = userDatabase.shouldShowAd(AdType.REWARDED_AD);
        // The button needs rewarded ads allowed, a ready ad and a scroll position under 50 dp; if
        // 50 dp converts to 100 px, scrollY 99 counts as scrolled up and 100 does not.
        boolean scrolledUp = scrollView.getScrollY() < Utils.convertDpToPixel(50, this);
        boolean shouldShowButton = canShowRewarded && scrolledUp && rewardedVideoReady;

        // Visibility changes wait while an animation is still running; the next scroll or cache
        // callback re-checks. The in animation slides down from one parent height above, the out
        // animation slides up by one parent height, each taking 400 ms.
        if (rewardedVideo.getAnimation() == null) {
            boolean isButtonShown = rewardedVideo.getVisibility() == View.VISIBLE;
            if (shouldShowButton && !isButtonShown) {
                TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.RELATIVE_TO_PARENT, -1, Animation.ABSOLUTE, 0);
                animation.setDuration(400);
                AnimateUtils.animateIn(animation, rewardedVideo);
            } else if (!shouldShowButton && isButtonShown) {
                TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, -1);
                animation.setDuration(400);
                AnimateUtils.animateOut(animation, rewardedVideo);
            }
        }
        // The interstitial is created lazily; after a dismissal the listener destroys it and sets
        // it to null, so the next call builds and loads a fresh one, while an existing one only
        // reloads if its last load failed.
        if (canShowRewarded) {
            if (interstitial == null) {
                interstitial = adManager.createInterstitial(app.getGamesListRewardedInterstitialZoneId(), keywords);
                interstitial.setRewarded(true);

                FenlevexAdsListener listener = new FenlevexAdsListenerAdapter() {
                    @Override
                    public void onDismissFullscreen() {
                        if (interstitial != null) {
                            interstitial.destroy();
                            interstitial = null;
                            rewardedVideo.setVisibility(View.GONE);
                            userDatabase.getCurrentUser().refresh();
                        }
                    }

                    @Override
                    public void onRewardCompleted(String zoneId, String adNetworkName, Bundle rewardData) {
                        // The reward amount is the "reward" int from rewardData sent as a decimal
                        // string; a failed claim only shows an error dialog and nothing is
                        // retried.
                        serverConnection.claimReward("" + rewardData.getInt("reward"), userDatabase.getCurrentUser().id,
                                new ResponseListener<Void>() {
                                    @Override
                                    public void onSuccess(Void response) {

                                    }

                                    @Override
                                    public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
                                            String userMessage, Map<String, Object> params) {

                                        standardDialog.showOKDialog(R.string.claim_reward_error_title,
                                                R.string.claim_reward_error_message, null);
                                    }
                                });
                    }

                    @Override
                    public void onCache() {
                        initRewardInterstitial();
                    }
                };
                interstitial.addListener(listener);
                interstitial.load();
            } else {
                interstitial.reloadIfFailed();
            }
        }
    }

    /**
     * A banner needs banner ads allowed, the guest tutorial condition, rewarded ads not allowed,
     * and the ratings dialog not visible. The first qualifying call builds the banner into the ad
     * component; later ones show and refresh the existing banner.
     */
    private void checkInitBanner() {
        boolean shouldShowAds = userDatabase.shouldShowAd(AdType.BANNER)
                && shouldShowBannerBasedOnTutorialStateAndUserRole()
                && !userDatabase.shouldShowAd(AdType.REWARDED_AD) && isRatingsDialogVisible();
        if (shouldShowAds) {
            if (banner == null) {
                banner = adManager.setupBanner(R.id.games_list_ad_banner, app.getGamesListBannerZoneId(),
                        gamesListAdComponent, "");
                banner.showAds();
            } else {
                banner.showAds();
                banner.refresh();
            }
        }
    }

    /**
     * True when the ratings dialog is in any state other than VISIBLE.
     */
    private boolean isRatingsDialogVisible() {
        return ratingsDialog.getVisibility() != View.VISIBLE;
    }

    /**
     * Registered users always pass; a guest passes only after the how-to-start-games tutorial has
     * been shown.
     */
    private boolean shouldShowBannerBasedOnTutorialStateAndUserRole() {
        boolean shouldShow = true;
        if (userDatabase.getCurrentUser().isGuest()) {
            shouldShow = stateForUser.shownGamesListHowToStartGamesTutorial;
        }
        return shouldShow;
    }

    /**
     * An existing banner is removed once banner ads are no longer allowed; with no banner yet, the
     * ad component is still hidden when the guest tutorial condition and the banner permission
     * both fail.
     */
    private void checkStopBanner() {
        if (banner != null && !userDatabase.shouldShowAd(AdType.BANNER)) {
            removeBannerAd();
        } else if (banner == null && !shouldShowBannerBasedOnTutorialStateAndUserRole()
                && !userDatabase.shouldShowAd(AdType.BANNER)) {
            removeBannerAd();
        }
    }

    /**
     * The ad component is hidden even when no banner exists; an existing banner is stopped,
     * destroyed and dropped, so checkInitBanner builds a new one next time.
     */
    private void removeBannerAd() {
        gamesListAdComponent.setVisibility(View.GONE);
        if (banner != null) {
            banner.stopShowingAds();
            banner.destroy();
            banner = null;
        }
    }

    private void addMenuIcons() {
        // Settings is started with request code 10001, so its LOG_OUT result arrives in result().
        menu.showSettingsIcon(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings();
            }
        });

        menu.showStatsIcon(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsActivity_.intent(GamesListActivity.this).start();
            }
        });
    }

    @Override
    protected void onStop() {
        // Both layout listeners are removed before stopping, and the user listener added in
        // onStart is removed to match.
        if (layoutListener != null) {
            gamesListFooter.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        gamesListAdComponent.getViewTreeObserver().removeGlobalOnLayoutListener(adViewLayoutListener);
        super.onStop();
        userDatabase.getCurrentUser().removeModelListener(this);

        standardDialog.hideSpinner();
        menu.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the onResume registrations, and clears the static feed-click listener so that
        // field no longer references this activity; clearing justSignedIn means the feed only
        // opens by itself before the first pause.
        SlideUpClickBroadcastReceiver.onFeedClickListener = null;
        userDatabase.getStoreInventory().removeModelListener(this);
        AppboySlideupManager.getInstance().unregisterSlideupManager(this);
        justSignedIn = false;
        appboy.removeSingleSubscription(iEventSubscriber, FeedUpdatedEvent.class);
        userDatabase.getCurrentUser().removeLoginListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ratings prompt gets the number of finished games shown so far; if it becomes
        // visible, the banner is removed and checkInitBanner will not create one while it stays
        // visible.
        ratingsDialog.askAndRate(finishedGamesList.getChildCount(), scrollView);
        if (ratingsDialog.getVisibility() == View.VISIBLE) {
            removeBannerAd();
        }
        // Each resume starts the timeout-toast throttle fresh.
        lastTimeout = 0L;
        userDatabase.getStoreInventory().addModelListener(this);
        userDatabase.getCurrentUser().addLoginListener(this);
        // The spinner shown here is hidden in onModelRefresh or onGetMeError. updateUI(false)
        // draws the cached list without tutorials; the user refresh that follows leads to
        // onModelRefresh with a User, where tutorials may appear.
        store.openStore(this, userDatabase.getStoreInventory());
        menu.showSpinner(true);
        updateUI(false);
        User user = userDatabase.getCurrentUser();
        user.setReportGetMeErrors(true);
        user.refresh();
        checkStoreProducts();
        checkInitBanner();
        checkStopBanner();

        // Long.MIN_VALUE is passed when no user id is stored.
        long userId = userPref.userid().getOr(Long.MIN_VALUE);
        serverConfigService.downloadServerConfig(userId, null);
        // Slide-ups are registered only for non-guest users; an IllegalStateException from
        // registration is printed and tracked, and the resume goes on.
        if (user != null && !user.isGuest()) {
            try {
                AppboySlideupManager.getInstance().registerSlideupManager(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                analytics.trackException(e);
            }
        }
        appboy.subscribeToFeedUpdates(iEventSubscriber);
        refreshAppBoy();
        SlideUpClickBroadcastReceiver.onFeedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppboyFeed();
            }
        };
        // Each resume starts at the top, which also meets the scrolled-up condition for the
        // rewarded button.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Runs off the main thread; the feed refresh result comes back through iEventSubscriber once
     * onResume has subscribed it.
     */
    @Background
    void refreshAppBoy() {
        appboy.requestSlideupRefresh();
        appboy.requestFeedRefreshFromCache();
    }

    /**
     * One shared instance, so onPause removes exactly the subscription onResume added; it forwards
     * counts to the UI-thread method below.
     */
    private final IEventSubscriber<FeedUpdatedEvent> iEventSubscriber = new IEventSubscriber<FeedUpdatedEvent>() {
        @Override
        public void trigger(FeedUpdatedEvent event) {
            setUnreadCardCound(event.getUnreadCardCount(), event.getCardCount());
        }
    };

    /**
     * REUSE runs inline on the main thread and posts otherwise. The badge always updates; the feed
     * opens by itself only on the first update while justSignedIn holds. For example, 2 unread on
     * that first update opens it, while a later update with 5 unread only changes the badge.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setUnreadCardCound(int unreadCardCount, int cardCount) {
        menu.setUnreadAppboyMessages(unreadCardCount);
        if (unreadCardCount > 0 && justSignedIn) {
            showAppboyFeed();

        }
        justSignedIn = false;
    }

    /**
     * Each layout pass of the dialog applies the app typefaces to its whole view tree, so feed
     * cards laid out after it becomes visible get them too.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showAppboyFeed() {
        justSignedIn = false;
        appboyDialog.setVisibility(View.VISIBLE);
        ViewTreeObserver vto = appboyDialog.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.setTypeFace(appboyDialog, app.getTypeFace(), app.getTypeFaceBold());
            }
        });
    }

    @Click(resName = "dismiss_appboy")
    void dismissAppboyFeed() {
        appboyDialog.setVisibility(View.GONE);
        refreshAppBoy();
    }
    
    /**
     * refreshProducts throws StoreIsNotOpenException if the store is not open; that case is only
     * logged, and the resend prompt appears only through the listener callback.
     */
    private void checkStoreProducts() {
        try {
            store.refreshProducts(new FenlevexStoreRefreshProductListener() {
                @Override
                public void onHasUnregisteredProducts() {
                    resendUnregisteredProducts();
                }
            });
        } catch (StoreIsNotOpenException e) {
            Log.e(TAG, "failed to open store");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void resendUnregisteredProducts() {
        if (store.hasUnregisteredProducts()) {
            standardDialog.showTitleDialog(getString(R.string.has_unregistered_purchases_title),
                    getString(R.string.has_unregistered_purchases_body), getString(R.string.dialog_resend_now),
                    getString(R.string.dialog_later), new StandardDialogHandler.DialogListenerAdapter() {
                        @Override
                        public void onYes() {
                            standardDialog.showSpinner("");
                            store.resendUnregisteredProducts(storeListener);
                        }
                    });
        }
    }

    /**
     * Drives the spinner for store work; a registered purchase shows a toast and refreshes the
     * user, while both failure callbacks do nothing.
     */
    private final FenlevexStoreListener storeListener = new FenlevexStoreListener() {

        @Override
        public void willShowLoadingSpinner() {
            standardDialog.showSpinner("");
        }

        @Override
        public void willHideLoadingSpinner() {
            standardDialog.hideSpinner();
        }

        @Override
        public void onProductPurchased(Purchase product) {
            Toast.makeText(GamesListActivity.this, R.string.product_registered_successfully, Toast.LENGTH_LONG).show();
            userDatabase.getCurrentUser().refresh();
        }

        @Override
        public void onProductPurchaseRegistrationFailed(Product product) {
        }

        @Override
        public void onProductPurchaseFailed(String googleError, int responseCode) {
        }
    };

    @OnActivityResult(10001)
    void result(int resultCode) {
        // Logging out stops notifications, clears all tutorial states, removes the stored
        // credentials and notification prefs, logs the user out and unregisters the device. Any
        // exception from GCM unregistration is swallowed, so the restart still happens.
        if (resultCode == SettingsActivity.LOG_OUT) {
            userNotifications.stopNotifications();

            clientStateHandler.clearAllStates();

            userPref.userid().remove();
            userPref.accessToken().remove();
            userPref.isNotified().remove();
            userPref.isNotificationVibration().remove();
            userPref.isNotificationLight().remove();
            userPref.isNotificationSound().remove();
            userPref.loginMethod().remove();
            userPref.username().remove();
            userPref.password().remove();
            userPref.facebookAccesstoken().remove();
            userPref.randomizedPassword().remove();

            User currentUser = userDatabase.getCurrentUser();
            currentUser.logout();

            Intent intent = createStartScreenIntent();
            // REASON_FOR_RESTARTING is 3 on this logout path, 1 in onLoginRetryError and 2 in
            // onMaintenanceMode.
            intent.putExtra("REASON_FOR_RESTARTING", 3);
            Utils.unregisterDevice(serverConnection, getApplicationContext());
            try {
                GCMRegistrar.unregister(this);
            } catch (Exception e) {
            }
            Runtime.getRuntime().gc();
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 220 is handled here, and it opens the new-game screen; every other
        // result code is ignored.
        if (resultCode == 220) {
            NewGameActivity_.intent(this).startForResult(0);
        }
    }

    public Intent createStartScreenIntent() {
        Intent intent = new Intent(this, app.getStartActivity());
        // NEW_TASK with CLEAR_TOP restarts the start activity, and every caller finishes this
        // activity right after.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @OnActivityResult(ReceivedInvitationActivity.INVITIATION_REQUEST)
    void invitationReplied(int resultCode, Intent data) {
        boolean didAccept;
        switch (resultCode) {
            case ReceivedInvitationActivity.INVITIATION_ACCEPTED:
                didAccept = true;
                break;
            case ReceivedInvitationActivity.INVITIATION_DENIED:
                didAccept = false;
                break;
            default:
                Log.e(TAG, "Unexpected result: " + resultCode);
                return;
        }
        ReceivedInvitation currentReceivedInvitation = userDatabase.getCurrentUser().getNextUnseenReceivedInvitation();
        if (data != null && currentReceivedInvitation != null) {
            long id = data.getLongExtra("INVITATION_REQUEST_ID", Long.MIN_VALUE);
            if (currentReceivedInvitation.id == id) {
                userDatabase.getCurrentUser().markReceivedInvitationSeen(currentReceivedInvitation);
                onReceivedInvitationDialogResult(didAccept, currentReceivedInvitation);
            }
        }
    }

    private void updateUI(boolean meUpdated) {
        // Tutorials are considered only for a refreshed user, and each needs its shown flag clear
        // plus its own check. fillGames runs before markGameStateSeen, so its isNewState checks
        // use the state recorded before this update.
        boolean shouldShowOpponentPlayingTutorial = meUpdated && !stateForUser.shownGamesListOpponentPlayingTutorial
                && shouldShowOpponentPlayingTutorial();
        boolean shouldShowHowToStartGamesTutorial = meUpdated && !stateForUser.shownGamesListHowToStartGamesTutorial
                && shouldShowPlayWithOthersTutorial();
        boolean shouldShowYourTurnAgainTutorial = meUpdated && !stateForUser.shownGamesListYourTurnTutorial
                && shouldShowYourTurnTutorial();
        fillGames(shouldShowOpponentPlayingTutorial, shouldShowHowToStartGamesTutorial, shouldShowYourTurnAgainTutorial);

        User user = userDatabase.getCurrentUser();
        user.markGameStateSeen();
        matchMakingCompleted = user.getMatchMakings();
        if (!user.isGuest()) {
            hideTutorial();
        }
        // Ad permission can change with a user refresh, so the rewarded button is re-evaluated.
        initRewardInterstitial();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showMessages() {
        final SystemMessage unseenMessage = userDatabase.getCurrentUser().getNextUnseenSystemMessage();
        if (unseenMessage != null) {
            standardDialog.showOKDialog(unseenMessage.title, unseenMessage.text,
                    new StandardDialogHandler.NoChoiceDialogListener() {

                        @Override
                        public void onClick() {
                            serverConnection.deleteMessage(unseenMessage.messageId, null);
                            showMessages();
                        }
                    });
        } else {
            ReceivedInvitation unseenInvitation = userDatabase.getCurrentUser().getNextUnseenReceivedInvitation();
            if (unseenInvitation != null) {
                showReceivedInvitationsDialog(unseenInvitation);
            } else {
                if (matchMakingCompleted != null && !matchMakingCompleted.isEmpty()) {
                    showMatchMakingCompleted(matchMakingCompleted.get(0));
                }
            }
        }
    }

    void showReceivedInvitationsDialog(ReceivedInvitation invitation) {
        ReceivedInvitationActivity.showDialog(this, invitation);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showMatchMakingCompleted(final MatchMakingCompleted match) {
        String name = "";
        List<GameOverview> gameOverviews = userDatabase.getCurrentUser().getGames();
        for (GameOverview overview : gameOverviews) {
            if (overview.id == match.gameId) {
                name = overview.opponent.name;
                break;
            }
        }
        standardDialog.showTitleDialog(getString(R.string.match_found_title),
                getString(R.string.match_found_text, name), getString(R.string.OK), "",
                new StandardDialogHandler.DialogListenerAdapter() {
                    @Override
                    public void onYes() {
                        respondToMatch(match);
                    }

                    @Override
                    public void onClose() {
                        respondToMatch(match);
                    }
                });
    }

    @Background
    public void onReceivedInvitationDialogResult(boolean didAccept, ReceivedInvitation invitation) {
        if (didAccept) {
            serverConnection.acceptInvitation(invitation.id, null);
        } else {
            serverConnection.declineInvitation(invitation.id, null);
        }
        showMessages();
    }

    @Background
    void respondToMatch(MatchMakingCompleted match) {
        match.acknowledge();
        matchMakingCompleted.remove(match);
        if (!matchMakingCompleted.isEmpty()) {
            showMatchMakingCompleted(matchMakingCompleted.get(0));
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void fillGames(boolean shouldShowOpponentPlayingTutorial, boolean shouldShowHowToStartGamesTutorial,
            boolean shouldShowYourTurnAgainTutorial) {
        User user = userDatabase.getCurrentUser();
        currentGamesList.removeAllViews();
        finishedGamesList.removeAllViews();
        opponentsGamesList.removeAllViews();
        int nbrOfCurrentGames = 0;
        int nbrOfFinishedGames = 0;
        int nbrOfOpponentsGames = 0;
        long botGameId = 0;
        // For guests, botGameId ends as the id of the last game in the user's list; a chat badge
        // is set when newMsgs is at least 1.
        for (final GameOverview game : user.getGames()) {
            boolean newState = user.isNewState(game.id, game.state);
            GameListItem gameView = GameListItem_.build(this, null);
            if (game.newMsgs >= 1) {
                gameView.setChatNotification(Integer.toString(game.newMsgs));
            }
            if (user.isGuest()) {
                botGameId = game.id;
            }
            gameView.setGame(game);
            gameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameActivity_.intent(GamesListActivity.this).gameId(game.id).startForResult(0);
                }
            });
            // S goes to current if it is the player's turn, else to the opponent list. P_WIN,
            // O_WIN, O_RES, O_TO and DRAW go to current while their state is new and to finished
            // afterwards. P_RES and P_TO always go to finished, and any other state is not shown.
            switch (game.state) {
                case S:
                    if (game.isPlayer) {
                        currentGamesList.addView(gameView);
                        nbrOfCurrentGames++;
                    } else {
                        opponentsGamesList.addView(gameView);
                        nbrOfOpponentsGames++;
                    }
                    break;
                case P_WIN:
                    if (newState) {
                        currentGamesList.addView(gameView);
                        nbrOfCurrentGames++;
                    } else {
                        finishedGamesList.addView(gameView);
                        nbrOfFinishedGames++;
                    }
                    break;
                case O_WIN:
                    if (newState) {
                        currentGamesList.addView(gameView);
                        nbrOfCurrentGames++;
                    } else {
                        finishedGamesList.addView(gameView);
                        nbrOfFinishedGames++;
                    }
                    break;
                case O_RES:
                case O_TO:
                    if (newState) {
                        currentGamesList.addView(gameView);
                        nbrOfCurrentGames++;
                    } else {
                        finishedGamesList.addView(gameView);
                        nbrOfFinishedGames++;
                    }
                    break;
                case P_RES:
                case P_TO:
                    finishedGamesList.addView(gameView);
                    nbrOfFinishedGames++;
                    break;
                case DRAW:
                    if (newState) {
                        currentGamesList.addView(gameView);
                        nbrOfCurrentGames++;
                    } else {
                        finishedGamesList.addView(gameView);
                        nbrOfFinishedGames++;
                    }
                    break;
            }
        }

        // Sent invitations are appended after the opponent games and count toward showing that
        // section.
        for (SentInvitation invitation : user.getSentInv()) {
            GameListItem gameView = GameListItem_.build(this, null);
            gameView.setInvitation(invitation);
            opponentsGamesList.addView(gameView);
            nbrOfOpponentsGames++;
        }

        // Empty finished and opponent sections lose their header and list; the current list
        // instead gets a placeholder, so it is never empty afterwards.
        finished_games_top_view.setVisibility(nbrOfFinishedGames == 0 ? View.GONE : View.VISIBLE);
        opponentsTurnTopView.setVisibility(nbrOfOpponentsGames == 0 ? View.GONE : View.VISIBLE);
        finishedGamesList.setVisibility(nbrOfFinishedGames == 0 ? View.GONE : View.VISIBLE);
        opponentsGamesList.setVisibility(nbrOfOpponentsGames == 0 ? View.GONE : View.VISIBLE);

        if (nbrOfCurrentGames == 0) {
            View gameView = inflater.inflate(R.layout.no_current_ongoing_games, null);
            Utils.setTypeFace(gameView, app.getTypeFace(), app.getTypeFaceBold());
            currentGamesList.addView(gameView);
        }

        // The last item of each list has its divider hidden; getChildAt(-1) on an empty list
        // returns null, which the checks cover.
        View lastView = currentGamesList.getChildAt(currentGamesList.getChildCount() - 1);
        View view;
        if (lastView != null) {
            view = lastView.findViewById(R.id.divider_line);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        lastView = finishedGamesList.getChildAt(finishedGamesList.getChildCount() - 1);
        if (lastView != null) {
            view = lastView.findViewById(R.id.divider_line);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        lastView = opponentsGamesList.getChildAt(opponentsGamesList.getChildCount() - 1);
        if (lastView != null) {
            view = lastView.findViewById(R.id.divider_line);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        // Only one tutorial is shown per fill, in the order opponent-playing, your-turn,
        // how-to-start. Without one, a guest in the isTango configuration gets the quick
        // create-account dialog or a reset of it, depending on two stored flags.
        if (shouldShowOpponentPlayingTutorial) {
            scrollDownToBotGameAndShowTutorial(botGameId);
        } else if (shouldShowYourTurnAgainTutorial) {
            showTutorialYourTurn();
        } else if (shouldShowHowToStartGamesTutorial) {
            showTutorialPlayWithOthers();
        } else if (user.isGuest() && app.isTango()) {
            if (stateForUser.shownGamesListOpponentPlayingTutorial || !stateForUser.shownTapBackTutorial) {
                convertUserDialog.quickCreateAccount(standardDialog);
            } else {
                convertUserDialog.hideAndReset();
            }
        }
    }

    /**
     * Runs 500 ms after the call; the tutorial it calls has its own 500 ms delay, counted after
     * the scroll starts.
     */
    @UiThread(delay = 500)
    void scrollDownToBotGameAndShowTutorial(long botGameId) {
        scrollView.smoothScrollTo(0, yourTurns.getTop());
        showTutorialOpponentPlaying(botGameId);
    }

    /**
     * True only for a guest who has seen the opponent-playing tutorial but not this one, when the
     * first game in the list is the player's turn.
     */
    boolean shouldShowYourTurnTutorial() {
        boolean result = false;
        User user = userDatabase.getCurrentUser();
        if (user.isGuest() && stateForUser.shownGamesListOpponentPlayingTutorial
                && !stateForUser.shownGamesListYourTurnTutorial) {
            if (user.getGames() != null && user.getGames().size() > 0) {
                GameOverview game = user.getGames().get(0);
                if (game.isPlayer) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * True only for a guest who has not seen this tutorial, when the first game in the list is the
     * opponent's turn.
     */
    boolean shouldShowOpponentPlayingTutorial() {
        boolean result = false;
        User user = userDatabase.getCurrentUser();
        if (user.isGuest() && !stateForUser.shownGamesListOpponentPlayingTutorial) {
            if (user.getGames() != null) {
                List<GameOverview> games = user.getGames();
                if (games.size() > 0) {
                    GameOverview game = user.getGames().get(0);
                    if (!game.isPlayer) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    boolean shouldShowPlayWithOthersTutorial() {
        boolean result = true;
        User user = userDatabase.getCurrentUser();
        int numberOfTurnsPlayedWithBot = userPref.roundsPlayedInBotGame().get();
        // True only for a guest who has seen the opponent-playing tutorial, has not seen
        // how-to-start, and has played at least one bot round. A registered user whose
        // opponent-playing flag is still clear gets it set and stored here, so that guest-only
        // tutorial stays off.
        if (user == null || !user.isGuest() || !stateForUser.shownGamesListOpponentPlayingTutorial
                || stateForUser.shownGamesListHowToStartGamesTutorial
                || numberOfTurnsPlayedWithBot < TIME_TO_SHOW_START_GAMES_TUTORIAL_THRESHOLD) {
            if (user != null && !user.isGuest() && !stateForUser.shownGamesListOpponentPlayingTutorial) {
                stateForUser.shownGamesListOpponentPlayingTutorial = true;
                clientStateHandler.storeClientState();
            }
            result = false;
        }
        return result;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideTutorial() {
        bubbleView.setVisibility(View.GONE);
    }

    @UiThread(delay = 500, propagation = UiThread.Propagation.REUSE)
    public void showTutorialOpponentPlaying(final long botGameId) {
        bubbleView.setVisibility(View.VISIBLE);
        int halfScreen = getWindowManager().getDefaultDisplay().getWidth() / 2;
        int scroll = scrollView.getScrollY();
        int menuHeight = (int) getResources().getDimension(R.dimen.menu_container_height);
        int opponentsTurnHeaderHeight;
        int scrollViewMagicPadding = 0;
        // On devices flagged by Utils, a third of the header height is added; a 60 px header adds
        // 20 px.
        if (Utils.scrollViewHasMagicPadding()) {
            opponentsTurnHeaderHeight = opponentsTurnTopView.getHeight();
            scrollViewMagicPadding = opponentsTurnHeaderHeight / 3;
        }
        int halfPortraitHeight = Utils.convertDpToPixel(55, getApplicationContext()) / 2;
        bubbleView.updateUI(true, true, getString(R.string.tutorial_opponent_playing_a_turn));
        bubbleView.setOrigin(
                halfScreen,
                opponentsGamesList.getTop() - scroll + menuHeight + scrollViewMagicPadding + halfPortraitHeight,
                9);

        // Dismissing the bubble makes the bot move with up to two attempts, marks the tutorial as
        // shown and stores it, and in the isTango configuration restarts the create-account
        // dialog.
        bubbleView.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTutorial();
                moveBot(botGameId, 2);
                stateForUser.shownGamesListOpponentPlayingTutorial = true;
                clientStateHandler.storeClientState();
                if (app.isTango()) {
                    convertUserDialog.hideAndReset();
                    convertUserDialog.quickCreateAccount(standardDialog);
                }
            }

        });
    }

    /**
     * attempts counts the total tries: with 2, the first failure triggers one more call and a
     * second failure stops; success does nothing.
     */
    private void moveBot(long botGameId, final int attempts) {
        serverConnection.moveBot(botGameId, new ResponseListener<Void>() {
            @Override
            public void onSuccess(Void response) {
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                    Map<String, Object> params) {
                if (attempts > 1) {
                    moveBot(botGameId, attempts - 1);
                }
            }
        });
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showTutorialYourTurn() {
        scrollView.scrollTo(0, 0);
        bubbleView.setVisibility(View.VISIBLE);
        int halfScreen = getWindowManager().getDefaultDisplay().getWidth() / 2;
        int scroll = scrollView.getScrollY();
        int menuHeight = (int) getResources().getDimension(R.dimen.menu_container_height);
        int scrollViewMagicPadding = 0;
        int opponentsTurnHeaderHeight;
        if (Utils.scrollViewHasMagicPadding()) {
            opponentsTurnHeaderHeight = yourTurns.getHeight();
            scrollViewMagicPadding = opponentsTurnHeaderHeight / 3;
        }
        int halfPortraitHeight = Utils.convertDpToPixel(55, getApplicationContext()) / 2;
        bubbleView.updateUI(true, true, getString(R.string.tutorial_its_your_turn_again));
        bubbleView.setOrigin(
                halfScreen,
                currentGamesList.getTop() - scroll + menuHeight + scrollViewMagicPadding + halfPortraitHeight,
                9);

        bubbleView.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTutorial();
                stateForUser.shownGamesListYourTurnTutorial = true;
                clientStateHandler.storeClientState();
            }

        });
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showTutorialPlayWithOthers() {
        scrollView.scrollTo(0, 0);
        bubbleView.setVisibility(View.VISIBLE);
        final int halfScreen = getWindowManager().getDefaultDisplay().getWidth() / 2;
        int menuHeight = (int) getResources().getDimension(R.dimen.menu_container_height);
        menuHeight = menuHeight / 2;
        int opponentsTurnHeaderHeight;
        int scrollViewMagicPadding = 0;
        if (Utils.scrollViewHasMagicPadding()) {
            opponentsTurnHeaderHeight = opponentsTurnTopView.getHeight();
            scrollViewMagicPadding = opponentsTurnHeaderHeight / 2;
        }
        bubbleView.updateUI(true, true, getString(R.string.tutorial_how_to_play_with_others));
        bubbleView.setOrigin(halfScreen, startButton.getBottom() + menuHeight + scrollViewMagicPadding, 0);

        bubbleView.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTutorial();
            }
        });
        stateForUser.shownGamesListHowToStartGamesTutorial = true;
        clientStateHandler.storeClientState();
    }

    @Click(resName = "startNewGame")
    void startNewGame() {
        if (userDatabase.getCurrentUser().isGuest()) {
            if (userNameOnly()) {
                analytics.usernameOnlyPathChoosen(true);
                CreateUserSetupUsernameOnlyActivity_.intent(this).startForResult(0);
            } else {
                analytics.usernameOnlyPathChoosen(false);
                CreateUserFacebookOrEmailActivity_.intent(this).startForResult(0);
            }
            stateForUser.shownGamesListHowToStartGamesTutorial = true;
            clientStateHandler.storeClientState();
        } else if (!userPref.facebookAssociationAsked().get() && app.isTango()) {
            serverConnection.getFacebookId(new ResponseListener<String>() {
                @Override
                public void onSuccess(String facebookId) {
                    if (TextUtils.isEmpty(facebookId)) {
                        CreateUserConnectFacebookActivity_.intent(GamesListActivity.this).associateOnly(true)
                                .startForResult(0);
                    } else {
                        userPref.facebookAssociationAsked().put(true);
                        NewGameActivity_.intent(GamesListActivity.this).startForResult(0);
                    }
                }

                @Override
                public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                        Map<String, Object> params) {
                    CreateUserConnectFacebookActivity_.intent(GamesListActivity.this).associateOnly(true)
                            .startForResult(0);
                }
            });
        } else {
            NewGameActivity_.intent(this).startForResult(0);
        }
    }

    private boolean userNameOnly() {
        // True unless either of the two app flags checked here is set.
        return !app.isBonnier() && !app.isHistory();
    }

    void settings() {
        SettingsActivity_.intent(this).startForResult(10001);
    }

    @Click(resName = "facebookLike")
    void facebookLike() {
        WebViewActivity_.intent(this).selector(WebViewActivity.Selector.FACEBOOK).startForResult(0);
    }

    @Click(resName = "twitterFollow")
    void twitterFollow() {
        WebViewActivity_.intent(this).selector(WebViewActivity.Selector.TWITTER).startForResult(0);
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onModelRefresh(AbstractModel<?> abstractModel) {
        // An inventory refresh only triggers the resend check. Any other model stops the spinner,
        // updates the title, rebuilds the lists, saves the account and runs the dialog queue;
        // tutorials are considered only when the model is a User.
        if (isFinishing()) {
            return;
        }
        if (abstractModel == store.getInventory()) {
            resendUnregisteredProducts();
        } else {
            menu.showSpinner(false);
            setUserNameInMenu(userDatabase.getCurrentUser());
            boolean meUpdated = abstractModel instanceof User;
            updateUI(meUpdated);
            storeAccessToken(meUpdated);
            showMessages();
        }
    }

    private void setUserNameInMenu(User user) {
        // The title view is inflated and styled once, then reused with the current user on each
        // refresh.
        if (gamesListTitle == null) {
            gamesListTitle = (GamesListTitle) inflater.inflate(R.layout.games_list_title, null);
            Utils.setTypeFace(gamesListTitle, app.getTypeFace(), app.getTypeFaceBold());
        }

        gamesListTitle.setUser(user, getApplicationContext());
        menu.setTitle(gamesListTitle);
    }

    private void storeAccessToken(boolean meUpdated) {
        // Starts an account save on each user refresh; the flag is set true only when the save
        // succeeds.
        hasSavedAccessToken = false;
        if (meUpdated && !hasSavedAccessToken) {
            accountList.saveAccount(new FenlevexAccountList.FenlevexAccountListListener() {

                @Override
                public void onSuccess(List<StoredAccount> accounts) {
                    hasSavedAccessToken = true;
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    @Override
    @UiThread
    public void onNetworkFailure() {
        // The first failure only starts the clock, so no toast appears for it. For example,
        // failures at 0 s, 15 s and 25 s toast only at 25 s, which starts the next 20-second
        // window.
        if (lastTimeout == 0) {
            lastTimeout = System.currentTimeMillis();
        }

        long thresholdDiff = System.currentTimeMillis() - lastTimeout;
        if (thresholdDiff > thresholdForShowTimeoutToast) {
            Utils.showTimeoutToast(this);
            standardDialog.hideSpinner();
            lastTimeout = System.currentTimeMillis();
        }
    }

    @Override
    public void onLoginRetryError() {
        Intent intent = createStartScreenIntent();
        // A failed login retry sends the user back to the start screen and ends this activity.
        intent.putExtra("REASON_FOR_RESTARTING", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onMaintenanceMode(String text) {
        Intent intent = createStartScreenIntent();
        intent.putExtra("REASON_FOR_RESTARTING", 2);
        intent.putExtra("MAINTENANCE_ERROR_TEXT", text);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoggedOut() {
        // NO OP
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 42999 copies every extra from the returned data onto a restarted start
        // screen; any other result goes to the default handling.
        if (resultCode == 42999) {
            Intent intent = createStartScreenIntent();
            intent.putExtras(data.getExtras());
            startActivity(intent);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Ads are torn down after the default destroy; the banner is removed only if one exists,
        // while the ad slot is always released through adManager.
        super.onDestroy();
        destroyAds();
    }

    private void destroyAds() {
        if (banner != null) {
            removeBannerAd();
        }
        adManager.destroyAd(R.id.games_list_ad_banner);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onLoggedIn() {
        // NO OP
    }

    @Override
    public void onGetMeError() {
        // Stops the spinner shown in onResume; the list keeps whatever it last displayed.
        menu.showSpinner(false);
    }
}
