// Stand-in for Amazon Mobile Ads' InterstitialAd: nothing loads, so isReady() stays false, showAd() shows
// nothing and the listener is never called.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd {

    private DefaultAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        return false; // no ad network here: nothing loads
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false; // nothing loaded, nothing to show
    }
}
