/*
 * Checks, under Robolectric, how EventLogger counts logged points toward an interstitial and
 * switches the native ad type. The first test logs points through new EventLogger instances but
 * reads the result through the first one, so the count has to live in storage that every instance
 * on the same application shares.
 */
package com.rentalin.sadwallpapers.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @Test
    public void interstitialIsDueOncePointsReachTheIntervalAndNotAfterItCloses() {
        EventLogger logger = new EventLogger(RuntimeEnvironment.getApplication());
        logger.setInterval(4);
        assertFalse(logger.shouldLoadInterstitial());

        // Each event goes through a fresh instance. The assertions pass only if the tally is kept
        // outside the instance.
        new EventLogger(RuntimeEnvironment.getApplication()).logEvent(1);
        new EventLogger(RuntimeEnvironment.getApplication()).logEvent(2);
        // 1 + 2 = 3 is still below the interval of 4.
        assertFalse(logger.shouldLoadInterstitial());
        new EventLogger(RuntimeEnvironment.getApplication()).logEvent(1);
        // The third event brings the tally to 1 + 2 + 1 = 4, which equals the interval, so the
        // interstitial is due.
        assertTrue(logger.shouldLoadInterstitial());

        // Closing the interstitial must clear the due state.
        logger.onInterstitialClosed();
        assertFalse(logger.shouldLoadInterstitial());
    }

    @Test
    public void nativeAdsTakeTurns() {
        EventLogger logger = new EventLogger(RuntimeEnvironment.getApplication());
        assertFalse(logger.shouldShowAppInstallAd());
        logger.setNativeAdType(1);
        assertTrue(logger.shouldShowAppInstallAd());
        logger.setNativeAdType(0);
        assertFalse(logger.shouldShowAppInstallAd());
    }
}
