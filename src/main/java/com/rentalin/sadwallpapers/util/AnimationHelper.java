package com.rentalin.sadwallpapers.util;

import android.view.View;

public class AnimationHelper {
    public static final int BOTTOM_UP = 2;

    // position -1 runs the animation at once; the others wait their turn down the list
    public static void animate(View view, int position, int animationType) {
        // Position 0 waits 100 ms and position 4 waits 500 ms. The delay grows with the position
        // and has no upper limit.
        long delay = position == -1 ? 0 : (position + 1) * 100L;
        view.setAlpha(0f);
        if (animationType == BOTTOM_UP) {
            // Only BOTTOM_UP starts a quarter of the screen height lower. Every type fades in from
            // alpha 0 and ends at translationY 0.
            view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels / 4f);
        }
        view.animate().alpha(1f).translationY(0f).setStartDelay(delay).setDuration(400);
    }
}
