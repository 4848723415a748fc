package com.ixtania;

import java.util.ArrayList;

/**
 * A promoted app from the app list: its name, icon, store link, texts and pictures.
 */
public class StoryAdInfo {
    public String appName;
    /**
     * The picture the main screen's story strip shows for this app.
     */
    public String imageUrl;
    public String url;
    public String description;
    public String buttonText;
    public ArrayList<ImageInfo> images;

    public StoryAdInfo(String appName, String imageUrl, String url, String description, String buttonText, ArrayList<ImageInfo> images) {
        this.appName = appName;
        this.imageUrl = imageUrl;
        this.url = url;
        this.description = description;
        this.buttonText = buttonText;
        // The list is stored by reference, not copied.
        this.images = images;
    }
}
