/*
 * Gives an empty implementation of every FenlevexAdsListener callback, so a subclass overrides
 * only the events it cares about. Being abstract, it must be subclassed before it can be
 * registered as a listener.
 */
package com.fenlevex.android.ads;

import android.os.Bundle;

public abstract class FenlevexAdsListenerAdapter implements FenlevexAdsListener {
    @Override
    public void onShow(String zoneId, String adNetworkName) {

    }

    @Override
    public void onFail(String zoneId, boolean throttled) {

    }

    @Override
    public void onClick(String zoneId, String adNetworkName) {

    }

    @Override
    public void onPresentFullscreen() {

    }

    @Override
    public void onCache() {

    }

    @Override
    public void onDismissFullscreen() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onRewardCompleted(String zoneId, String adNetworkName, Bundle serverParameters) {

    }
}
