/*
 * Two static helpers: one tints every icon a menu has with one colour, the other converts dp to
 * whole pixels at the context's display density.
 */
package com.rentalin.sadwallpapers.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;

public class MenuTinter {

    public static void tint(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() gives the icon its own state, so the filter does not spread to other
                // drawables loaded from the same resource; SRC_ATOP keeps the icon's shape.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        // E.g. 24 dp at density 2.0 gives 48 px; Math.round rounds half up.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
