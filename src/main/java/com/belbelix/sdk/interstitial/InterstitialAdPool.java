package com.belbelix.sdk.interstitial;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

/**
 * Simple facade to load and control interstitial ads. <br>
 * <ul>
 * <li>Handles ad life cycle.</li>
 * <li>Controls Activity lifecycle.</li>
 * <li>Simple to use API.</li>
 * <li>Export flexible control via public API using {@link InterstitialAd} instance.</li>
 * </ul>
 *
 * <p>Example: </p>
 * <pre>
 * {@code
 *
 * // Example of interstitial.
 *
 * private void loadInterstitial() {
 *     interstitialAd = InterstitialAdPool.load(activity, <interstitialUnitId>, new InterstitialAdCallback() {
 *
 *          {@code @Override}
 *          public void onAdLoaded(InterstitialAd interstitialAd) {
 *              // Ad ready to play!
 *          }
 *
 *          {@code @Override}
 *          public void onAdFailed(InterstitialAd interstitialAd, ResponseStatus responseStatus) {
 *              // Ad loading failed.
 *          }
 *
 *          {@code @Override}
 *          public void onAdClicked(InterstitialAd interstitialAd) {
 *              // Ad clicked.
 *          }
 *
 *          {@code @Override}
 *          public void onAdOpened(InterstitialAd interstitialAd) {
 *              // Interstitial open.
 *          }
 *
 *          {@code @Override}
 *          public void onAdClosed(InterstitialAd interstitialAd) {
 *              // Interstitial close.
 *          }
 *      });
 * }
 *
 * // Call when appropriate to do so.
 * private void showAd() {
 *   if (interstitialAd.isReady()) {
 *     interstitialAd.showAd();
 *   }
 * }
 * }
 * </pre>
 */

public class InterstitialAdPool {

    /**
     * One source for the whole process. Ads are looked up in it by ad unit id.
     */
    private static final InterstitialAdSource adSource = new InterstitialAdSource();

    private InterstitialAdPool() {
        // no instance. Only static methods.
    }

    /**
     * Loads/refresh ad.
     *
     * @param activity the activity where the ad belongs to.
     * @param adUnitId {@link String} the ad unit id.
     */
    @NonNull
    public static InterstitialAd load(@NonNull Activity activity, @NonNull String adUnitId) {
        return load(activity, adUnitId, null);
    }

    /**
     * Loads/refresh ad along with a {@link InterstitialAdCallback}.
     *
     * @param activity the activity where the ad belongs to.
     * @param adUnitId {@link String} the ad unit id.
     * @param callback a {@link InterstitialAdCallback} to be triggered.
     */
    @NonNull
    public static InterstitialAd load(@NonNull Activity activity, @NonNull String adUnitId, InterstitialAdCallback callback) {
        // Every load reloads, even when a cached ad is reused.
        InterstitialAd interstitialAd = getOrCreateAd(activity, adUnitId, callback);
        interstitialAd.reloadAd();
        return interstitialAd;
    }

    private static InterstitialAd getOrCreateAd(Activity activity,
                                                String adUnitId,
                                                InterstitialAdCallback callback) {
        // The validator accepts a cached ad only if it was created for this same Activity
        // instance.
        InterstitialAd interstitialAd = (InterstitialAd) adSource.get(adUnitId,
                new InterstitialAdValidator(activity));
        // No usable cached ad: create one, wrap it and register the wrapper so later loads for
        // this unit can find it.
        if (interstitialAd == null) {
            InterstitialAdImpl interstitialImpl = new InterstitialAdImpl(activity, adUnitId);
            InterstitialAdWrapper interstitialAdWrapper =
                    new InterstitialAdWrapper(interstitialImpl, adSource);
            adSource.putAd(interstitialAdWrapper);
            interstitialAd = interstitialAdWrapper;
        }
        // Always overwritten, so the latest caller's callback wins. The two-argument load passes
        // null and clears any earlier callback.
        interstitialAd.setCallback(callback);
        return interstitialAd;
    }
}
