package photo.video.instaandro;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The app's MyApplication, for Robolectric, which creates it anew for each test in the same class
 * loader: Glide's tag id, which MyApplication sets once per process, is cleared first.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            // Glide's ViewTarget.setTagId throws once either field is set, so both are reset
            // before super.onCreate sets the id again.
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
