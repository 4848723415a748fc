/*
 * Robolectric tests of AppUtils. hmacSha256Hex must give a fixed expected digest and return null
 * for a null message. checkForUpdate must show no dialog for two of the answers, an UPDATE dialog
 * for another, and an INSTALL dialog whose button opens the store page of the new package.
 */
package com.dalnera.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import photo.video.instaandro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void hmacSha256HexGivesTheKnownValue() {
        // The result is the lowercase hex form: 64 characters for 32 bytes.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                AppUtils.hmacSha256Hex("The quick brown fox jumps over the lazy dog", "key"));
        // A null message yields null instead of throwing.
        assertNull(AppUtils.hmacSha256Hex(null, "key"));
    }

    @Test
    public void checkForUpdateShowsUpdateInstallOrNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Neither this answer nor the next, which has no doUpgrade, may show any dialog.
        AppUtils.checkForUpdate(activity, new JSONObject("{\"verCode\":1,\"doUpgrade\":0,\"dialogMessage\":\"A newer version\"}"));
        AppUtils.checkForUpdate(activity, new JSONObject("{\"verCode\":5,\"dialogMessage\":\"A newer version\"}"));
        assertNull(ShadowDialog.getLatestDialog());

        // The UPDATE dialog shows AppUtils.getUpdateMessage(), not the answer's dialogMessage.
        AppUtils.checkForUpdate(activity, new JSONObject("{\"verCode\":2,\"doUpgrade\":0,\"dialogMessage\":\"short\"}"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("UPDATE", ((TextView) update.findViewById(R.id.tvLogout)).getText().toString());
        assertEquals(AppUtils.getUpdateMessage(), ((TextView) update.findViewById(R.id.tvTitle)).getText().toString());

        // With doUpgrade 1 and a newPackName, the INSTALL dialog shows the answer's own
        // dialogMessage.
        AppUtils.checkForUpdate(activity, new JSONObject("{\"verCode\":0,\"doUpgrade\":1,\"newPackName\":\"com.example.next\",\"dialogMessage\":\"Our new app is out\"}"));
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals("INSTALL", ((TextView) install.findViewById(R.id.tvLogout)).getText().toString());
        assertEquals("Our new app is out", ((TextView) install.findViewById(R.id.tvTitle)).getText().toString());
        install.findViewById(R.id.tvLogout).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.next", store.getDataString());
    }
}
