// Stand-in for Belbelix's BannerAdPool: gives a banner for the container. There is no ad server here, so the
// banner never loads, stays not ready and never calls its callback (the app's failure handlers, which reload
// other networks, must not be set off: see the Appnext native ad).
package com.belbelix.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.mediation.BannerSize;

public final class BannerAdPool {

    private BannerAdPool() {
    }

    public static BannerAd load(final Activity activity, final String adUnitId, final ViewGroup container,
                                final BannerSize bannerSize, BannerAdCallback callback) {
        BannerAd bannerAd = new BannerAd() {
            private BannerAdCallback callback;
            private boolean autoRefreshEnabled = true;

            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public void reloadAd() {
                // no ad server here: nothing loads
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public boolean isAutoRefreshEnabled() {
                return autoRefreshEnabled;
            }

            @Override
            public void setAutoRefreshEnabled(boolean enabled) {
                autoRefreshEnabled = enabled;
            }

            @Override
            public BannerAdCallback getCallback() {
                return callback;
            }

            @Override
            public void setCallback(BannerAdCallback callback) {
                this.callback = callback;
            }

            @Override
            public ViewGroup getContainerView() {
                return container;
            }

            @Override
            public BannerSize getBannerSize() {
                return bannerSize;
            }

            @Override
            public void onActivityPaused() {
            }

            @Override
            public void onActivityResumed() {
            }

            @Override
            public void onActivityDestroyed() {
                callback = null;
            }
        };
        bannerAd.setCallback(callback);
        bannerAd.reloadAd();
        return bannerAd;
    }
}
