// Stand-in for Belbelix's BannerAd interface (the app also implements it as an empty placeholder).
package com.belbelix.sdk.banner;

import android.view.ViewGroup;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.LifecycleCallback;
import com.belbelix.sdk.mediation.BannerSize;

public interface BannerAd extends Ad, LifecycleCallback {

    boolean isAutoRefreshEnabled();

    void setAutoRefreshEnabled(boolean enabled);

    BannerAdCallback getCallback();

    void setCallback(BannerAdCallback callback);

    ViewGroup getContainerView();

    BannerSize getBannerSize();
}
