// Stand-in for Amazon Mobile Ads' DefaultAdListener: the callbacks the app overrides; the stand-ins never call them.
package com.amazon.device.ads;

public class DefaultAdListener {

    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    public void onAdDismissed(Ad ad) {
    }
}
