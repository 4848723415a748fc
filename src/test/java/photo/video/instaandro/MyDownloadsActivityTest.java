/*
 * Covers the downloads screen: its two tabs, the first-run hint, and the rate dialog and
 * promoted-app banner shown on returns. It also covers the picture and video grids, including
 * tapping, the long-press action list, multi-select and delete. The picture grid gets its adapter
 * only after a delay, so the helpers idle the main looper in polling loops before looking up items
 * by position. Files are written with three bytes and explicit modification times, which fix the
 * newest-first order every grid check relies on.
 */
package photo.video.instaandro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.StoryAdInfo;
import com.lanbetec.MyImagesFragment;
import com.lanbetec.VideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadsActivityTest {
    private static final String PICTURES = "Pictures/Smart InstaSave";
    private static final String MOVIES = "Movies/Smart InstaSave";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The image list and the instance fields are static, so without this reset they would
        // carry one test's pictures and activity into the next.
        MyImagesFragment.images.clear();
        MyImagesFragment.instance = null;
        MyDownloadsActivity.instance = null;
        MyApplication.getInstance().sources = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Creates the folder under external storage and writes three bytes. It fails the test at once
     * if the modification time cannot be set, because the ordering checks depend on it.
     */
    private static File save(String dir, String name, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertTrue(file.setLastModified(time));
        return file;
    }

    /**
     * The isVideo extra chooses the starting tab: true opens on the videos page at index 1, false
     * on pictures.
     */
    private static ActivityController<MyDownloadsActivity> open(boolean videos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownloadsActivity.class)
                .putExtra("isVideo", videos);
        return Robolectric.buildActivity(MyDownloadsActivity.class, intent).setup();
    }

    /**
     * Polls at most 100 times at 50 ms, about five seconds, idling the main looper between polls,
     * and fails with "timed out" if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Returns the first attached fragment of the requested type, and fails if the pager has not
     * created one.
     */
    private static <T extends Fragment> T fragment(MyDownloadsActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the PICTURES tab and waits for its grid to be built. */
    private MyImagesFragment openPictures(MyDownloadsActivity[] out) throws Exception {
        // The one-element array hands the activity back to the caller alongside the returned
        // fragment.
        out[0] = open(false).get();
        MyImagesFragment fragment = fragment(out[0], MyImagesFragment.class);
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_view);
        // Items can be looked up by position only after the adapter is set.
        waitFor(() -> grid.getAdapter() != null);
        return fragment;
    }

    /**
     * Both fragments use this same id for their empty-state text.
     */
    private static TextView emptyText(Fragment fragment) {
        return fragment.getView().findViewById(R.id.tvLoading);
    }

    /**
     * Copies the paths out of the static list in display order.
     */
    private static ArrayList<String> imagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (com.adapter.MediaItem item : MyImagesFragment.images) {
            paths.add(item.path);
        }
        return paths;
    }

    /**
     * Idles the main looper first so pending adapter updates are bound, then finds the view inside
     * the holder at that adapter position. This throws NullPointerException if no holder is laid
     * out for that position.
     */
    private static View thumbnail(Fragment fragment, int position, int id) {
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Depth-first search for a TextView whose text matches exactly. It does not check visibility,
     * so hidden views also count.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void openedForVideosShowsVideosTabAndFirstRunHint() {
        MyDownloadsActivity activity = open(true).get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Index 1 is the videos tab, selected because the extra was true.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("PICTURES", pager.getAdapter().getPageTitle(0));
        assertEquals("VIDEOS", pager.getAdapter().getPageTitle(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(activity.getWindow().getDecorView(),
                "click on saved items to view or long click to get more options"));
        // Showing the hint writes isFirstTime1 as false and isFirstTime2 as true.
        assertFalse(prefs.getBoolean("isFirstTime1", true));
        assertTrue(prefs.getBoolean("isFirstTime2", false));
    }

    @Test
    public void firstReturnAsksForRatingAndRateIsStored() {
        ActivityController<MyDownloadsActivity> controller = open(false);
        // Opening the screen shows nothing; only a return through pause and resume brings up the
        // rate dialog.
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rlRate).performClick();
        // Tapping the rate row stores isRated and closes the dialog.
        assertTrue(prefs.getBoolean("isRated", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bannerOfPromotedAppShowsOnEveryThirdReturn() {
        // Rating is already done and showCount starts at 1. Two returns show nothing, and the
        // third shows the banner and leaves the stored count at 3.
        prefs.edit().putBoolean("isRated", true).putInt("showCount", 1).commit();
        ActivityController<MyDownloadsActivity> controller = open(false);
        // The banner takes its app from the shared sources list. The list is set after opening, so
        // only the returns see it.
        MyApplication.getInstance().sources = new ArrayList<>(Arrays.asList(new StoryAdInfo("App",
                "http://x/icon.png", "https://play.google.com/store/apps/details?id=com.example.app", "desc",
                "GET", new ArrayList<>())));
        controller.pause().resume();
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertEquals("App", ((TextView) banner.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(3, prefs.getInt("showCount", 0));
        banner.dismiss();
    }

    @Test
    public void picturesListNewestFirstAndTapOpensViewer() throws Exception {
        File a = save(PICTURES, "a.jpg", 1_000_000L);
        File b = save(PICTURES, "b.jpg", 2_000_000L);
        MyDownloadsActivity[] activity = new MyDownloadsActivity[1];
        MyImagesFragment fragment = openPictures(activity);
        // b has the later time, 2000000 against 1000000, so it comes first.
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()), imagePaths());
        assertEquals(View.GONE, emptyText(fragment).getVisibility());

        thumbnail(fragment, 1, R.id.ivAlbumThumb).performClick();
        Intent started = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), started.getComponent().getClassName());
        // Tapping index 1, the older picture a, passes that position to the viewer, which reads
        // the same static list.
        assertEquals(1, started.getIntExtra("position", -1));
    }

    @Test
    public void noPicturesShowsEmptyText() throws Exception {
        MyImagesFragment fragment = openPictures(new MyDownloadsActivity[1]);
        assertEquals(View.VISIBLE, emptyText(fragment).getVisibility());
        assertEquals("You don't have any saved pictures", emptyText(fragment).getText().toString());
    }

    @Test
    public void menuDeleteOfAllSelectedPicturesDeletesFiles() throws Exception {
        File a = save(PICTURES, "a.jpg", 1_000_000L);
        File b = save(PICTURES, "b.jpg", 2_000_000L);
        MyDownloadsActivity[] activity = new MyDownloadsActivity[1];
        MyImagesFragment fragment = openPictures(activity);
        // Runs edit, select all, then delete, idling after each so its effect is applied before
        // the next menu click.
        for (int id : new int[]{R.id.item_edit, R.id.item_selectall, R.id.item_delete}) {
            shadowOf(activity[0]).clickMenuItem(id);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Delete goes through a confirmation dialog, and its delete row carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();

        // The deletion completes later, so the test waits for the empty text to appear before
        // checking the files.
        waitFor(() -> emptyText(fragment).getVisibility() == View.VISIBLE);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(MyImagesFragment.images.isEmpty());
        assertEquals("You don't have any saved pictures", emptyText(fragment).getText().toString());
    }

    @Test
    public void longPressActionsDeleteOnePicture() throws Exception {
        File a = save(PICTURES, "a.jpg", 1_000_000L);
        File b = save(PICTURES, "b.jpg", 2_000_000L);
        MyImagesFragment fragment = openPictures(new MyDownloadsActivity[1]);
        // Position 0 holds b, the newest picture.
        thumbnail(fragment, 0, R.id.ivAlbumThumb).performLongClick();

        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Take Action", shadowOf(actions).getTitle().toString());
        assertEquals(Arrays.asList("Details", "Share", "Repost", "Delete", "Set as wallpaper",
                "Hide into locker", "Select Multiple"), Arrays.asList(shadowOf(actions).getItems()));
        // Index 3 in the listed actions is "Delete", so only b is removed.
        shadowOf(actions).clickOnItem(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();

        waitFor(() -> MyImagesFragment.images.size() == 1);
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(Arrays.asList(a.getAbsolutePath()), imagePaths());
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void selectAllClearsWhenLongPressedAndTappedPicturesAreAll() throws Exception {
        save(PICTURES, "a.jpg", 1_000_000L);
        save(PICTURES, "b.jpg", 2_000_000L);
        MyDownloadsActivity[] activity = new MyDownloadsActivity[1];
        MyImagesFragment fragment = openPictures(activity);
        thumbnail(fragment, 0, R.id.ivAlbumThumb).performLongClick();
        // Index 6 is "Select Multiple". Tapping the checkbox at position 1 afterwards leaves both
        // pictures selected.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        thumbnail(fragment, 1, R.id.checkBox1).performClick();

        // With every picture already selected, select all clears them instead.
        shadowOf(activity[0]).clickMenuItem(R.id.item_selectall);

        assertFalse(MyImagesFragment.images.get(0).selected);
        assertFalse(MyImagesFragment.images.get(1).selected);
    }

    @Test
    public void detailsOfPictureSavedBeforeUpdateShowsToast() throws Exception {
        save(PICTURES, "old.jpg", 1_000_000L);
        MyImagesFragment fragment = openPictures(new MyDownloadsActivity[1]);
        // Calls the fragment's long-click handler directly rather than long-pressing a view.
        fragment.onItemLongClick(0);
        // Item 0 is "Details"; for this picture it only shows a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Post information available for newly saved pictures after recent Update",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videosListNewestFirstAndTapPlaysVideo() throws Exception {
        File older = save(MOVIES, "older.mp4", 1_000_000L);
        File newer = save(MOVIES, "newer.mp4", 2_000_000L);
        MyDownloadsActivity activity = open(true).get();
        VideosFragment fragment = fragment(activity, VideosFragment.class);
        assertEquals(View.GONE, emptyText(fragment).getVisibility());

        // newer sits at position 0 and older at 1. Each tap must start the video player with that
        // file's absolute path.
        for (File file : new File[]{newer, older}) {
            int position = file == newer ? 0 : 1;
            thumbnail(fragment, position, R.id.ivImage).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(CreatedVideoActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(file.getAbsolutePath(), started.getStringExtra("videoPath"));
        }
    }

    @Test
    public void noVideosShowsEmptyText() {
        VideosFragment fragment = fragment(open(true).get(), VideosFragment.class);
        // With no saved videos, the empty text is visible and uses the videos wording.
        assertEquals(View.VISIBLE, emptyText(fragment).getVisibility());
        assertEquals("You don't have any saved videos", emptyText(fragment).getText().toString());
    }
}
