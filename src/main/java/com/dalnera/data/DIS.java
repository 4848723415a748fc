/*
 * Saves media with the system DownloadManager. Each start delivers a "listSources" list of
 * MediaItems. Each item is queued into the public Movies or Pictures directory under the app's
 * folder and gets an ongoing progress notification. The download id is mapped to a DownloadRecord
 * (the file path and the notification id) in the static FS.downloads. FS's receiver looks that
 * record up when a download ends and reaches the live service through currentService. It then
 * calls showCompletedNotification or showErrorNotification, which reuse the notification id so the
 * progress notification is replaced.
 */
package com.dalnera.data;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import photo.video.instaandro.FS;
import photo.video.instaandro.MyDownloadsActivity;
import photo.video.instaandro.R;

/**
 * Downloads the items of the "listSources" extra with DownloadManager into Pictures/Smart InstaSave
 * or Movies/Smart InstaSave. FS's receiver reports the end of each download back here.
 */
public class DIS extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    public static DIS currentService;

    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentService = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra must be present. Without it, items is null and the loop below throws.
        ArrayList<MediaItem> items = (ArrayList<MediaItem>) intent.getSerializableExtra("listSources");
        for (MediaItem item : items) {
            download(item);
        }
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it, so this method only sees intents that carry the list.
        return START_NOT_STICKY;
    }

    private void download(MediaItem item) {
        String folder = item.isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        // The path is built from the same folder and relative name as the destination set below,
        // so the recorded path is where DownloadManager writes the file.
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), "Smart InstaSave/" + item.fileName);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.url));
        request.setTitle(item.fileName);
        request.setDestinationInExternalPublicDir(folder, "Smart InstaSave/" + item.fileName);
        long downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);

        // A value from 0 to 9999. It serves as the notification id and later as the PendingIntent
        // request code for this download.
        int notificationId = new Random().nextInt(10000);
        notificationManager.notify(notificationId, new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.downloading)).setContentText(item.fileName)
                .setSmallIcon(R.drawable.notif_icon).setProgress(0, 0, true).setOngoing(true).build());
        // The record is stored under the id that enqueue returned, which is the id the completion
        // broadcast carries.
        FS.downloads.put(downloadId, new DownloadRecord(file.getAbsolutePath(), notificationId));
    }

    /**
     * Adds the file to the media store and replaces the download's notification with one that
     * opens My Downloads on the file's tab.
     */
    public void showCompletedNotification(String filePath, int notificationId) {
        // Only a ".mp4" suffix counts as video; any other file is treated as an image.
        boolean isVideo = filePath.endsWith(".mp4");
        File file = new File(filePath);
        AppUtils.addToMediaStore(this, file, isVideo ? "video/*" : "image/*");

        Intent intent = new Intent(this, MyDownloadsActivity.class);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("isVideo", isVideo);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK makes the
        // activity start over in its task instead of sitting on an older stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using notificationId as the request code keeps each download's PendingIntent distinct.
        // Without it, FLAG_UPDATE_CURRENT would rewrite the extras of another download's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Same id as the progress notification, so it replaces it. It is not ongoing, so it can be
        // swiped away, and autoCancel removes it on tap.
        notificationManager.notify(notificationId, new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.download_complete)).setContentText(file.getName())
                .setSmallIcon(R.drawable.notif_icon).setContentIntent(pendingIntent).setAutoCancel(true).build());
    }

    public void showErrorNotification(int notificationId) {
        // Also replaces the progress notification, but with no content intent, so tapping it opens
        // nothing.
        notificationManager.notify(notificationId, new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.download_failed))
                .setSmallIcon(R.drawable.warning).setAutoCancel(true).build());
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the completion path no longer calls into a dead
        // service.
        currentService = null;
        super.onDestroy();
    }
}
