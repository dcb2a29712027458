/*
 * Callbacks for ad lifecycle events, keyed by zone ID and ad network name where the event concerns
 * one particular ad.
 */
package com.fenlevex.android.ads;

import android.os.Bundle;

public interface FenlevexAdsListener {
    void onShow(String zoneId, String adNetworkName);

    /**
     * Both MoPub wrappers pass false for throttled.
     */
    void onFail(String zoneId, boolean throttled);

    void onClick(String zoneId, String adNetworkName);

    void onPresentFullscreen();

    void onCache();

    void onDismissFullscreen();

    void onHide();

    void onRewardCompleted(String zoneId, String adNetworkName, Bundle serverParameters);
}
