/*
 * A launcher activity that opens InstasaveActivity and finishes at once.
 */
package photo.video.instaandro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: opens the main screen and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, InstasaveActivity.class));
        // Finishing removes this activity from the back stack, so Back on the main screen does not
        // return here.
        finish();
    }
}
