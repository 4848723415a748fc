/*
 * Describes one row of the story list: a file path, whether the row is an ad, and ad data attached
 * afterwards.
 */
package com.adapter;

import com.ixtania.StoryAdInfo;

public class StoryItem {

    public String path;
    public boolean isAd;
    /**
     * Null until setAdInfo is called; StoryAdapter reads it only for rows with isAd true.
     */
    private StoryAdInfo adInfo;

    public StoryItem(String path, boolean isAd) {
        this.path = path;
        this.isAd = isAd;
    }

    public StoryAdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(StoryAdInfo adInfo){
        this.adInfo = adInfo;
    }

}
