// Stand-in for Appnext's FullScreenVideo ad (see core.Ad: nothing loads).
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;

public class FullScreenVideo extends Ad {

    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId);
    }
}
