/*
 * Wraps MoPub banners and interstitials behind the FenlevexAdView and FenlevexInterstitial
 * interfaces, all built on one FenlevexActivity. setupBanner finds a MoPubView in the activity's
 * layout and hands it to a banner wrapper, while createInterstitial builds an interstitial wrapper
 * on the same activity. Each wrapper registers itself as MoPub's listener and forwards events to
 * the injected analytics. Banners call analytics directly, and interstitials keep a listener list
 * that starts with analytics and accepts more. The keyword always goes into the ad's local extras,
 * and for interstitials also into MoPub keywords when it is non-empty.
 */
package com.fenlevex.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.analytics.FenlevexAnalytics;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Built through the generated MopubFenlevexAdsManager_, which sets analytics only after this
 * constructor has returned.
 */
@EBean
public class MopubFenlevexAdsManager implements FenlevexAdsManager {

    /**
     * Passed as the network name to every onShow, onClick and onRewardCompleted call that either
     * wrapper makes.
     */
    private static final String AD_NETWORK_NAME = "mopub";
    /**
     * Held as an Activity but cast from FenlevexActivity in the constructor, so the manager can
     * only be built from that activity.
     */
    private final Activity activity;
    /**
     * Null until the generated subclass's init_ runs, so the base constructor must not use it.
     */
    @Bean
    FenlevexAnalytics analytics;

    public MopubFenlevexAdsManager(Context ctx) {
        this.activity = (FenlevexActivity) ctx;
    }

    /**
     * viewId must name a MoPubView in the activity's current layout, or the cast fails. The ad
     * unit is set on the view, but neither this method nor the wrapper constructor asks for an ad;
     * loading starts from showAds or refresh.
     */
    @Override
    public FenlevexAdView setupBanner(int viewId, String adUnitId, View adContainer, String keyword) {
        MoPubView mopubView = (MoPubView) activity.findViewById(viewId);
        mopubView.setAdUnitId(adUnitId);
        return new MopubFenlevexBannerView(mopubView, adContainer, keyword);
    }

    /**
     * Each call builds a new MoPub interstitial. The wrapper constructor does not call load, so
     * the caller must do it.
     */
    @Override
    public FenlevexInterstitial createInterstitial(String adUnitId, String keyword) {
        MopubFenlevexInterstitial mopubFenlevexInterstitial = new MopubFenlevexInterstitial(adUnitId, keyword);
        return mopubFenlevexInterstitial;
    }

    /**
     * Destroys the MoPubView with this ID and ignores a view that is missing or of another type.
     * Only the view is touched, so a banner wrapper's container and its showing flag keep their
     * values.
     */
    public void destroyAd(int viewId) {
        View view = activity.findViewById(viewId);
        if (view instanceof MoPubView) {
            ((MoPubView) view).destroy();
        }
    }

    /**
     * Adapts one MoPubInterstitial. MoPub callbacks fan out to the registered listeners in the
     * order they were added.
     */
    private class MopubFenlevexInterstitial implements MoPubInterstitial.RewardedInterstitialAdListener, FenlevexInterstitial {

        private final MoPubInterstitial interstitial;
        private final List<FenlevexAdsListener> listeners = new LinkedList<>();
        private final String zoneId;
        /**
         * Set by onInterstitialFailed and cleared by load, by a retry and by onInterstitialLoaded,
         * so it records whether the latest attempt failed.
         */
        private boolean interstitialLoadFailed;

        public MopubFenlevexInterstitial(String adUnitId, String keyword) {
            // The zone ID reported to listeners is the ad unit ID.
            this.zoneId = adUnitId;
            this.interstitial = new MoPubInterstitial(activity, adUnitId);
            Map<String, Object> map = new HashMap<>();
            // The keywords entry is stored even when keyword is null or empty; only the
            // setKeywords call below is skipped in those cases.
            map.put("keywords", keyword);
            interstitial.setLocalExtras(map);
            if (keyword != null && !keyword.equals("")) {
                Log.d("Mopub", "sending keyword:[" + keyword + "]");
                interstitial.setKeywords(keyword);
            }
            interstitial.setInterstitialAdListener(this);
            // Analytics is always the first listener, so it receives each event before any
            // listener added later.
            listeners.add(analytics);
        }

        @Override
        public void load() {
            // A new load starts with the failure flag cleared, and onInterstitialFailed sets it
            // again if this attempt fails.
            interstitial.load();
            interstitialLoadFailed = false;
        }

        @Override
        public void reloadIfFailed() {
            // Retries only after a reported failure. Clearing the flag first means repeated calls
            // before the next callback cause at most one forceRefresh.
            if (interstitialLoadFailed) {
                interstitialLoadFailed = false;
                interstitial.forceRefresh();
            }
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {
            for (FenlevexAdsListener listener : listeners) {
                listener.onClick(zoneId, AD_NETWORK_NAME);
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
            for (FenlevexAdsListener listener : listeners) {
                listener.onDismissFullscreen();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode moPubErrorCode) {
            // Listeners never see the MoPub error code, and throttled is always false.
            interstitialLoadFailed = true;
            for (FenlevexAdsListener listener : listeners) {
                listener.onFail(zoneId, false);
            }
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
            interstitialLoadFailed = false;
            for (FenlevexAdsListener listener : listeners) {
                listener.onCache();
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {
            for (FenlevexAdsListener listener : listeners) {
                listener.onShow(zoneId, AD_NETWORK_NAME);
            }
        }

        @Override
        public void addListener(FenlevexAdsListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(FenlevexAdsListener fenlevexAdsListener) {
            listeners.remove(fenlevexAdsListener);
        }

        @Override
        public boolean show() {
            boolean showedSuccessfuly = false;
            // Returns true when show was requested on a ready ad, not once the ad appears;
            // onInterstitialShown reports that. A false result changes no state, so the caller can
            // load and try again.
            if (interstitial.isReady()) {
                interstitial.show();
                showedSuccessfuly = true;
            }
            return showedSuccessfuly;
        }

        @Override
        public void destroy() {
            // Clearing the list also drops analytics, so after destroy the callback loops reach no
            // listener.
            interstitial.destroy();
            listeners.clear();
        }

        @Override
        public boolean isReady() {
            return interstitial != null && interstitial.isReady();
        }

        @Override
        public boolean isRewarded() {
            // setRewarded stores a Boolean. Reading it back through toString and Boolean.valueOf
            // gives true only for text equal to "true" in any case, and false when the key is
            // absent.
            Object value = interstitial.getLocalExtras().get("rewarded");
            return value != null && Boolean.valueOf(value.toString());
        }

        @Override
        public void setRewarded(boolean rewarded) {
            // The flag is kept only in MoPub's local extras; the wrapper holds no field of its own
            // for it.
            interstitial.getLocalExtras().put("rewarded", rewarded);
        }

        @Override
        public void onRewardedInterstitialCompleted(MoPubInterstitial moPubInterstitial, Bundle bundle) {
            // The reward bundle from MoPub is passed on as the server parameters.
            for (FenlevexAdsListener listener : listeners) {
                listener.onRewardCompleted(zoneId, AD_NETWORK_NAME, bundle);
            }
        }
    }


    /**
     * Drives one MoPubView and its optional container; showing records whether a loaded ad is
     * currently shown.
     */
    private class MopubFenlevexBannerView implements MoPubView.BannerAdListener, FenlevexAdView {

        private final MoPubView mopubView;
        /**
         * Not final because destroy sets it to null. Every use checks for null, so callbacks
         * arriving after destroy only touch the MoPubView.
         */
        private View adContainer;
        private boolean showing = false;

        public MopubFenlevexBannerView(MoPubView mopubView, View adContainer, String keyword) {
            this.mopubView = mopubView;
            this.adContainer = adContainer;
            // Banners keep no listener list, so banner events reach analytics only through these
            // callbacks.
            mopubView.setBannerAdListener(this);
            Map<String, Object> map = new HashMap<String, Object>();
            // Unlike interstitials, banners get the keyword only through local extras and never
            // through setKeywords.
            map.put("keywords", keyword);
            mopubView.setLocalExtras(map);
        }

        @Override
        public void onBannerClicked(MoPubView mopubView) {
            // The view's ad unit ID serves as the zone ID for banner events.
            analytics.onClick(mopubView.getAdUnitId(), AD_NETWORK_NAME);
        }

        @Override
        public void onBannerCollapsed(MoPubView mopubView) {
            analytics.onHide();
        }

        /**
         * Analytics counts an expand as a show and a collapse as a hide.
         */
        @Override
        public void onBannerExpanded(MoPubView mopubView) {
            analytics.onShow(mopubView.getAdUnitId(), AD_NETWORK_NAME);
        }

        @Override
        public void onBannerFailed(MoPubView mopubView, MoPubErrorCode moPubErrorCode) {
            // A failed load hides the view and the container and clears showing, so the next
            // showAds asks for a new ad.
            analytics.onFail(mopubView.getAdUnitId(), false);
            mopubView.setVisibility(View.GONE);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            showing = false;
        }

        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            // Analytics counts a load as a cache event. Once showing is set, showAds does nothing
            // until stopShowingAds or a failure clears it.
            analytics.onCache();
            mopubView.setVisibility(View.VISIBLE);
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
            showing = true;
        }

        @Override
        public void refresh() {
            // Forces a new request whatever the value of showing. showing only changes when the
            // load or failure callback arrives.
            mopubView.forceRefresh();
        }

        @Override
        public void stopShowingAds() {
            // Clears showing so the next showAds requests a new ad, and the views become visible
            // again on the next onBannerLoaded.
            mopubView.setVisibility(View.GONE);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            showing = false;
        }

        @Override
        public void showAds() {
            // For example, after onBannerLoaded has set showing, this call does nothing until
            // stopShowingAds runs.
            if (!showing) {
                mopubView.loadAd();
            }
        }

        @Override
        public void destroy() {
            // The view is destroyed first, then the container is hidden and released so later
            // callbacks skip it. showing keeps its value.
            mopubView.destroy();
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            adContainer = null;
        }
    }

}
