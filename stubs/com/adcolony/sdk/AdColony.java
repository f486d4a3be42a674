// Stand-in for AdColony's AdColony entry point: no ad is ever filled, and the listener is never called.
package com.adcolony.sdk;

public final class AdColony {

    private AdColony() {
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return false; // no ad network here: nothing loads
    }
}
