/*
 * Factory for banners bound to a layout view ID and for interstitials, each built from an ad unit
 * and a keyword.
 */
package com.fenlevex.android.ads;

import android.view.View;

public interface FenlevexAdsManager {

    FenlevexAdView setupBanner(int viewId, String adUnitId, View containerView, String keyword);

    FenlevexInterstitial createInterstitial(String adUnitId, String keyword);
}
