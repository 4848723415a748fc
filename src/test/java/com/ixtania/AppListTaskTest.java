/*
 * Robolectric test that AppListTask.parseApps ignores a null answer, non-JSON, success 0, an app
 * missing keys, and an empty list. None of these may reach the callback or show an update dialog.
 */
package com.ixtania;

import android.app.Activity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppListTaskTest {

    /**
     * Each callback invocation adds its list here, so an empty list means the callback never ran.
     */
    private final ArrayList<ArrayList<StoryAdInfo>> calls = new ArrayList<>();
    private AppListTask task;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        task = new AppListTask(activity, new AppListCallback() {
            @Override
            public void onAppsLoaded(ArrayList<StoryAdInfo> apps) {
                calls.add(apps);
            }
        });
    }

    @Test
    public void aBadOrEmptyAnswerChangesNothing() {
        // This appData would ask for an upgrade if it were read, so the absence of a dialog shows
        // the update check was skipped too.
        String update = "\"appData\":{\"verCode\":99,\"doUpgrade\":1,\"newPackName\":\"x.y\",\"dialogMessage\":\"m\"}";
        task.parseApps(null);
        task.parseApps("not json");
        task.parseApps("{\"success\":0,\"apps\":[{\"appName\":\"A\",\"link\":\"l?id=a.b\",\"appIcon\":\"i\",\"items\":[],"
                + "\"shortDesc\":\"d\",\"btnText\":\"b\"}]," + update + "}");
        // one app without a key spoils the whole list, and the update check with it
        task.parseApps("{\"success\":1,\"apps\":[{\"appName\":\"A\",\"link\":\"l?id=a.b\"}]," + update + "}");
        // an empty list does not reach the callback
        task.parseApps("{\"success\":1,\"apps\":[],\"appData\":{}}");

        // No answer reached the callback.
        assertTrue(calls.isEmpty());
        // And no update dialog appeared.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
