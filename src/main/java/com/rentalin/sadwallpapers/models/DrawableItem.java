/*
 * Wraps one drawable resource id, fixed at construction.
 */
package com.rentalin.sadwallpapers.models;

public class DrawableItem {
    int drawableId;

    public DrawableItem(int drawableId) {this.drawableId = drawableId;}

    public int getDrawableId() {return drawableId;}
}
