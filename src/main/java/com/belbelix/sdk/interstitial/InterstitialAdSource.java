/*
 * Ad source for interstitials that accepts only InterstitialAdWrapper instances; each put goes
 * through the synchronized putAd, where any other Ad fails the cast.
 */
package com.belbelix.sdk.interstitial;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.LifecycleAdSource;

class InterstitialAdSource extends LifecycleAdSource {

    @Override
    public Ad put(Ad ad) {
        return putAd((InterstitialAdWrapper) ad);
    }

    public synchronized InterstitialAdWrapper putAd(InterstitialAdWrapper interstitialAdWrapper) {
        return (InterstitialAdWrapper) super.put(interstitialAdWrapper);
    }
}
