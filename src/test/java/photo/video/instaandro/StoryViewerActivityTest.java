/*
 * Robolectric tests of the story viewer as the main screen opens it. setUp writes three small
 * JPEGs into the app's picture folder with modification times one minute apart, builds
 * InstasaveActivity on them and clears MyImagesFragment.instance. openFromMain asks the main
 * screen to open the viewer at a position, then builds the viewer from the intent that call
 * started, so each test sees the handover as the app makes it. The tests cover the start page and
 * the back button, tap-to-hide with a Glide-loaded picture, a rebuilt main screen, the
 * first-launch hint flags, both locker choices through hide, and the video player.
 */
package photo.video.instaandro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.VideoView;

import com.adapter.StoryItem;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.lanbetec.MyImagesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryViewerActivityTest {

    private InstasaveActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Smart InstaSave");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "pic" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // pic0 gets now, pic1 now minus 60000 ms and pic2 now minus 120000 ms, so any
            // newest-first order of the three is fixed and does not depend on write speed.
            file.setLastModified(now - i * 60000L);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(InstasaveActivity.class).setup().get();
        // Runs after main is built, so every test starts with no fragment held in this static
        // field, whatever this or an earlier activity left there.
        MyImagesFragment.instance = null;
    }

    private StoryViewerActivity openFromMain(int position) {
        main.openStoryViewer(position);
        // Takes the intent that openStoryViewer started on main; the viewer is then built from
        // exactly that intent and its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        StoryViewerActivity viewer = Robolectric.buildActivity(StoryViewerActivity.class, intent).setup().get();
        // Drains the tasks that setup posted to the main looper, so the pager and its pages are in
        // place before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static void installLocker() {
        PackageInfo info = new PackageInfo();
        info.packageName = "smart.calculator.gallerylock";
        // Registering the package in the shadow package manager makes installed-package lookups
        // for the locker succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void opensAtChosenStoryAndBackFinishes() {
        StoryViewerActivity viewer = openFromMain(1);
        // Three items, one for each picture written in setUp.
        assertEquals(3, main.items.size());
        assertEquals(1, ((JazzyViewPager) viewer.findViewById(R.id.jazzy_pager)).getCurrentItem());

        viewer.findViewById(R.id.btnBack).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void storyShowsSavedPictureAndTapHidesControls() throws Exception {
        StoryViewerActivity viewer = openFromMain(0);
        View top = viewer.findViewById(R.id.rlTop);
        View bottom = viewer.findViewById(R.id.llBottom);
        // This returns a page only if the adapter registered it with setObjectForPosition;
        // otherwise it is null and the cast page fails below.
        PhotoView page = (PhotoView) ((JazzyViewPager) viewer.findViewById(R.id.jazzy_pager)).findViewFromObject(0);

        page.getOnViewTapListener().onViewTap(page, 0, 0);
        // Polls for up to 40 × 50 ms = 2 s, because hiding the bars and Glide's load both finish
        // after the tap returns; the loop stops early once both have happened.
        for (int i = 0; i < 40 && (bottom.getVisibility() != View.GONE || page.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        assertTrue(page.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void reopenedMainScreenHandsOverItsOwnStoriesWithoutCards() throws Exception {
        openFromMain(0).finish();
        // pic9 goes into the same folder as the current first story.
        File newer = new File(new File(main.items.get(0).path).getParentFile(), "pic9.jpg");
        Files.copy(Paths.get(main.items.get(0).path), newer.toPath());
        // Set one minute in the future, so it is newer than pic0 (which got the current time) and
        // the test expects it at position 0.
        newer.setLastModified(System.currentTimeMillis() + 60000L);
        // A new main screen scans the folder again and now holds four pictures.
        main = Robolectric.buildActivity(InstasaveActivity.class).setup().get();
        // An extra item with a remote URL and a true flag is appended; the viewer still expects
        // four pages, so only the saved pictures are handed over.
        main.items.add(new StoryItem("http://localhost/icon.png", true));

        StoryViewerActivity viewer = openFromMain(0);
        assertEquals(4, ((JazzyViewPager) viewer.findViewById(R.id.jazzy_pager)).getAdapter().getCount());
        viewer.findViewById(R.id.btnShare).performClick();
        // Sharing goes through a chooser, so the real share intent is the EXTRA_INTENT inside the
        // started one.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void hintFlagsCountTheFirstTwoLaunches() {
        openFromMain(0);
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the assertion.
        assertFalse(prefs.getBoolean("sisFirstTime1", true));
        assertTrue(prefs.getBoolean("sisFirstTime2", false));

        openFromMain(0);
        assertFalse(prefs.getBoolean("sisFirstTime1", true));
        // After the second launch both flags are false; the first launch leaves sisFirstTime2
        // stored as true.
        assertFalse(prefs.getBoolean("sisFirstTime2", true));
    }

    /**
     * Drives the lock flow: taps lock, confirms the alert, drains the looper so the choice dialog
     * shows, and taps the option (rlCancel keeps a copy, rlDelete moves). It checks the locker
     * request's action and request code 215, then feeds back RESULT_OK as the locker would.
     */
    private ShadowActivity.IntentForResult hide(StoryViewerActivity viewer, int option) {
        viewer.findViewById(R.id.btnLock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals("ACTION_LOCK_FROM_SHARE_ACTIVITY", started.intent.getAction());
        assertEquals(215, started.requestCode);
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_OK, null);
        return started;
    }

    @Test
    public void movedIntoLockerAfterMyDownloadsLeavesStripButCopyStays() {
        installLocker();
        // Takes MyDownloadsActivity through its whole lifecycle first, so the hide flow runs after
        // that screen has been destroyed.
        Robolectric.buildActivity(MyDownloadsActivity.class).setup().pause().stop().destroy();
        // Both paths are read before hiding, because moving an item removes it from main.items.
        String copied = main.items.get(0).path;
        String moved = main.items.get(1).path;

        StoryViewerActivity viewer = openFromMain(0);
        ShadowActivity.IntentForResult copy = hide(viewer, R.id.rlCancel);
        assertFalse(copy.intent.getBooleanExtra("doCut", true));
        assertEquals(copied, copy.intent.getStringArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // Keeping a copy leaves the main list at three and the viewer open.
        assertEquals(3, main.items.size());
        assertFalse(viewer.isFinishing());

        viewer = openFromMain(1);
        ShadowActivity.IntentForResult move = hide(viewer, R.id.rlDelete);
        assertTrue(move.intent.getBooleanExtra("doCut", false));
        assertEquals(moved, move.intent.getStringArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // Moving drops the story from the main list (3 to 2) and finishes the viewer.
        assertEquals(2, main.items.size());
        assertFalse(main.items.stream().anyMatch(item -> item.path.equals(moved)));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void createdVideoPlaysItsPath() {
        String path = Environment.getExternalStorageDirectory() + "/Movies/Smart InstaSave/clip.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatedVideoActivity.class)
                .putExtra("videoPath", path);
        CreatedVideoActivity activity = Robolectric.buildActivity(CreatedVideoActivity.class, intent).setup().get();

        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(path, video.getVideoPath());
        // START means the activity called start() on the VideoView after setting the path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
