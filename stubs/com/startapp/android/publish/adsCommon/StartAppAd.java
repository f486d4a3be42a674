// Stand-in for StartApp's StartAppAd: no splash and no ad is ever shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    private static boolean splashDisabled;

    public static void disableSplash() {
        splashDisabled = true;
    }

    public static void showAd(Context context) {
        // no ad network here: nothing to show
    }
}
