/*
 * Accepts a cached interstitial only if it was created for the very same Context instance,
 * compared by reference. InterstitialAdPool builds one validator per load with the calling
 * Activity, so an ad tied to another Activity is rejected with a warning.
 */
package com.belbelix.sdk.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;

class InterstitialAdValidator implements AdSourceValidator<InterstitialAd> {

    private final Context context;

    InterstitialAdValidator(@NonNull Context context) {

        this.context = context;
    }

    @Override
    public boolean isValid(@NonNull Ad ad) {
        return validateContext((InterstitialAd) ad);
    }

    public boolean validateContext(@NonNull InterstitialAd ad) {
        boolean ret = false;
        if (ad.getContext() != context) {
            Logger.warn("Ad is already initialized for different context. Possible memory leak may occur.");
        } else {
            ret = true;
        }
        return ret;
    }


}
