// Stand-in for Belbelix's MediationAdapter: one network's way of loading an ad.
package com.belbelix.sdk.mediation;

import com.belbelix.sdk.base.LifecycleCallback;

public interface MediationAdapter extends LifecycleCallback {

    void loadAd();

    void interruptLoadAd();

    void invalidateAd();
}
