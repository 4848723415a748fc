package com.dalnera.data;

import java.io.Serializable;

/**
 * One picture or video of a post, handed to DIS in the "listSources" extra.
 */
public class MediaItem implements Serializable {
    /**
     * Every field must stay serializable, because the whole list travels as an ArrayList intent
     * extra.
     */
    public String url;
    public String fileName;
    public boolean isVideo;
    public String postUrl;

    public MediaItem(String url, String fileName, boolean isVideo, String postUrl) {
        this.url = url;
        this.fileName = fileName;
        this.isVideo = isVideo;
        this.postUrl = postUrl;
    }
}
