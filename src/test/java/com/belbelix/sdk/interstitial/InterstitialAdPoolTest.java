/*
 * Robolectric tests of InterstitialAdPool.load, which keys ads on the activity and the ad unit. A
 * second load for the same pair returns the same InterstitialAd carrying the newer callback.
 * Another activity gets an ad of its own. An ad not yet ready starts nothing when shown.
 */
package com.belbelix.sdk.interstitial;

import android.app.Activity;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.ResponseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdPoolTest {

    @Test
    public void keepsOneAdPerActivityAndSetsTheCallback() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdCallback callback = new Callback();
        InterstitialAdCallback otherCallback = new Callback();

        InterstitialAd ad = InterstitialAdPool.load(first, "unit-1", callback);
        // assertSame checks identity, so the ad must hold the very callback object passed in.
        assertSame(callback, ad.getCallback());
        assertSame(first, ad.getContext());

        InterstitialAd again = InterstitialAdPool.load(first, "unit-1", otherCallback);
        assertSame(ad, again);
        assertSame(otherCallback, again.getCallback());

        InterstitialAd forSecond = InterstitialAdPool.load(second, "unit-1", callback);
        assertNotSame(ad, forSecond);
        assertSame(second, forSecond.getContext());
        assertSame(callback, forSecond.getCallback());
    }

    @Test
    public void showingAnAdThatIsNotReadyShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = InterstitialAdPool.load(activity, "unit-2", new Callback());

        assertFalse(ad.isReady());
        ad.showAd();
        // getNextStartedActivity is null when nothing was started, which is how showing nothing is
        // detected.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Does nothing; the tests only compare its instances by identity.
     */
    private static class Callback implements InterstitialAdCallback {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
        }

        @Override
        public void onAdFailed(InterstitialAd interstitialAd, ResponseStatus responseStatus) {
        }

        @Override
        public void onAdOpened(InterstitialAd interstitialAd) {
        }

        @Override
        public void onAdClicked(InterstitialAd interstitialAd) {
        }

        @Override
        public void onAdClosed(InterstitialAd interstitialAd) {
        }
    }
}
