/*
 * Holds one image record's fields as strings, set together by the full constructor. Only views can
 * change afterward.
 */
package com.rentalin.sadwallpapers.models;

public class ImageEntry {
    private String id;
    private String cid;
    private String image;
    private String imageThumb;
    private String cname;
    private String views;
    private String swState;

    public ImageEntry(String id, String cid, String image, String image_thumb, String cname, String views, String sw_state) {
        this.id = id;
        this.cid = cid;
        this.image = image;
        this.imageThumb = image_thumb;
        this.cname = cname;
        this.views = views;
        this.swState = sw_state;
    }

    /**
     * Every field but image stays null here, so callers of the other getters must handle null.
     */
    public ImageEntry(String image) {this.image = image;}

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getCname() {
        return cname;
    }

    public String getViews() {
        return views;
    }

    /**
     * Views is kept as a string, so any counting has to parse it first.
     */
    public void setViews(String views) {
        this.views = views;
    }

    public String getSwState() {
        return swState;
    }

}
