/*
 * Pairs a bitmap with a title and a state string. The bitmap and title can be replaced later; the
 * state is fixed at construction.
 */
package com.rentalin.sadwallpapers.models;

import android.graphics.Bitmap;

public class TitledBitmap {
    private Bitmap bitmap;
    private String title;
    private String swState;

    public TitledBitmap(Bitmap image, String title, String sw_state) {
        this.setBitmap(image);
        this.setTitle(title);
        this.swState = sw_state;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap image) {
        bitmap = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSwState() {
        return swState;
    }

}
