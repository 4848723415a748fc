package com.ixtania;

/**
 * Built either from two URLs or from an index; the fields not given stay unset.
 */
public class ImageInfo {
    public String imageUrl, thumbUrl;

    public ImageInfo(int categoryId) {
        this.index = categoryId;
    }

    ImageInfo(String thumbUrl, String largeImageUrl) {
        this.imageUrl = largeImageUrl;
        this.thumbUrl = thumbUrl;
    }

    private int index;

    public int getIndex() {
        return index;
    }
}
