/*
 * Callback for a click on a name at a position.
 */
package com.rentalin.sadwallpapers.listeners;

import android.view.View;

public interface OnNameClickListener {
    void onClick(View view, String name, int position);
}
