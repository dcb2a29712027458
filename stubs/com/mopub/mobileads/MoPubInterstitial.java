// Stand-in for the MoPub SDK MoPubInterstitial (with the rewarded listener the app uses): never loads an ad (each load fails with NO_FILL).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitial {

    private RewardedInterstitialAdListener listener;
    private Map<String, Object> localExtras = new HashMap<String, Object>();

    public interface RewardedInterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);

        void onRewardedInterstitialCompleted(MoPubInterstitial interstitial, Bundle rewardData);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public Map<String, Object> getLocalExtras() {
        return localExtras;
    }

    /** Targeting keywords for an ad request; no request is ever made. */
    public void setKeywords(String keywords) {
    }

    public void setInterstitialAdListener(RewardedInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void forceRefresh() {
        load();
    }

    /** No ad is ever loaded, so none is ready. */
    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
