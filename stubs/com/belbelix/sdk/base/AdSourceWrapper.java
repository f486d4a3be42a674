// Stand-in for Belbelix's AdSourceWrapper: the pooled face of an ad; it drops out of its pool when its
// activity is destroyed.
package com.belbelix.sdk.base;

import android.content.Context;

public abstract class AdSourceWrapper<T extends Ad & LifecycleCallback> implements Ad, LifecycleCallback {

    protected final T ad;
    private final LifecycleAdSource adSource;

    public AdSourceWrapper(T ad, LifecycleAdSource adSource) {
        this.ad = ad;
        this.adSource = adSource;
    }

    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Override
    public void reloadAd() {
        ad.reloadAd();
    }

    @Override
    public boolean isReady() {
        return ad.isReady();
    }

    @Override
    public Context getContext() {
        return ad.getContext();
    }

    @Override
    public void onActivityPaused() {
        ad.onActivityPaused();
    }

    @Override
    public void onActivityResumed() {
        ad.onActivityResumed();
    }

    @Override
    public void onActivityDestroyed() {
        ad.onActivityDestroyed();
        adSource.remove(this);
    }
}
