package com.rentalin.sadwallpapers.util;

import android.content.Context;

import java.util.HashMap;

/**
 * Whether a list (a category table, or a category's items) was loaded from the network since the app
 * started: 0 sends the next load to the network, 1 lets it read the offline cache.
 */
public class LoadStateStore {
    /**
     * Static, so states outlast any one store and the context is never used. They last while the
     * process does, and a new process starts every list at 0.
     */
    private static final HashMap<String, Integer> states = new HashMap<>();

    public LoadStateStore(Context context) {
    }

    public Integer getState(String key, String categoryId) {
        // Example: getState("cat_gifs", "22") reads "cat_gifs/22". The one-argument forms read
        // "cat_gifs/".
        Integer state = states.get(key + "/" + categoryId);
        // A key never marked counts as 0, so the first load goes to the network.
        return state == null ? 0 : state;
    }

    public Integer getState(String key) {
        return getState(key, "");
    }

    public void markLoaded(String key, String categoryId) {
        states.put(key + "/" + categoryId, 1);
    }

    public void markLoaded(String key) {
        markLoaded(key, "");
    }

    public void markNotLoaded(String key, String categoryId) {
        states.put(key + "/" + categoryId, 0);
    }

    public void markNotLoaded(String key) {
        markNotLoaded(key, "");
    }
}
