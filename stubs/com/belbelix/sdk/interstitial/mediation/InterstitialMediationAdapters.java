// Stand-in for Belbelix's InterstitialMediationAdapters: the outside ad networks an interstitial can mediate.
// None is linked in here.
package com.belbelix.sdk.interstitial.mediation;

import android.app.Activity;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationLogger;

import java.util.Collections;
import java.util.List;

public final class InterstitialMediationAdapters {

    private InterstitialMediationAdapters() {
    }

    public static List<String> getSupportedNetworks() {
        return Collections.emptyList();
    }

    public static InterstitialMediationAdapter createAdapter(String adNetworkId, Activity activity,
                                                             AdRequestData adRequestData,
                                                             InterstitialMediationListener listener,
                                                             MediationLogger logger) throws InvalidConfigurationException {
        throw new InvalidConfigurationException("Ad network not supported: " + adNetworkId);
    }
}
