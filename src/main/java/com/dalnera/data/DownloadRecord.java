package com.dalnera.data;

/**
 * Where a queued download is saved and which notification shows it.
 */
public class DownloadRecord {
    /**
     * The absolute path DIS built for the request's destination. It is the value side of
     * FS.downloads.
     */
    public String filePath;
    public int notificationId;

    public DownloadRecord(String filePath, int notificationId) {
        this.filePath = filePath;
        this.notificationId = notificationId;
    }
}
