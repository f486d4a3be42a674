// Stand-in for Belbelix's BannerAdCallback: what a banner reports to the app.
package com.belbelix.sdk.banner.listeners;

import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.mediation.ResponseStatus;

public interface BannerAdCallback {

    void onAdLoaded(BannerAd bannerAd);

    void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus);

    void onAdOpened(BannerAd bannerAd);

    void onAdClicked(BannerAd bannerAd);

    void onAdClosed(BannerAd bannerAd);
}
