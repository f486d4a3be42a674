/*
 * Holds one row of a category table as seven strings, in its column order: id, name, image,
 * image_thumb, count, type, extra. FavoritesStore builds these from rows and writes them back the
 * same way.
 */
package com.rentalin.sadwallpapers.models;

public class CategoryItem {
    private String id;
    private String name;
    private String image;
    private String imageThumb;
    private String count;
    private String type;
    private String extra;

    public CategoryItem(String id, String name, String image, String image_thumb, String count, String type, String extra) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = image_thumb;
        this.count = count;
        this.type = type;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return image;
    }

    /**
     * Returns the image_thumb value, which FavoritesStore.addItem writes back into the image_thumb
     * column.
     */
    public String getDescription() {
        return imageThumb;
    }

    /**
     * Returns the count column.
     */
    public String getViewCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }
}
