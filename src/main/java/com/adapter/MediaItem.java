/*
 * Holds one grid entry's file path and its selection flag.
 */
package com.adapter;

public class MediaItem {
    /**
     * Starts false; the grid adapters set and read it.
     */
    public boolean selected;
    public String path;

    public MediaItem(String path) {
        this.path = path;
    }
}
