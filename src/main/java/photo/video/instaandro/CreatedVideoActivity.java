/*
 * Plays the file named by the "videoPath" extra in a VideoView with standard media controls,
 * starting at once.
 */
package photo.video.instaandro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file of the "videoPath" extra.
 */
public class CreatedVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // MediaController supplies the play, pause and seek bar over the VideoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        videoView.start();
    }
}
