/*
 * Builds the splash activity, takes the intent it starts, and builds the main screen from that
 * intent, so the hand-off runs as it does on a device. It then polls until the shared promoted-app
 * list is filled and prints four things: the title, the first started service, the visible text of
 * the whole view tree, and each story strip entry.
 */
package photo.video.instaandro;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.adapter.StoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: scripts/start.sh runs it by name to start the app as its user does, SplashActivity
 * first, and prints what the main screen shows once the promoted apps have come in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLauncher {

    @Test
    public void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        InstasaveActivity main = Robolectric.buildActivity(InstasaveActivity.class, next).setup().get();
        // Waits at most 100 rounds of 100 ms, about ten seconds, idling the main looper each round
        // so callbacks posted by the fetch can run. If sources never arrive, it carries on and
        // prints anyway.
        for (int i = 0; i < 100 && MyApplication.getInstance().sources == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + main.getClass().getSimpleName() + " \"" + main.getTitle() + "\"");
        // Reads the first service started by the main screen. This throws NullPointerException if
        // none was started.
        System.out.println("Clipboard service started: " + shadowOf(main).getNextStartedService().getComponent().getShortClassName());
        print(main.getWindow().getDecorView());
        System.out.println("Story strip:");
        // Ad entries print the app name and description; the other entries print the saved file
        // path.
        for (StoryItem item : main.items) {
            System.out.println("  " + (item.isAd ? "ad: " + item.getAdInfo().appName + " - " + item.getAdInfo().description : item.path));
        }
    }

    /**
     * Walks the tree depth first and skips each hidden view together with all of its children.
     * CompoundButton is tested before TextView because every CompoundButton is also a TextView and
     * would otherwise lose its on/off mark.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            System.out.println("[" + (((CompoundButton) view).isChecked() ? "on" : "off") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
