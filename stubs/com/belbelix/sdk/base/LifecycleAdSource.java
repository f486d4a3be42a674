// Stand-in for Belbelix's LifecycleAdSource: the pool of ads by ad unit id behind the ad pools.
package com.belbelix.sdk.base;

import com.belbelix.sdk.base.validators.AdSourceValidator;

import java.util.HashMap;
import java.util.Map;

public class LifecycleAdSource {

    private final Map<String, Ad> ads = new HashMap<String, Ad>();

    // Keeps the ad under its ad unit id and gives back the one it replaces, if any.
    public synchronized Ad put(Ad ad) {
        return ads.put(ad.getAdUnitId(), ad);
    }

    // The ad kept under this id, if the validator accepts it.
    public synchronized Ad get(String adUnitId, AdSourceValidator<?> validator) {
        Ad ad = ads.get(adUnitId);
        return ad != null && validator.isValid(ad) ? ad : null;
    }

    synchronized void remove(Ad ad) {
        if (ads.get(ad.getAdUnitId()) == ad) {
            ads.remove(ad.getAdUnitId());
        }
    }
}
