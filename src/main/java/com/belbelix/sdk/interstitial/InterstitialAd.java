/*
 * Public interstitial contract: an Ad with lifecycle callbacks that can be shown and that reports
 * its events to an optional, replaceable callback.
 */
package com.belbelix.sdk.interstitial;

import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.LifecycleCallback;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

public interface InterstitialAd extends Ad, LifecycleCallback {

    void showAd();

    @Nullable
    InterstitialAdCallback getCallback();

    void setCallback(@Nullable InterstitialAdCallback callback);

}
