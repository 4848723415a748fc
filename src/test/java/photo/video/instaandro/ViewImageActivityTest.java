/*
 * Robolectric tests of the full-screen image viewer, which pages through the static
 * MyImagesFragment.images list from the "position" extra and starts a slideshow when "play" is
 * true. setUp resets that static list and the fragment instance. image writes a 4×4 JPEG and
 * appends it to the list, so the order of image calls is the page order. open builds the activity
 * and drains the main looper. waitUntil polls for results that arrive later. The tests cover
 * wrap-around paging, delete, the post-info button, autoplay, tap-to-hide and both branches of the
 * locker flow.
 */
package photo.video.instaandro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.adapter.MediaItem;
import com.lanbetec.MyImagesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {

    private static final String LOCKER = "smart.calculator.gallerylock";
    private File dir;

    @Before
    public void setUp() {
        dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Smart InstaSave");
        dir.mkdirs();
        MyImagesFragment.instance = null;
        // A static list outlives each test, so it is replaced here or pictures from earlier tests
        // would become pages.
        MyImagesFragment.images = new ArrayList<>();
    }

    private File image(String name) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Appended in call order; the first image() call in a test is page 0.
        MyImagesFragment.images.add(new MediaItem(file.getAbsolutePath()));
        return file;
    }

    private ViewImageActivity open(int position, boolean play) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("position", position).putExtra("play", play);
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        // Drains the tasks posted during setup so the pager and the toolbar menu are ready.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(long millis, java.util.function.BooleanSupplier done) throws Exception {
        // Checks done before each wait and gives up quietly at the deadline; the caller's
        // assertions report a timeout.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
    }

    private static int pagerItem(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private static CharSequence playTitle(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_play).getTitle();
    }

    private static void installLocker() {
        PackageInfo info = new PackageInfo();
        info.packageName = LOCKER;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        image("a.jpg");
        image("b.jpg");
        image("c.jpg");
        ViewImageActivity activity = open(2, false);

        // With three pages, next from page 2 wraps to 0 and previous from 0 wraps back to 2.
        activity.findViewById(R.id.rlNext).performClick();
        assertEquals(0, pagerItem(activity));
        activity.findViewById(R.id.rlPrevious).performClick();
        assertEquals(2, pagerItem(activity));
    }

    @Test
    public void deleteConfirmedRemovesFileAndFinishes() throws Exception {
        File file = image("a.jpg");
        ViewImageActivity activity = open(0, false);

        activity.findViewById(R.id.btnDelete).performClick();
        // rlDelete in the confirmation dialog deletes; the test waits up to 5 s because the file
        // removal and finish come after the click returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        waitUntil(5000, activity::isFinishing);

        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoNeedsPostMarkerElseOpensPostPage() throws Exception {
        // Page 0 has a plain name; page 1's name carries the "___" marker that the info button
        // looks for.
        image("old.jpg");
        File marked = image("alice___ABC___.jpg");
        ViewImageActivity activity = open(0, false);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btnInfo).performClick();
        assertEquals("Post information available for newly saved pictures after recent Update",
                ShadowToast.getTextOfLatestToast());
        // Without the marker only a toast is shown and no activity starts.
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.rlNext).performClick();
        activity.findViewById(R.id.btnInfo).performClick();
        Intent started = shadow.getNextStartedActivity();
        assertEquals(IFrameActivity.class.getName(), started.getComponent().getClassName());
        // With the marker, the post page opens in IFrameActivity and gets the picture's absolute
        // path.
        assertEquals(marked.getAbsolutePath(), started.getStringExtra("filePath"));
    }

    @Test
    public void autoplaySlideshowStopsAtLastImage() throws Exception {
        // Two pages: with play on, the slideshow moves from 0 to 1, then stops at the last page
        // and sets the menu title back; the test allows 7 s for this.
        image("a.jpg");
        image("b.jpg");
        ViewImageActivity activity = open(0, true);
        assertEquals("Stop Slideshow", playTitle(activity).toString());

        waitUntil(7000, () -> "Play Slideshow".equals(playTitle(activity).toString()));

        assertEquals("Play Slideshow", playTitle(activity).toString());
        assertEquals(1, pagerItem(activity));
    }

    @Test
    public void tapOnImageHidesControls() throws Exception {
        image("a.jpg");
        ViewImageActivity activity = open(0, false);
        View menu = activity.findViewById(R.id.llMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Page 0 is the pager's only child here, since there is a single image.
        PhotoView page = (PhotoView) ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0);
        page.getOnViewTapListener().onViewTap(page, 0, 0);
        waitUntil(2000, () -> menu.getVisibility() == View.GONE);

        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void lockWithoutLockerOffersItInStore() throws Exception {
        image("a.jpg");
        ViewImageActivity activity = open(0, false);

        shadowOf(activity).clickMenuItem(R.id.action_lock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("TRY NOW", ((TextView) dialog.findViewById(R.id.tvButton)).getText().toString());
        // Tapping the dialog's content sends the user to the store listing and dismisses the
        // dialog.
        dialog.findViewById(R.id.content).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A store link that names the locker package.
        assertEquals("market://details?id=" + LOCKER, store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lockWithLockerMovesOrAsksForUpdate() throws Exception {
        File file = image("a.jpg");
        installLocker();
        ViewImageActivity activity = open(0, false);

        shadowOf(activity).clickMenuItem(R.id.action_lock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("MOVE", ((TextView) dialog.findViewById(R.id.tvDelete)).getText().toString());
        assertEquals("KEEP A COPY", ((TextView) dialog.findViewById(R.id.tvCancel)).getText().toString());
        // rlDelete is the MOVE choice, so the request carries doCut true and the file's path.
        dialog.findViewById(R.id.rlDelete).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("ACTION_LOCK_FROM_SHARE_ACTIVITY", started.intent.getAction());
        assertEquals(215, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("doCut", false));
        assertEquals(file.getAbsolutePath(), started.intent.getStringArrayListExtra(Intent.EXTRA_STREAM).get(0));

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent; the locker has none registered, and the test expects the app to
        // answer with the UPDATE dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_lock);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("UPDATE", ((TextView) update.findViewById(R.id.textView1)).getText().toString());
        assertTrue(update.isShowing());
    }
}
