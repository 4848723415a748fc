/*
 * Exercises the launch path from splash to main screen, the promoted-apps fetch, the service
 * switch, deleting from the story strip, the rate prompt on back, and sharing from the image
 * viewer. Each test points the "appsUrl" preference at a local MockWebServer and queues its
 * replies, so every fetch is answered locally; an empty body means no promoted apps. Saved files
 * are created under emulated external storage with chosen modification times, and those times
 * control the order the tests expect.
 */
package photo.video.instaandro;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.adapter.MediaItem;
import com.lanbetec.MyImagesFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Template for one promoted-app entry. The two %s slots take the app name and the package id
     * placed in the store link, and varying that id decides which entries are expected to be
     * filtered out.
     */
    private static final String APP = "{\"appName\":\"%s\",\"link\":\"https://play.google.com/store/apps/details?id=%s\","
            + "\"appIcon\":\"http://localhost/i.png\",\"items\":[{\"imageUrl\":\"http://localhost/i.png\",\"thumbUrl\":\"http://localhost/t.png\"}],"
            + "\"shortDesc\":\"desc\",\"btnText\":\"GET\"}";

    private MockWebServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Sends the promoted-apps fetch to the mock server. commit writes synchronously, so the
        // value is in place before any activity reads it.
        prefs.edit().putString("appsUrl", server.url("/apps.json").toString()).commit();
        // waitFor treats a non-null sources value as done, so a value left over from an earlier
        // test would end the wait at once.
        MyApplication.getInstance().sources = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Creates an empty file at folder/name under external storage and sets its modification time,
     * which drives the newest-first order. The result of setLastModified is not checked here.
     */
    static File saved(String folder, String name, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        file.setLastModified(modified);
        return file;
    }

    /**
     * Polls at most 100 times at 50 ms, about five seconds, idling the main looper between polls.
     * It does not fail on timeout; the assertions that follow report the problem instead.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The splash screen must start the next activity and finish itself; that started intent is
     * then used to build the main screen.
     */
    private InstasaveActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(InstasaveActivity.class, next).setup().get();
    }

    @Test
    public void job1_launchShowsSavedItemsNewestFirstStartsTheServiceAndOpensMyDownloads() throws Exception {
        server.enqueue(new MockResponse().setBody(""));
        File oldest = saved("Pictures/Smart InstaSave", "a___X___.jpg", 1000000);
        // Items come from both the "Smart InstaSave" and "InstaSave" folders, under both Pictures
        // and Movies, and are merged newest first: 3000000, then 2000000, then 1000000.
        File middle = saved("Pictures/InstaSave", "b.jpg", 2000000);
        File newest = saved("Movies/Smart InstaSave", "c___Y___.mp4", 3000000);
        // A text file, even though it is the newest, must be left out, so only three of the four
        // files appear.
        saved("Pictures/Smart InstaSave", "notes.txt", 4000000);

        InstasaveActivity main = launch();

        assertEquals(3, main.items.size());
        assertEquals(newest.getAbsolutePath(), main.items.get(0).path);
        assertEquals(middle.getAbsolutePath(), main.items.get(1).path);
        assertEquals(oldest.getAbsolutePath(), main.items.get(2).path);
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rvStories)).getAdapter().getItemCount());
        // Launching the main screen also starts the FS service.
        assertEquals(FS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.btnMyDownloads).performClick();
        assertEquals(MyDownloadsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job2_appsNotInstalledBecomeAdCardsAndSources() throws Exception {
        // Registers this package as installed so the fetched entry that names it is expected to be
        // dropped.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Of the three entries, the one naming this app's own package and the installed one are
        // expected to be excluded, leaving "Notes". doUpgrade 0 must bring up no dialog, as the
        // final assertion checks.
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"apps\":["
                + String.format(APP, "Own", "photo.video.instaandro") + ","
                + String.format(APP, "Installed", "com.example.installed") + ","
                + String.format(APP, "Notes", "com.example.notes") + "],"
                + "\"appData\":{\"verCode\":1,\"doUpgrade\":0,\"dialogMessage\":\"none\"}}"));

        final InstasaveActivity main = launch();
        waitFor(() -> MyApplication.getInstance().sources != null);

        assertEquals(1, MyApplication.getInstance().sources.size());
        assertEquals("Notes", MyApplication.getInstance().sources.get(0).appName);
        assertEquals(1, main.items.size());
        assertTrue(main.items.get(0).isAd);
        assertEquals("Notes", main.items.get(0).getAdInfo().appName);
        // The icon and the first item image share one address, so this check does not show which
        // of the two fields the card uses.
        assertEquals("http://localhost/i.png", main.items.get(0).path);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void job5_theSwitchStopsAndStartsTheService() throws Exception {
        server.enqueue(new MockResponse().setBody(""));
        InstasaveActivity main = launch();
        // Clears the service start made at launch, so the later check sees only the start caused
        // by switching back on.
        shadowOf(app).clearStartedServices();
        CompoundButton serviceSwitch = (CompoundButton) main.findViewById(R.id.swService);
        assertTrue(serviceSwitch.isChecked());

        serviceSwitch.performClick();
        // Switching off writes false to "isEnabled" and sends a broadcast with the stop action,
        // rather than starting any service.
        assertFalse(prefs.getBoolean("isEnabled", true));
        assertEquals("com.marothiatechs.foregroundservice.action.stopforeground",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        serviceSwitch.performClick();
        assertTrue(prefs.getBoolean("isEnabled", false));
        assertEquals(FS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theStripsLongPressDeletesTheFile() throws Exception {
        server.enqueue(new MockResponse().setBody(""));
        File file = saved("Pictures/Smart InstaSave", "a___X___.jpg", 1000000);
        InstasaveActivity main = launch();
        RecyclerView strip = (RecyclerView) main.findViewById(R.id.rvStories);
        // Measures the strip and lays it out at 1000 by 300 pixels so that view holders exist;
        // without layout, findViewHolderForAdapterPosition returns null.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 300);

        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivStoryImage).performLongClick();
        // The long press opens a dialog, and its delete row must remove both the file and the
        // strip item.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();

        assertFalse(file.exists());
        assertTrue(main.items.isEmpty());
    }

    @Test
    public void job14_theRatePromptOnBackStopsAfterTheSecondNo() throws Exception {
        // A showCount of 3 is expected to bring up the rate prompt on the first back press.
        prefs.edit().putInt("showCount", 3).commit();
        // One reply is queued for each of the three main screens built below, since each build
        // triggers a fetch.
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody(""));

        // Builds the main screen directly, skipping the splash step.
        ActivityController<InstasaveActivity> first = Robolectric.buildActivity(InstasaveActivity.class).setup();
        first.get().onBackPressed();
        // A back press that brings up the prompt does not finish the activity.
        assertFalse(first.get().isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("noCount", 0));
        // The first No raises noCount to 1 and resets showCount to 0, so the next back press
        // finishes at once.
        assertEquals(0, prefs.getInt("showCount", -1));
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());

        prefs.edit().putInt("showCount", 3).commit();
        InstasaveActivity second = Robolectric.buildActivity(InstasaveActivity.class).setup().get();
        second.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second No, with noCount already at 1, sets neverRate.
        assertTrue(prefs.getBoolean("neverRate", false));

        // With neverRate set, even a showCount of 5 must bring no prompt: back finishes
        // immediately, and the latest dialog is still the one captured before.
        prefs.edit().putInt("showCount", 5).commit();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        InstasaveActivity third = Robolectric.buildActivity(InstasaveActivity.class).setup().get();
        third.onBackPressed();
        assertTrue(third.isFinishing());
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void job15_noAdIsReadySoShareGoesOnAtOnce() throws Exception {
        // The viewer reads its pictures from this static list, so the list is cleared and given
        // one saved picture.
        MyImagesFragment.images.clear();
        MyImagesFragment.images.add(new MediaItem(saved("Pictures/Smart InstaSave", "a.jpg", 1000000).getAbsolutePath()));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class).setup().get();

        viewer.findViewById(R.id.btnShare).performClick();

        // A chooser intent started straight from the click shows that share did not wait for an
        // ad.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
    }
}
