// Stand-in for StartApp's StartAppSDK: keeps the app id; there is no StartApp server here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    private static String appId;

    private StartAppSDK() {
    }

    public static void init(Context context, String id, boolean returnAds) {
        // returnAds is ignored; in StartApp it switches return ads.
        appId = id;
    }
}
