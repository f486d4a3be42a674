// Stand-in for Appnext's Ad, the base of its interstitial and full-screen video: nothing loads, so
// isAdLoaded() stays false, showAd() shows nothing and no callback is ever called.
package com.appnext.core;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public abstract class Ad {

    private OnAdLoaded onAdLoaded;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;

    protected Ad(Context context, String placementId) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }

    public void loadAd() {
        // no ad network here: nothing loads
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
        // nothing loaded, nothing to show
    }
}
