/*
 * Holds a wallpaper's title, preview and image paths, and a favorite flag. Only the title has a
 * getter, and only the favorite flag can be changed.
 */
package com.rentalin.sadwallpapers.models;

public class Wallpaper {
    private boolean favorite;

    /**
     * A new wallpaper always starts unselected.
     */
    private boolean selected = false;

    private String previewPath;
    private String imagePath;

    private String title;

    public Wallpaper(String title, String pathToPreview, String pathToImage, boolean favorite) {
        this.title = title;
        this.previewPath = pathToPreview;
        this.imagePath = pathToImage;
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
