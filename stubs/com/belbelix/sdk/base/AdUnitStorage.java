// Stand-in for Belbelix's AdUnitStorage: one store per ad unit and ad type.
package com.belbelix.sdk.base;

import com.belbelix.sdk.consts.AdType;

import java.util.HashMap;
import java.util.Map;

public class AdUnitStorage {

    private static final Map<String, AdUnitStorage> storages = new HashMap<String, AdUnitStorage>();

    private AdUnitStorage() {
    }

    public static synchronized AdUnitStorage getInstance(String adUnitId, AdType adType) {
        String key = adType + "/" + adUnitId;
        AdUnitStorage storage = storages.get(key);
        if (storage == null) {
            storage = new AdUnitStorage();
            storages.put(key, storage);
        }
        return storage;
    }
}
