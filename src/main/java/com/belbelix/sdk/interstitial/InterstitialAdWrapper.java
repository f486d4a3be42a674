/*
 * Passes showing and the callback accessors straight through to the wrapped ad, while
 * AdSourceWrapper holds the ad together with the InterstitialAdSource it was pooled in.
 */
package com.belbelix.sdk.interstitial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdSourceWrapper;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

// wrapper of InterstitialAd
class InterstitialAdWrapper extends AdSourceWrapper<InterstitialAd> implements InterstitialAd {

    /**
     * The source passed here is the same one the wrapper is then put into by InterstitialAdPool.
     */
    InterstitialAdWrapper(@NonNull InterstitialAd ad, InterstitialAdSource adSource) {
        super(ad, adSource);
    }

    @Override
    public void showAd() {
        ad.showAd();
    }

    @Nullable
    @Override
    public InterstitialAdCallback getCallback() {
        return ad.getCallback();
    }

    @Override
    public void setCallback(@Nullable InterstitialAdCallback callback) {
        ad.setCallback(callback);
    }
}
