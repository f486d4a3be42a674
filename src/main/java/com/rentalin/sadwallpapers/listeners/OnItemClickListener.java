/*
 * Callback for a click on a Brush at a list position.
 */
package com.rentalin.sadwallpapers.listeners;

import android.view.View;

import com.rentalin.sadwallpapers.drawing.Brush;

public interface OnItemClickListener {
    void onClick(View view, Brush brush, int position);
}
