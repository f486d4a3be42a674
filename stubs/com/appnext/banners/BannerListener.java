// Stand-in for Appnext's BannerListener: the callbacks the app overrides; the stand-ins never call them.
package com.appnext.banners;

import com.appnext.core.AppnextError;

public abstract class BannerListener {

    public void onAdLoaded(String bannerId) {
    }

    public void onError(AppnextError error) {
    }
}
