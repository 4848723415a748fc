package photo.video.instaandro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalnera.data.DIS;
import com.dalnera.data.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IFrameActivityTest {
    private static final String PAGE = "<html><head><script type=\"text/javascript\">window._sharedData = "
            + "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{\"owner\":{\"username\":\"alice\"},"
            + "\"shortcode\":\"ABC\",\"display_url\":\"https://cdn.test/a.jpg\",\"is_video\":false}}}]}};"
            + "</script></head><body></body></html>";

    /**
     * Builds the activity with a single string extra and runs it through create, start and resume,
     * so each test begins with the web view already loaded.
     */
    private IFrameActivity start(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IFrameActivity.class).putExtra(key, value);
        return Robolectric.buildActivity(IFrameActivity.class, intent).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void urlPageSourceOffersDownloadAndStartsDis() throws Exception {
        IFrameActivity activity = start("url", "https://www.dalnera.com/p/ABC/");
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("https://www.dalnera.com/p/ABC/", shadowOf(webView).getLastLoadedUrl());
        // This menu item must start an activity whose data is the same address the web view
        // loaded.
        shadowOf(activity).clickMenuItem(R.id.action_insta);
        assertEquals(Uri.parse("https://www.dalnera.com/p/ABC/"), shadowOf(activity).getNextStartedActivity().getData());

        // the page finishes loading twice, and its source comes back each time
        for (int i = 0; i < 2; i++) {
            shadowOf(webView).getWebViewClient()
                    .shouldOverrideUrlLoading(webView, "source://" + URLEncoder.encode(PAGE, "UTF-8"));
        }

        // The source arrives twice, but the checks that follow expect one dialog's worth of work
        // and a single service start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingDownloadBtn).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Download", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, so the service start caused by the click is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DIS.class.getName(), service.getComponent().getClassName());
        ArrayList<MediaItem> items = (ArrayList<MediaItem>) service.getSerializableExtra("listSources");
        assertEquals(1, items.size());
        assertEquals("https://cdn.test/a.jpg", items.get(0).url);
        // The expected name is the owner, then the shortcode, each followed by three underscores,
        // then .jpg: alice___ABC___.jpg.
        assertEquals("alice___ABC___.jpg", items.get(0).fileName);
        // A second queued start here would mean the doubled page source led to a duplicate
        // download.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void filePathLoadsPostByShortcodeAndNothingToDownload() {
        // The shortcode sits between the two triple-underscore markers of the file name, so SHORT1
        // alone must end up in the loaded address.
        IFrameActivity activity = start("filePath", "/sdcard/Movies/Smart InstaSave/alice_2___SHORT1___.mp4");
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("http://dalnera.com/p/SHORT1", shadowOf(webView).getLastLoadedUrl());

        // No page source has been delivered in this test, so the download button can only report
        // an empty list in a toast.
        activity.findViewById(R.id.floatingDownloadBtn).performClick();
        assertEquals("no downloads", ShadowToast.getTextOfLatestToast());
    }
}
