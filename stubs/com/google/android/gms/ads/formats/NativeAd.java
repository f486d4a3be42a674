// Stand-in for Google Mobile Ads' NativeAd and NativeAd.Image: no native ad ever loads, so none is made here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
