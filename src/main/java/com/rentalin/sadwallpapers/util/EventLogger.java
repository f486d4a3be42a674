package com.rentalin.sadwallpapers.util;

import android.content.Context;

/**
 * Ad pacing, kept in the store's "motorads" row: the user's actions add points, and an interstitial
 * is due once they reach the interval; the native ads of the previews take turns.
 */
public class EventLogger {
    private FavoritesStore store;
    /**
     * This stays 0 until setInterval is called, so before that any stored total counts as due.
     */
    private int interval;

    public EventLogger(Context context) {
        store = new FavoritesStore(context);
    }

    public void logEvent(int points) {
        // The total is kept in the store, not in this object, so every EventLogger adds to the
        // same count.
        setPoints(getPoints() + points);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean shouldLoadInterstitial() {
        return getPoints() >= interval;
    }

    public void onInterstitialClosed() {
        setPoints(0);
    }

    public void onVideoClosed() {
        setPoints(0);
    }

    // the previews show a native app-install ad and a native content ad by turns
    public boolean shouldShowAppInstallAd() {
        // The row starts at "0", so the first preview shows the content ad. Any other stored
        // number selects the app-install ad.
        return !"0".equals(store.getPreference("1", "motorads").get("totalpointssocial"));
    }

    public void setNativeAdType(int type) {
        store.setValue("1", "motorads", "totalpointssocial", String.valueOf(type));
    }

    public void setAdCounter(int count) {
        store.setValue("1", "motorads", "totalpointscreate", String.valueOf(count));
    }

    private int getPoints() {
        // The row is created with "0". A value that is not a number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(store.getPreference("1", "motorads").get("totalpoints"));
    }

    private void setPoints(int points) {
        store.setValue("1", "motorads", "totalpoints", String.valueOf(points));
    }
}
