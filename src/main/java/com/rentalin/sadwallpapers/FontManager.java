/*
 * Caches Typeface objects built from the app's font assets, keyed by the name passed in, using the
 * asset manager taken from the context at construction.
 */
package com.rentalin.sadwallpapers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private AssetManager assets;
    private HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public FontManager(Context context) {
        assets = context.getAssets();
    }

    /* Loads assets/fonts/<name>.ttf once and keeps it */
    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        // A name is loaded only while its map entry is null, so the map gains one entry per
        // distinct name.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, "fonts/" + name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
