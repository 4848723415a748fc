/*
 * Robolectric tests of DIS and of FS's completion receiver, using shadows of DownloadManager,
 * NotificationManager and the content resolver. The first test starts DIS with a picture and a
 * video. It checks one request and one record per item, matching destinations and URLs, and a
 * "downloading" notification for each. The second marks the video successful and the image failed
 * and broadcasts both completions. It checks that the video gets a completed notification opening
 * My Downloads plus one media-store insert, and the image a failed notification with no action.
 */
package com.dalnera.data;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

import photo.video.instaandro.FS;
import photo.video.instaandro.MyDownloadsActivity;
import photo.video.instaandro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DIS saves each item with DownloadManager and shows its progress; FS's receiver reports the end
 * of each download back to DIS's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Used only as each item's postUrl.
     */
    private static final String POST = "https://www.dalnera.com/p/ABC/";

    private Application app;
    private NotificationManager nm;
    private ShadowDownloadManager dm;

    @Before
    public void setUp() throws Exception {
        // FS.downloads and DIS.currentService are static and outlive a test, so both are reset
        // before each one.
        FS.downloads = new HashMap<>();
        DIS.currentService = null;
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lets the tests read queued requests and set their status.
        dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void itemsAreEnqueuedIntoPicturesAndMovies() {
        startDownloads();

        assertEquals(2, dm.getRequestCount());
        assertEquals(2, FS.downloads.size());
        Map<String, String> urlByPath = new HashMap<>();
        for (Map.Entry<Long, DownloadRecord> e : FS.downloads.entrySet()) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(e.getKey()));
            assertEquals(request.getDestination().getPath(), e.getValue().filePath);
            // The regex drops everything before the "<dir>/<folder>/" pair. For example,
            // ".../Pictures/<folder>/alice___ABC___.jpg" becomes
            // "Pictures/<folder>/alice___ABC___.jpg", so the keys do not depend on the storage
            // root.
            urlByPath.put(e.getValue().filePath.replaceFirst(".*/(\\w+/Smart InstaSave/)", "$1"),
                    request.getUri().toString());
            Notification n = shadowOf(nm).getNotification(e.getValue().notificationId);
            assertEquals(app.getString(R.string.downloading), shadowOf(n).getContentTitle());
        }
        assertEquals("https://cdn.test/a.jpg", urlByPath.get("Pictures/Smart InstaSave/alice___ABC___.jpg"));
        assertEquals("https://cdn.test/b.mp4", urlByPath.get("Movies/Smart InstaSave/alice___ABC___.mp4"));
    }

    @Test
    public void completionBroadcastUpdatesTheDownloadNotification() {
        startDownloads();
        // FS must be created so its receiver is registered to hear ACTION_DOWNLOAD_COMPLETE.
        Robolectric.buildService(FS.class).create();
        long video = idOf(".mp4");
        long image = idOf(".jpg");
        // The status set here decides whether the receiver shows the completed or the failed
        // notification.
        shadowOf(dm.getRequest(video)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(dm.getRequest(image)).setStatus(DownloadManager.STATUS_FAILED);

        complete(video);
        complete(image);

        // The record is still in FS.downloads after completion, so its notification id can be
        // looked up.
        Notification done = shadowOf(nm).getNotification(FS.downloads.get(video).notificationId);
        assertEquals(app.getString(R.string.download_complete), shadowOf(done).getContentTitle());
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(MyDownloadsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromNotification", false));
        assertTrue(open.getBooleanExtra("isVideo", false));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // Only one insert: the failed image is not added to the media store.
        assertEquals(1, inserts.size());
        ContentValues scanned = inserts.get(0).getContentValues();
        assertEquals(FS.downloads.get(video).filePath, scanned.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("video/mp4", scanned.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // in seconds, as the media store reads it
        assertEquals(System.currentTimeMillis() / 1000, scanned.getAsLong(MediaStore.MediaColumns.DATE_ADDED), 60);

        Notification failed = shadowOf(nm).getNotification(FS.downloads.get(image).notificationId);
        assertEquals(app.getString(R.string.download_failed), shadowOf(failed).getContentTitle());
        // A failed download's notification opens nothing.
        assertNull(failed.contentIntent);
    }

    private void startDownloads() {
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem("https://cdn.test/a.jpg", "alice___ABC___.jpg", false, POST));
        items.add(new MediaItem("https://cdn.test/b.mp4", "alice___ABC___.mp4", true, POST));
        // Starts DIS with flags 0 and startId 1, which runs onStartCommand and queues both items.
        Robolectric.buildService(DIS.class, new Intent(app, DIS.class).putExtra("listSources", items))
                .create().startCommand(0, 1);
    }

    private long idOf(String suffix) {
        for (Map.Entry<Long, DownloadRecord> e : FS.downloads.entrySet()) {
            if (e.getValue().filePath.endsWith(suffix)) {
                return e.getKey();
            }
        }
        // Fails the test when no record's path ends with the suffix.
        throw new AssertionError("no download of " + suffix);
    }

    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Running the main looper delivers the broadcast to FS's receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
