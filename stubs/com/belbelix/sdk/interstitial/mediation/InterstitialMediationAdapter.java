// Stand-in for Belbelix's InterstitialMediationAdapter: a mediation adapter that can show its interstitial.
package com.belbelix.sdk.interstitial.mediation;

import com.belbelix.sdk.mediation.MediationAdapter;

public interface InterstitialMediationAdapter extends MediationAdapter {

    void showAd();
}
