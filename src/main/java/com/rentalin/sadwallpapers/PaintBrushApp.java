/*
 * Creates one FontManager at process start and exposes it through a static field.
 */
package com.rentalin.sadwallpapers;

import android.app.Application;

public class PaintBrushApp extends Application {

    public static FontManager fontManager;

    @Override
    public void onCreate() {
        super.onCreate();
        fontManager = new FontManager(this);
    }
}
