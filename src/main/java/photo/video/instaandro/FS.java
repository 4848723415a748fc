/*
 * Runs as a foreground service that watches the clipboard for post links, fetches each post's
 * page, pulls out the media URLs and hands them to DIS for download. When copied text starts with
 * one of two accepted prefixes, checkClipboard saves it as lastPath and starts a PostFetcher
 * thread. That thread reads the JSON assigned to window._sharedData in a script tag; any failure
 * falls back to fetchPost (an OkHttp POST retried once), then to fetchViaHttpClient, and both of
 * those feed parseHtml. parseHtml falls back in turn to the page's og: meta tags, and
 * showErrorNotification ends the chain. A broadcast receiver stops the service on the stop action
 * and shows completed or error notifications for system downloads listed in the shared static
 * downloads map.
 */
package photo.video.instaandro;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import integrity.prefix.PathBody;
import integrity.prefix.PathHead;
import tamper.suffix.PathTail;

import com.google.firebase.crash.FirebaseCrash;
import com.dalnera.data.AppUtils;
import com.dalnera.data.DIS;
import com.dalnera.data.DownloadRecord;
import com.dalnera.data.MediaItem;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FS extends Service {

    /**
     * Set in onCreate and used again in onDestroy to remove clipListener.
     */
    ClipboardManager clipboard;

    /**
     * Calls checkClipboard(false) on every primary clip change, so copying the same link again
     * fetches it again; only the startup check skips a repeat of lastPath.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            checkClipboard(false);
        }
    };

    SharedPreferences prefs;

    /**
     * One editor serves the whole service; commit() writes synchronously, so lastPath and
     * isEnabled are stored before the next step runs.
     */
    SharedPreferences.Editor editor;

    BroadcastReceiver receiver;

    /**
     * Maps a DownloadManager download id to its record. This class never adds entries: the
     * receiver only reads it and onDestroy empties it. Being static, it outlives any single
     * service instance.
     */
    public static HashMap<Long, DownloadRecord> downloads = new HashMap<>();

    /**
     * Counts OkHttp attempts for the current post and is shared by all fetch paths. Example: the
     * first failure sees 0, sets it to 1 and calls fetchPost again; the second failure sees 1,
     * resets it to 0 and moves to fetchViaHttpClient.
     */
    int retryCount = 0;

    /**
     * The same action string is added to the intent filter and compared in the receiver, so the
     * two stay in step.
     */
    String downloadAction = DownloadManager.ACTION_DOWNLOAD_COMPLETE;

    /**
     * Compiles the pattern on every call and returns capture group 1 of the first match, or an
     * empty string when nothing matches, never null. Callers therefore depend on their length
     * checks to reject a missing tag.
     */
    private static String matchGroup(String content, String pattern) {

        Matcher matcher = Pattern.compile(pattern).matcher(content);

        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Builds a new map on every call with three fixed headers, including a desktop browser
     * User-Agent. Both the Jsoup request in PostFetcher and withHeaders for OkHttp use it.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-IG-Capabilities", "3Q==");
        headers.put("X-IG-Connection-Type", "WIFI");
        headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.81 Safari/537.36");

        return headers;
    }

    /**
     * URLs that are null or shorter than 10 characters are dropped with no notice. Each accepted
     * URL starts DIS with its own one-item list, so a carousel of three children leads to three
     * startService calls.
     */
    private void queueDownload(String url, String fname, boolean isVideo, String postUrl) {
        if (url == null || url.length() < 10) {
            return;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem(url, fname, isVideo, postUrl));
        Intent service = new Intent(getApplicationContext(), DIS.class);
        service.putExtra("listSources", items);
        startService(service);
    }

    /**
     * manual is true only for the startup call. In that case it returns early when the clipboard
     * text equals the stored lastPath, so a link handled before the service restarted is not
     * fetched again. Only the first clip item is read. An exception from getPrimaryClip is
     * reported and treated as an empty clipboard.
     */
    private void checkClipboard(boolean manual) {
        ClipData pd = null;
        try {
            ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            pd = cb.getPrimaryClip();
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("Error in cb.getprimaryclip: " + e));
        }

        if (pd != null) {
            ClipData.Item ci = pd.getItemAt(0);
            if (ci != null && ci.getText() != null) {
                // Appending an empty string turns the CharSequence into a String for the
                // comparisons below.
                String txt = ci.getText() + "";
                if (manual && txt.equals(prefs.getString("lastPath", ""))) {
                    return;
                }
                // lastPath is saved before the fetch starts, so a fetch that later fails still
                // counts as handled at the next startup check.
                if (txt.startsWith("https://www.dalnera.com") || txt.startsWith("https://ig.me/")) {
                    editor.putString("lastPath", txt);
                    editor.commit();
                    // The listener runs on the main thread, where Jsoup's blocking network call is
                    // not allowed, so the fetch runs on its own thread.
                    PostFetcher thread = new PostFetcher(txt);
                    thread.start();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        // The order matters: prefs and editor must exist before checkClipboard(true) runs at the
        // end, and the foreground notification is posted before the receiver that handles its STOP
        // button is registered.
        super.onCreate();

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard watching is only enabled when the files directory contains the expected path
        if (getFilesDir().getAbsolutePath().contains(removeLetterR(PathHead.head + PathBody.body + PathTail.tail))) {
            clipboard.addPrimaryClipChangedListener(clipListener);
        }
        // These default preferences also hold isEnabled, which the stop branch sets to false.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        editor = prefs.edit();

        showForegroundNotification();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "com.marothiatechs.foregroundservice.action.startforeground")) {

                } else if (intent.getAction().equals(
                        "com.marothiatechs.foregroundservice.action.stopforeground")) {
                    // Stopping saves isEnabled as false, tells listeners through the widget update
                    // broadcast, then shuts the service down.
                    editor.putBoolean("isEnabled", false);
                    editor.commit();
                    // broadcastWidget
                    Intent i = new Intent("ACTION_WIDGET_UPDATE_FROM_ACTIVITY");
                    i.putExtra("isEnabled", false);
                    sendBroadcast(i);

                    shutdown();
                } else if (intent.getAction().equals(downloadAction)) {

                    // A missing extra gives 0, which is then looked up in downloads like any other
                    // id.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                    try {
                        // Completion broadcasts for ids not in the map are ignored, so only
                        // downloads recorded there lead to a notification.
                        if (!downloads.containsKey(downloadId)) {
                            return;
                        }
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        // Any exception in this block, including a null cursor or a map emptied by
                        // onDestroy, is swallowed.
                        Cursor cursor = manager.query(query);

                        if (cursor.moveToFirst()) {
                            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // Any status other than successful is reported as an error
                            if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(statusIndex)) {
                                // With no current DIS instance no notification is shown. The map
                                // entry is not removed here in either branch.
                                if (DIS.currentService != null) {
                                    DIS.currentService.showErrorNotification(downloads.get(downloadId).notificationId);
                                }
                            } else {
                                if (DIS.currentService != null) {
                                    DIS.currentService.showCompletedNotification(downloads.get(downloadId).filePath, downloads.get(downloadId).notificationId);
                                }
                            }
                        }
                        // Reached only when the query returns a cursor without throwing.
                        cursor.close();

                    } catch (Exception e) {
                    }
                }
            }
        };

        // The start and stop actions are plain custom strings; the stop string must match the
        // broadcast built in showForegroundNotification for the STOP button to work.
        IntentFilter filter = new IntentFilter("com.marothiatechs.foregroundservice.action.startforeground");
        filter.addAction("com.marothiatechs.foregroundservice.action.stopforeground");
        filter.addAction(downloadAction);
        registerReceiver(receiver, filter);

        Toast.makeText(FS.this, getString(R.string.service_start), Toast.LENGTH_SHORT)
                .show();

        // Runs last so a link copied while the service was off is picked up once, with the
        // lastPath check applied.
        checkClipboard(true);
    }

    /**
     * Only lowercase 'r' is removed and uppercase 'R' stays; for example "error" becomes "eo".
     */
    public String removeLetterR(String source) {
        return source.replace("r", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again. The intent, which may then be null, is never read.
        return START_STICKY;
    }

    /**
     * Second way to fetch a post: a POST to the post URL with two form fields. signed_body holds
     * the value AppUtils.hmacSha256Hex returns for an empty string and a fixed hex string, so it
     * is the same on every call.
     */
    private void fetchPost(final String url) {
        // Uses the app-wide OkHttp client instead of making one per request.
        OkHttpClient client = MyApplication.getInstance().getHttpClient();

        FormBody.Builder reqBody = new FormBody.Builder()
                .add("ig_sig_key_version", "4")
                .add("signed_body", AppUtils.hmacSha256Hex("", "19054fe6bacb4e68bb243d12a6879941be86aeb672b0a7f79f1db8573957035d"));

        Request request = new Request.Builder()
                .url(url)
                .post(reqBody.build())
                .build();

        // withHeaders replaces the request's headers with the set from getHeaders.
        request = withHeaders(request);

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
        // thread.
        client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure gets one more OkHttp attempt, then goes to
                    // fetchViaHttpClient with the counter reset.
                    if (retryCount < 1) {
                        retryCount++;
                        fetchPost(url);
                    } else {
                        retryCount = 0;
                        fetchViaHttpClient(url);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    int statusCode = response.code();

                    // Any 2xx or 3xx code counts as success; string() reads the whole body and
                    // closes the response.
                    if (statusCode >= 200 && statusCode < 400) {

                        String body = response.body().string();

                        // parseHtml therefore runs on the OkHttp thread, and any queueDownload
                        // calls start DIS from there.
                        parseHtml(body, url);

                    } else {
                        response.close();
                        // A 404 ends the chain with a Toast: no retry, no fallback, and retryCount
                        // is left as it is.
                        if (statusCode == 404) {
                            // This callback runs on OkHttp's thread, which has no Looper, so the
                            // Toast is shown from the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    Toast.makeText(FS.this, "Post does not exists or removed.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {

                            // Other error codes follow the same one-retry-then-fallback rule as
                            // onFailure.
                            if (retryCount < 1) {
                                retryCount++;
                                fetchPost(url);
                            } else {
                                retryCount = 0;
                                fetchViaHttpClient(url);
                            }
                        }
                    }
                }
            });
    }

    /**
     * Reads the page the same way as PostFetcher.run, but every failure goes to parseOpenGraph
     * instead of fetching again. That makes this the last step that reads the JSON.
     */
    private void parseHtml(String body, String postUrl) {
        Document document = Jsoup.parse(body);
        Elements javaScripts;
        try {
            javaScripts = document.select("script[type=text/javascript]");
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("parseHtmlTOJsoup: document.select" + e));
            parseOpenGraph(body, postUrl);
            return;
        }
        if (javaScripts != null) {
            String mainJString = null;

            // When more than one script matches, the last one wins. The replace calls strip only
            // the exact prefix and suffix forms; any other markup left behind makes the JSONObject
            // constructor throw, which the next block catches and sends to parseOpenGraph.
            for (int i = 0; i < javaScripts.size(); i++) {
                String lString = javaScripts.get(i) + "";
                if (lString.contains("window._sharedData =")) {
                    mainJString = ((javaScripts.get(i)) + "").replace("<script type=\"text/javascript\">window._sharedData = ", "").replace(";</script>", "");
                }
            }

            if (mainJString != null) {
                JSONArray edges = null;

                JSONObject mediaObj = null;
                String owner = null;
                String shortcode = null;
                String imagePath = null;

                boolean isVideo = false;

                try {
                    // Follows entry_data, then PostPage[0], then graphql, then shortcode_media.
                    // Each nested value is read as a string and parsed again.
                    JSONObject mainJsonObject = new JSONObject(mainJString);
                    JSONObject entry_data = new JSONObject(mainJsonObject.getString("entry_data"));
                    JSONArray postPages = new JSONArray(entry_data.getString("PostPage"));
                    JSONObject postPage = postPages.getJSONObject(0);
                    JSONObject graphql = new JSONObject(postPage.getString("graphql"));
                    if (!graphql.has("shortcode_media")) {
                        parseOpenGraph(body, postUrl);
                        return;
                    }
                    mediaObj = new JSONObject(graphql.getString("shortcode_media"));
                } catch (Exception e) {
                    FirebaseCrash.report(new Exception("parseHtmlTOJsoup: Exception e" + e));
                    parseOpenGraph(body, postUrl);
                    return;
                }

                // The top-level media is resolved first and serves as the single item when there
                // are no children. For a video, video_url replaces display_url.
                try {
                    JSONObject ownerObj = new JSONObject(mediaObj.getString("owner"));
                    owner = ownerObj.getString("username");
                    shortcode = mediaObj.getString("shortcode");

                    imagePath = mediaObj.getString("display_url");
                    isVideo = mediaObj.getBoolean("is_video");
                    if (isVideo) {
                        imagePath = mediaObj.getString("video_url");
                    }
                } catch (Exception e) {
                    FirebaseCrash.report(new Exception("parseHtmlTOJsoup: Exception e" + e));
                    parseOpenGraph(body, postUrl);
                    return;
                }

                try {

                    // For a carousel, each child is queued with a 1-based index. Example: owner
                    // "a", shortcode "XYZ", second child a video gives "a_2___XYZ___.mp4"; a
                    // single image gives "a___XYZ___.jpg".
                    if (mediaObj.has("edge_sidecar_to_children")) {

                        JSONObject children = new JSONObject(mediaObj.getString("edge_sidecar_to_children"));
                        edges = new JSONArray(children.getString("edges"));

                        for (int k = 0; k < edges.length(); k++) {
                            JSONObject edge = edges.getJSONObject(k);
                            JSONObject node = new JSONObject(edge.getString("node"));

                            imagePath = node.getString("display_url");
                            isVideo = node.getBoolean("is_video");
                            if (isVideo) {
                                imagePath = node.getString("video_url");
                            }

                            queueDownload(imagePath, owner + "_" + (k + 1) + "___" + shortcode + "___" + (isVideo ? ".mp4" : ".jpg"), isVideo, postUrl);
                        }

                    } else {
                        queueDownload(imagePath, owner + "___" + shortcode + "___" + (isVideo ? ".mp4" : ".jpg"), isVideo, postUrl);
                    }
                } catch (Exception e) {
                    // On failure, queue the last resolved media as a single item
                    queueDownload(imagePath, owner + "___" + shortcode + "___" + (isVideo ? ".mp4" : ".jpg"), isVideo, postUrl);
                }
            } else {
                // No script held the window._sharedData assignment.
                FirebaseCrash.report(new Exception("parseHtmlTOJsoup: mainJsonObject == null"));
                parseOpenGraph(body, postUrl);
            }
        } else {
            // If select returned null, the meta tags are the only source left.
            parseOpenGraph(body, postUrl);
        }
    }

    @Override
    public void onDestroy() {

        // Does not unregister the receiver; on the stop path that already happened in shutdown.
        super.onDestroy();

        try {
            // Listener removal and clearing downloads share one try block. The map is emptied,
            // not dropped, because DIS records the downloads of a later service instance in it.
            clipboard.removePrimaryClipChangedListener(clipListener);
            if (downloads != null) {
                downloads.clear();
            }
        } catch (Exception e) {
        }

        Toast.makeText(FS.this, "Smart InstaSave service stopped", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unregisters the receiver first so no more broadcasts reach this instance, then removes the
     * ongoing notification and stops the service, which leads to onDestroy.
     */
    private void shutdown() {
        unregisterReceiver(receiver);

        stopForeground(true);

        stopSelf();
    }

    /**
     * Tapping the notification opens SplashActivity in a fresh task, and its STOP button sends the
     * stopforeground broadcast that the receiver handles. Both PendingIntents use request code 0,
     * but one is for an activity and one for a broadcast, so they stay separate.
     */
    private void showForegroundNotification() {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction("com.marothiatechs.foregroundservice.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.marothiatechs.foregroundservice.action.stopforeground"), 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        Notification notification = new NotificationCompat.Builder(this).
                setContentTitle("Smart InstaSave is on").setTicker("Smart InstaSave service on")
                .setContentText(getString(R.string.notif_desc)).setSmallIcon(R.drawable.notif_icon)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent).setOngoing(true)
                .addAction(R.drawable.stop, "STOP",
                        pendingPrevIntent).build();
        // Notification id 101 is fixed, so each call replaces the same ongoing notification.
        startForeground(101,
                notification);

    }

    /**
     * Last network attempt. It builds a new Apache HttpClient on every call, using HTTP/1.1, UTF-8
     * content and schemes on ports 80 and 443, and runs one POST off the main thread.
     */
    private void fetchViaHttpClient(final String url) {

        try {

            // If this constructor throws one of the checked key or SSL exceptions, control goes to
            // the catch at the end, which shows the error notification.
            SSLSocketFactory sslSocketFactory = new SSLSocketFactory((KeyStore) null);
            /* This allows us to use "*" Wildcard in hostname of a certificate */
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            /* Create and initialize HTTP Parameters */
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            /* Create and initialize scheme registry */
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            /* Create an HTTP client with the ThreadSafeClientConnManager */
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            final DefaultHttpClient client = new DefaultHttpClient(cm, params);

            // The thread-pool executor runs the task at once instead of waiting behind other
            // AsyncTasks on the serial executor. onPostExecute then runs on the main thread.
            new AsyncTask<Void, String, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    HttpPost httpPost = new HttpPost(url);
                    try {
                        HttpResponse response = client.execute(httpPost);
                        int statusCode = response.getStatusLine().getStatusCode();

                        // Only exactly 200 is accepted here. A 404 returns a fixed message for a
                        // Toast; other codes and IO errors show the error notification and return
                        // null.
                        if (statusCode == 200) {
                            return EntityUtils.toString(response.getEntity());
                        } else {
                            if (statusCode == 404) {
                                showErrorNotification(url);
                                return "The page does not exists or removed.";
                            } else {
                                showErrorNotification(url);
                            }
                        }
                    } catch (IOException e) {
                        showErrorNotification(url);
                    } finally {
                        // Shuts down the connection manager after this single request, since each
                        // call has its own client.
                        client.getConnectionManager().shutdown();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (result == null) {
                        return;
                    }
                    // A result starting with "The" is taken to be the 404 message and shown as a
                    // Toast; any other result is parsed as the page.
                    if (result.startsWith("The")) {
                        try {
                            Toast.makeText(FS.this, result, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    } else {
                        // Here parseHtml runs on the main thread.
                        parseHtml(result, url);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException | KeyManagementException e) {
            // Key or SSL setup failed, so no request was sent.
            showErrorNotification(url);
        }
    }

    private void parseOpenGraph(String body, String postUrl) {
        try {
            String vidSrc = matchGroup(body, "property=\"og:video\" content=\"([^\"]+)\"");
            if (vidSrc != null && vidSrc.length() > 10) {

                String realUrl = matchGroup(body, "property=\"og:url\" content=\"([^\"]+)\"");

                String fileName = new File(realUrl).getName();

                queueDownload(vidSrc, "___" + fileName + "___.mp4", true, postUrl);
            } else {
                String src = matchGroup(body, "property=\"og:image\" content=\"([^\"]+)\"");

                //url of the post.
                String realUrl = matchGroup(body, "property=\"og:url\" content=\"([^\"]+)\"");

                String fileName = new File(realUrl).getName();

                // Like the video check, this length test is what rejects a missing tag, because
                // matchGroup returns an empty string.
                if (src != null && src.length() > 10) {
                    queueDownload(src, "___" + fileName + "___.jpg", false, postUrl);
                } else {

                    showErrorNotification(postUrl);//not found
                }
            }
        } catch (Exception e) {
            // Any other failure here also ends in the error notification.
            showErrorNotification(postUrl);
        }
    }

    /**
     * Posts a notification that opens IFrameActivity with the post URL. Setting the action to the
     * current time makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not replace the
     * url extra of an earlier error. The random id from 0 to 9999 usually keeps errors as separate
     * notifications. Any exception is swallowed.
     */
    private void showErrorNotification(String url) {
        try {
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());

            mBuilder.setContentTitle(getString(R.string.find_post_error));
            Intent intentIFrame = new Intent(this, IFrameActivity.class);
            intentIFrame.putExtra("url", url);
            intentIFrame.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent iFrameIntent = PendingIntent.getActivity(this, 0, intentIFrame, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(iFrameIntent);

            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(R.drawable.warning);
            mBuilder.setContentText(getString(R.string.browser_download));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_error_large));

            // Builds the notification and issues it.
            int notificationId = new Random().nextInt(10000);
            mNotifyMgr.notify(notificationId, mBuilder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Headers.of builds the whole header set, so any headers already on the request are dropped.
     */
    public Request withHeaders(Request request) {
        return request.newBuilder().headers(Headers.of(getHeaders())).build();
    }

    /**
     * First attempt at a post, run on its own thread. Every failure resets retryCount to 0 and
     * calls fetchPost, so this path fetches again instead of falling back to the meta tags.
     */
    class PostFetcher extends Thread {

        String postUrl;

        PostFetcher(String postUrl) {
            this.postUrl = postUrl;
        }

        @Override
        public void run() {

            Document document;
            try {
                // A GET that follows redirects, accepts any content type and gives up after 10
                // seconds; a timeout arrives as an IOException.
                document = Jsoup.connect(postUrl).ignoreContentType(true).followRedirects(true).headers(getHeaders()).timeout(10000).get();
            } catch (IOException e) {

                retryCount = 0;
                fetchPost(postUrl);

                return;
            }
            Elements javaScripts;
            try {
                javaScripts = document.select("script[type=text/javascript]");
            } catch (Exception e) {
                retryCount = 0;
                fetchPost(postUrl);
                return;
            }
            if (javaScripts != null) {
                String mainJString = null;

                for (int i = 0; i < javaScripts.size(); i++) {
                    String lString = javaScripts.get(i) + "";
                    if (lString.contains("window._sharedData =")) {
                        mainJString = ((javaScripts.get(i)) + "").replace("<script type=\"text/javascript\">window._sharedData = ", "").replace(";</script>", "");
                    }
                }

                if (mainJString != null) {
                    JSONArray edges = null;
                    JSONObject mainJsonObject = null;
                    JSONObject mediaObj = null;
                    String owner = null;
                    String shortcode = null;
                    String imagePath = null;

                    boolean isVideo = false;

                    try {
                        mainJsonObject = new JSONObject(mainJString);
                        JSONObject entry_data = new JSONObject(mainJsonObject.getString("entry_data"));
                        JSONArray postPages = new JSONArray(entry_data.getString("PostPage"));
                        JSONObject postPage = postPages.getJSONObject(0);
                        JSONObject graphql = new JSONObject(postPage.getString("graphql"));
                        if (!graphql.has("shortcode_media")) {
                            retryCount = 0;
                            fetchPost(postUrl);
                            return;
                        }
                        mediaObj = new JSONObject(graphql.getString("shortcode_media"));
                    } catch (Exception e) {

                        retryCount = 0;
                        fetchPost(postUrl);
                        return;
                    }

                    try {
                        JSONObject ownerObj = new JSONObject(mediaObj.getString("owner"));
                        owner = ownerObj.getString("username");
                        shortcode = mediaObj.getString("shortcode");

                        imagePath = mediaObj.getString("display_url");
                        isVideo = mediaObj.getBoolean("is_video");
                        if (isVideo) {
                            imagePath = mediaObj.getString("video_url");
                        }
                    } catch (Exception e) {
                        // Retry via the other request, which queues the post itself
                        retryCount = 0;
                        fetchPost(postUrl);
                        return;
                    }

                    try {

                        // The null check always passes here, because mediaObj was set by the time
                        // the earlier blocks returned normally.
                        if (mediaObj != null && mediaObj.has("edge_sidecar_to_children")) {

                            JSONObject children = new JSONObject(mediaObj.getString("edge_sidecar_to_children"));
                            edges = new JSONArray(children.getString("edges"));

                            for (int k = 0; k < edges.length(); k++) {
                                JSONObject edge = edges.getJSONObject(k);
                                JSONObject node = new JSONObject(edge.getString("node"));

                                imagePath = node.getString("display_url");
                                isVideo = node.getBoolean("is_video");
                                if (isVideo) {
                                    imagePath = node.getString("video_url");
                                }

                                // Names follow the same rule as in parseHtml: owner, a 1-based
                                // child index, then shortcode and the extension.
                                queueDownload(imagePath, owner + "_" + (k + 1) + "___" + shortcode + "___" + (isVideo ? ".mp4" : ".jpg"), isVideo, postUrl);
                            }

                        } else {
                            queueDownload(imagePath, owner + "___" + shortcode + "___" + (isVideo ? ".mp4" : ".jpg"), isVideo, postUrl);
                        }
                    } catch (Exception e) {
                        // On failure, queue the last resolved media as a single item
                        queueDownload(imagePath, owner + "___" + shortcode + "___" + (isVideo ? ".mp4" : ".jpg"), isVideo, postUrl);
                    }
                } else {
                    // No window._sharedData script was found, so the post is fetched again through
                    // fetchPost.
                    retryCount = 0;
                    fetchPost(postUrl);
                }
            }
        }
    }

}
