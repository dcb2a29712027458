// Stand-in for the MoPub SDK MoPubInterstitial (with the rewarded listener the app uses): an ad is always in stock. Each load
// reports it loaded; show draws nothing, reports it shown, pays a rewarded one (local extra "rewarded") REWARD_COINZ, then
// reports it dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitial {

    /** The coinz that the ad unit pays for a watched rewarded video. */
    public static final int REWARD_COINZ = 50;

    private RewardedInterstitialAdListener listener;
    private boolean ready;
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
                    ready = true;
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public void forceRefresh() {
        load();
    }

    /** From the load's report until the ad is shown or destroyed. */
    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(MoPubInterstitial.this);
                    if (Boolean.TRUE.equals(localExtras.get("rewarded"))) {
                        Bundle reward = new Bundle();
                        reward.putInt("reward", REWARD_COINZ);
                        listener.onRewardedInterstitialCompleted(MoPubInterstitial.this, reward);
                    }
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
