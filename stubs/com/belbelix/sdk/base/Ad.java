// Stand-in for Belbelix's base Ad interface, the part every Belbelix ad shares.
package com.belbelix.sdk.base;

import android.content.Context;

public interface Ad {

    String getAdUnitId();

    void reloadAd();

    boolean isReady();

    Context getContext();
}
