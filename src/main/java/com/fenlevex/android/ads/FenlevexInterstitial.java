package com.fenlevex.android.ads;

/**
 * Expected order: addListener, load, then show once isReady. show returns false instead of waiting
 * when no ad is loaded.
 */
public interface FenlevexInterstitial {
    /**
     * Load ad
     */
    void load();

    /**
     * Reload ad if it failed previously
     */
    void reloadIfFailed();

    /**
     * Add listener
     *
     * @param fenlevexAdsListener
     */
    void addListener(FenlevexAdsListener fenlevexAdsListener);

    /**
     * Show
     *
     * @return true if showing worked
     */
    boolean show();

    /**
     * Destroy
     */
    void destroy();

    /**
     * Is ready
     */
    boolean isReady();

    /**
     * Whether this interstitial is marked as rewarded
     */
    boolean isRewarded();

    /**
     * Marks this interstitial as rewarded
     */
    void setRewarded(boolean rewarded);

    /**
     * Remove listener
     *
     * @param listener
     */
    void removeListener(FenlevexAdsListener listener);
}
