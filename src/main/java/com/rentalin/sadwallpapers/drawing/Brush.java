/*
 * Wraps one drawable resource id in a public field.
 */
package com.rentalin.sadwallpapers.drawing;

public class Brush {
    public int drawableId;

    public Brush(int drawableId) {
        this.drawableId = drawableId;
    }
}
