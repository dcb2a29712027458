/*
 * Controls one banner ad's loading, refresh, visibility and teardown.
 */
package com.fenlevex.android.ads;

public interface FenlevexAdView {
    void refresh();

    void stopShowingAds();

    void showAds();

    void destroy();
}
