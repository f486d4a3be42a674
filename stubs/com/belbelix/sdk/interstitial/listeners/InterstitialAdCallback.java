// Stand-in for Belbelix's InterstitialAdCallback: what an interstitial reports to the app.
package com.belbelix.sdk.interstitial.listeners;

import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.mediation.ResponseStatus;

public interface InterstitialAdCallback {

    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailed(InterstitialAd interstitialAd, ResponseStatus responseStatus);

    void onAdOpened(InterstitialAd interstitialAd);

    void onAdClicked(InterstitialAd interstitialAd);

    void onAdClosed(InterstitialAd interstitialAd);
}
