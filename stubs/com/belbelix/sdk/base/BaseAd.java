// Stand-in for Belbelix's BaseAd, the base of its ads. A real SDK asks its ad server which network to use and
// builds a mediation adapter from the answer; there is no ad server here, so loadAd() builds nothing, nothing
// loads and isReady() stays false.
package com.belbelix.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.ResponseStatus;

import java.util.List;

public abstract class BaseAd implements Ad, LifecycleCallback {

    public enum AdState { IDLE, LOADED }

    protected final Context context;
    protected final String adUnitId;
    protected final AdUnitStorage adUnitStorage;
    protected MediationAdapter adapter;
    protected AdState adState = AdState.IDLE;

    protected BaseAd(Activity activity, String adUnitId, AdType adType, BannerSize bannerSize,
                     List<String> supportedNetworks, AdUnitStorage adUnitStorage) {
        this.context = activity;
        this.adUnitId = adUnitId;
        this.adUnitStorage = adUnitStorage;
    }

    protected void loadAd() {
        // no ad server here to answer with a mediation command: nothing loads
    }

    @Override
    public boolean isReady() {
        return adState == AdState.LOADED && adapter != null;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @Override
    public void onActivityDestroyed() {
        if (adapter != null) {
            adapter.onActivityDestroyed();
            adapter = null;
        }
        adState = AdState.IDLE;
    }

    protected abstract MediationAdapter buildMediationAdapter(MediationCommand command) throws InvalidConfigurationException;

    protected abstract void notifyOnAdLoaded();

    protected abstract void notifyOnAdFailed(ResponseStatus responseStatus);

    protected abstract void notifyOnAdOpened();

    protected abstract void notifyOnAdClicked();

    protected abstract void notifyOnAdClosed();
}
