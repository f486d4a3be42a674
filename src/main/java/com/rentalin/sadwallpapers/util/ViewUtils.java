/*
 * Fades views in or out over 300 ms.
 */
package com.rentalin.sadwallpapers.util;

import android.view.View;

public class ViewUtils {
    private static final int DURATION = 300;

    public static void showView(View view) {
        // Alpha goes to 0 before VISIBLE so the view never flashes at full opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public static void hideView(final View view) {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // GONE only once the fade ends, so the view keeps its place while fading.
                view.setVisibility(View.GONE);
            }
        });
    }
}
