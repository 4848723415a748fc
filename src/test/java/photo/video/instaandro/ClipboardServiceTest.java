/*
 * Robolectric tests of FS, the clipboard service. MockWebServer answers every request because an
 * interceptor on MyApplication's OkHttpClient sends each one to the server, keeping only the path.
 * Each test sets a clip and creates FS, then waits for a DIS start, a notification or a toast. The
 * cases are a single post, a carousel, the og: fallback, a page without media, a 404, links that
 * are ignored, a clip change while running, and the STOP action. Each DIS start is checked to
 * carry exactly one MediaItem.
 */
package photo.video.instaandro;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalnera.data.AppUtils;
import com.dalnera.data.DIS;
import com.dalnera.data.MediaItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * FS takes a copied post link, fetches the post page and starts DIS for each media item;
 * its notification's STOP button turns the service off.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {

    /**
     * The clip text of most tests, and the expected postUrl and lastPath.
     */
    private static final String LINK = "https://www.dalnera.com/p/ABC/";
    /**
     * The page JSON of a single picture: owner username, shortcode, display URL and is_video
     * false.
     */
    private static final String MEDIA = "\"owner\":{\"username\":\"alice\"},\"shortcode\":\"ABC\","
            + "\"display_url\":\"https://cdn.test/a.jpg\",\"is_video\":false";

    private Application app;
    private ClipboardManager clipboard;
    private SharedPreferences prefs;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Statics are reset so no records or service handle carry over from another test.
        FS.downloads = new HashMap<>();
        DIS.currentService = null;
        app = RuntimeEnvironment.getApplication();
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = new MockWebServer();
        server.start();
        // Only the encoded path is kept, so the post link is fetched from the server as "/p/ABC/".
        MyApplication.getInstance().httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(server.url(request.url().encodedPath())).build());
        }).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void copiedLinkStartsDownloadOfThePostImage() throws Exception {
        serve(MEDIA);
        startWithClip(LINK);

        MediaItem item = awaitDownload();
        assertEquals("https://cdn.test/a.jpg", item.url);
        // The name is username, "___", shortcode, "___" and the extension: alice and ABC give
        // alice___ABC___.jpg.
        assertEquals("alice___ABC___.jpg", item.fileName);
        assertFalse(item.isVideo);
        assertEquals(LINK, item.postUrl);
        // FS stores the fetched link as lastPath.
        assertEquals(LINK, prefs.getString("lastPath", null));

        RecordedRequest request = server.takeRequest();
        // The fetch is a POST whose form body carries a signed_body computed with
        // AppUtils.hmacSha256Hex over an empty string.
        assertEquals("POST", request.getMethod());
        assertEquals("/p/ABC/", request.getPath());
        assertEquals("ig_sig_key_version=4&signed_body=" + AppUtils.hmacSha256Hex("",
                "19054fe6bacb4e68bb243d12a6879941be86aeb672b0a7f79f1db8573957035d"), request.getBody().readUtf8());
    }

    @Test
    public void carouselStartsOneNumberedDownloadPerChild() throws Exception {
        // A carousel with two children. The second is a video, so its video_url is used instead of
        // display_url.
        serve(MEDIA + ",\"edge_sidecar_to_children\":{\"edges\":["
                + "{\"node\":{\"display_url\":\"https://cdn.test/a1.jpg\",\"is_video\":false}},"
                + "{\"node\":{\"display_url\":\"https://cdn.test/b.jpg\",\"is_video\":true,"
                + "\"video_url\":\"https://cdn.test/b.mp4\"}}]}");
        startWithClip(LINK);

        MediaItem first = awaitDownload();
        assertEquals("https://cdn.test/a1.jpg", first.url);
        // Children are numbered from 1 after the username: alice_1 and then alice_2.
        assertEquals("alice_1___ABC___.jpg", first.fileName);
        assertFalse(first.isVideo);
        // Each child is a separate DIS start with one item.
        MediaItem second = awaitDownload();
        assertEquals("https://cdn.test/b.mp4", second.url);
        assertEquals("alice_2___ABC___.mp4", second.fileName);
        assertTrue(second.isVideo);
    }

    @Test
    public void openGraphTagsAreTheFallback() throws Exception {
        // A page without the shared JSON, only og:image and og:url meta tags.
        server.enqueue(new MockResponse().setBody("<html><head>"
                + "<meta property=\"og:image\" content=\"https://cdn.test/og.jpg\"/>"
                + "<meta property=\"og:url\" content=\"https://www.dalnera.com/p/XYZ/\"/></head></html>"));
        startWithClip(LINK);

        MediaItem item = awaitDownload();
        assertEquals("https://cdn.test/og.jpg", item.url);
        // The shortcode comes from og:url (XYZ, not the clip's ABC), and with no username the name
        // starts with "___".
        assertEquals("___XYZ___.jpg", item.fileName);
        assertFalse(item.isVideo);
    }

    @Test
    public void pageWithoutMediaShowsNotificationOpeningTheBrowser() throws Exception {
        // A page with neither the JSON nor og tags.
        server.enqueue(new MockResponse().setBody("<html><head><title>Nothing</title></head></html>"));
        startWithClip(LINK);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] opened = new Intent[1];
        // Looks for a notification whose content intent opens IFrameActivity.
        await(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                Intent saved = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                if (saved != null && saved.getComponent() != null
                        && IFrameActivity.class.getName().equals(saved.getComponent().getClassName())) {
                    opened[0] = saved;
                }
            }
            return opened[0] != null;
        });
        // That intent carries the copied link as "url".
        assertEquals(LINK, opened[0].getStringExtra("url"));
        // No DIS start when no media was found.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void missingPostShowsToastWithoutRetry() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        startWithClip(LINK);

        // A 404 ends in this toast.
        await(() -> "Post does not exists or removed.".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one request, so FS does not retry.
        assertEquals(1, server.getRequestCount());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void otherLinksAndTheLastFetchedLinkAtStartupAreIgnored() throws Exception {
        // A link on another host is ignored and lastPath is not written.
        startWithClip("https://example.com/p/ABC/");
        assertFalse(prefs.contains("lastPath"));

        // A clip equal to lastPath at startup is not fetched.
        prefs.edit().putString("lastPath", LINK).commit();
        startWithClip(LINK);

        // Waits up to a second for a request; null means none was made.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void clipChangeWhileRunningStartsDownloadEvenOfTheLastLink() throws Exception {
        serve(MEDIA);
        prefs.edit().putString("lastPath", LINK).commit();
        // Startup with lastPath equal to the clip makes no request.
        FS fs = Robolectric.buildService(FS.class).create().get();
        assertEquals(0, server.getRequestCount());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", LINK));
        // Reads FS's private clipListener by reflection so the test can call it directly.
        Field field = FS.class.getDeclaredField("clipListener");
        field.setAccessible(true);
        ((ClipboardManager.OnPrimaryClipChangedListener) field.get(fs)).onPrimaryClipChanged();

        // A clip change while running is fetched even when it equals lastPath.
        assertEquals("alice___ABC___.jpg", awaitDownload().fileName);
    }

    @Test
    public void stopActionTurnsTheServiceOff() throws Exception {
        prefs.edit().putBoolean("isEnabled", true).commit();
        ServiceController<FS> controller = Robolectric.buildService(FS.class).create();
        FS fs = controller.get();

        // The first action of FS's foreground notification is STOP, and its PendingIntent
        // broadcasts the stop action.
        Notification.Action stop = shadowOf(fs).getLastForegroundNotification().actions[0];
        assertEquals("STOP", stop.title.toString());
        PendingIntent pi = stop.actionIntent;
        assertEquals("com.marothiatechs.foregroundservice.action.stopforeground",
                shadowOf(pi).getSavedIntent().getAction());
        // Sending it and running the main looper delivers the broadcast to FS.
        pi.send();
        shadowOf(Looper.getMainLooper()).idle();

        // STOP stores isEnabled false, which InstasaveActivity reads on resume.
        assertFalse(prefs.getBoolean("isEnabled", true));
        Intent widget = null;
        // Keeps the last widget-update broadcast, which must report the service as off.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_WIDGET_UPDATE_FROM_ACTIVITY".equals(i.getAction())) {
                widget = i;
            }
        }
        assertNotNull(widget);
        assertFalse(widget.getBooleanExtra("isEnabled", true));
        // FS stops itself on STOP.
        assertTrue(shadowOf(fs).isStoppedBySelf());
        // DIS goes on recording downloads for the next start of the service
        controller.destroy();
        // Destroying FS leaves the static map in place.
        assertNotNull(FS.downloads);
    }

    private void serve(String media) {
        // Wraps the media JSON as window._sharedData at
        // entry_data.PostPage[0].graphql.shortcode_media.
        server.enqueue(new MockResponse().setBody("<html><head><script type=\"text/javascript\">"
                + "window._sharedData = {\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{"
                + media + "}}}]}};</script></head></html>"));
    }

    private void startWithClip(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        // Creating FS makes it read the current clip at startup.
        Robolectric.buildService(FS.class).create();
    }

    @SuppressWarnings("unchecked")
    private MediaItem awaitDownload() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Polls until a service start is recorded and keeps that intent.
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DIS.class.getName(), started[0].getComponent().getClassName());
        List<MediaItem> items = (ArrayList<MediaItem>) started[0].getSerializableExtra("listSources");
        // Every DIS start in these tests carries exactly one item.
        assertEquals(1, items.size());
        return items.get(0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 50 passes, 100 ms apart. Each pass runs the work posted to the main looper before
        // checking the condition.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        // Fails after about five seconds without the condition holding.
        fail("timed out");
    }
}
