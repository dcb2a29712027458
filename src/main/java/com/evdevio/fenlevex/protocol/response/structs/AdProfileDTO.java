package com.evdevio.fenlevex.protocol.response.structs;

/**
 * @UserData this DTO represents a group of various ad types that can be shown in the client.
 */
public class AdProfileDTO {

    /**
     * @UserData if true then client should show an interstitial ad
     */
    public boolean i;

    /**
     * @UserData if true then client should show a banner ad
     */
    public boolean b;

    /**
     * @UserData if true then client should show an in-game ad
     */
    public boolean g;

    /**
     * @UserData if true then client should show a quiz ad
     */
    public boolean q;

    /**
     * @UserData if true then client is ready for a reward ad
     */
    public boolean r;

    /**
     * @UserData if true then client can show ad at bootup
     */
    public boolean s;

    /**
     * The no-arg constructor leaves all six flags false, so no ad is shown and the client is not
     * marked ready for a reward ad.
     */
    public AdProfileDTO() {
    }

    /**
     * Arguments map in order to i, b, g, q, r, s; all six are booleans, so swapping two still
     * compiles.
     */
    public AdProfileDTO(boolean showInterstitialAd, boolean showBannerAd, boolean showInGameAd, boolean showQuizAd,
            boolean readyForRewardAd, boolean showBootupAd) {

        super();
        this.i = showInterstitialAd;
        this.b = showBannerAd;
        this.g = showInGameAd;
        this.q = showQuizAd;
        this.r = readyForRewardAd;
        this.s = showBootupAd;
    }
}
