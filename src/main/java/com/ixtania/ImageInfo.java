package com.ixtania;

/**
 * Built either from two URLs or from a drawable resource id; the fields not given stay unset.
 */
public class ImageInfo {
    public String imageUrl, thumbUrl;

    public ImageInfo(int resourceId) {
        this.resourceId = resourceId;
    }

    ImageInfo(String thumbUrl, String largeImageUrl) {
        this.imageUrl = largeImageUrl;
        this.thumbUrl = thumbUrl;
    }

    private int resourceId;

    public int getResourceId() {
        return resourceId;
    }
}
