/*
 * Shows an interstitial from HTML the server already delivered, so there is nothing to fetch:
 * loadAd reports start and success at once, and showAd launches MraidActivity with that HTML.
 * Show, hide and click events arrive through MRAIDBroadcastReceiver and are forwarded to the
 * mediation listener with the impression and click URLs from Callbacks. One invalidated flag gates
 * these listener calls; destruction, an interrupted load, a hide or a direct invalidateAd set it
 * and unregister the receiver.
 */
package com.belbelix.sdk.interstitial.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mraid.MRAIDBroadcastReceiver;
import com.belbelix.sdk.mraid.MraidActivity;
import com.belbelix.sdk.network.parsers.Callbacks;

public class MraidInterstitialAdapter implements InterstitialMediationAdapter,
        MRAIDBroadcastReceiver.Listener {

    private final Activity activity;
    private final InterstitialMediationListener mediationListener;

    /**
     * Set to null once unregistered, so unregistering happens at most once.
     */
    private MRAIDBroadcastReceiver receiver;
    /**
     * Never reset once true; another ad needs a new adapter.
     */
    private boolean invalidated;
    private boolean clicked;

    private final String html;

    @NonNull
    private final Callbacks callbacks;

    /**
     * The empty-HTML check throws before the receiver is created, so a rejected adapter registers
     * nothing.
     */
    public MraidInterstitialAdapter(@NonNull Activity activity,
                                    @NonNull String html,
                                    @NonNull Callbacks callbacks,
                                    @NonNull InterstitialMediationListener mediationListener)
            throws InvalidConfigurationException {

        this.activity = activity;
        if (TextUtils.isEmpty(html)) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        }
        this.html = html;
        this.callbacks = callbacks;
        this.mediationListener = mediationListener;
        this.receiver = new MRAIDBroadcastReceiver(activity, this);
    }

    /**
     * Pause and resume need no handling; only destruction releases the receiver.
     */
    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void loadAd() {
        if (!invalidated) {
            mediationListener.onStartLoad();
            mediationListener.onBannerLoaded();
        }
    }

    /**
     * Invalidating before reporting failure means a late broadcast cannot report a show or close
     * after it; a second call is ignored.
     */
    @Override
    public void interruptLoadAd() {
        if (!invalidated) {
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void invalidateAd() {
        invalidated = true;
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    /**
     * Not gated by invalidated; when the activity is not declared this only logs, so no show or
     * failure event reaches the listener.
     */
    @Override
    public void showAd() {
        try {
            activity.startActivity(MraidActivity.buildIntent(activity, html));
        } catch (ActivityNotFoundException e) {
            Logger.warn("MraidActivity not found. Did you declare MraidActivity in your manifest?");
        }
    }

    @Override
    public void mraidInterstitialShow() {
        if (!invalidated) {
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    /**
     * Invalidates before reporting close, so close fires once and any later show or click
     * broadcast is dropped.
     */
    @Override
    public void mraidInterstitialHide() {
        if (!invalidated) {
            invalidateAd();
            mediationListener.onBannerClose();
        }
    }

    /**
     * The first click is reported with both click and impression URLs; later clicks are ignored.
     */
    @Override
    public void mraidInterstitialClick() {
        if (!invalidated && !clicked) {
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
            // we should invoke onBannerClicked() callback only once
            clicked = true;
        }
    }
}
