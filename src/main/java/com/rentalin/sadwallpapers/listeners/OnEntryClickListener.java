/*
 * Callback for a click on a DrawableItem entry at a position.
 */
package com.rentalin.sadwallpapers.listeners;

import android.view.View;

import com.rentalin.sadwallpapers.models.DrawableItem;

public interface OnEntryClickListener {
    void onClick(View view, DrawableItem entry, int pos);
}
