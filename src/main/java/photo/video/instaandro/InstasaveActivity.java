/*
 * The main screen. It fills `items` with the saved .jpg and .mp4 files of three folders, newest
 * first. When AppListTask returns the promoted apps, it appends them as ad StoryItems, so ads
 * always follow the files. The switch mirrors the "isEnabled" preference (default true) and either
 * starts FS or sends the broadcast that FS's STOP action uses. onResume re-reads the preference
 * because FS can turn itself off. openStoryViewer passes the non-ad items through the static
 * StoryViewerActivity.stories.
 */
package photo.video.instaandro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.adapter.ImageGridAdapter;
import com.adapter.StoryAdapter;
import com.adapter.StoryItem;
import com.dalnera.data.AppUtils;
import com.ixtania.AppListCallback;
import com.ixtania.AppListTask;
import com.ixtania.StoryAdInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The main screen: the story strip of saved pictures and videos with the promoted apps, the
 * switch of the clipboard service and the way to My Downloads.
 */
public class InstasaveActivity extends AppCompatActivity {

    /**
     * Set in onCreate and never cleared in this class.
     */
    public static InstasaveActivity activeInstance;

    /**
     * Shared with the StoryAdapter, so list indices are adapter positions.
     */
    public ArrayList<StoryItem> items = new ArrayList<>();

    StoryAdapter adapter;

    SharedPreferences prefs;

    SwitchCompat serviceSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instasave);
        activeInstance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Runs before the adapter is built, so the first layout already shows the saved files.
        loadItems();
        RecyclerView storyStrip = (RecyclerView) findViewById(R.id.rvStories);
        storyStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new StoryAdapter(this, items);
        adapter.setOnItemLongClickListener(new ImageGridAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                DialogHelper.showConfirmDialog(InstasaveActivity.this, new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        File file = new File(items.get(position).path);
                        file.delete();
                        AppUtils.removeFromMediaStore(getApplicationContext(), file, file.getName().endsWith(".mp4") ? "video/*" : "image/*");
                        removeItem(position);
                    }
                });
            }
        });
        storyStrip.setAdapter(adapter);

        serviceSwitch = (SwitchCompat) findViewById(R.id.swService);
        serviceSwitch.setChecked(prefs.getBoolean("isEnabled", true));
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the value is stored before FS is started or
                // stopped.
                prefs.edit().putBoolean("isEnabled", isChecked).commit();
                if (isChecked) {
                    startService(new Intent(getApplicationContext(), FS.class));
                } else {
                    // FS's own STOP action stops it
                    sendBroadcast(new Intent("com.marothiatechs.foregroundservice.action.stopforeground"));
                }
            }
        });
        if (serviceSwitch.isChecked()) {
            startService(new Intent(getApplicationContext(), FS.class));
        }

        findViewById(R.id.btnMyDownloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstasaveActivity.this, MyDownloadsActivity.class));
            }
        });

        // Runs asynchronously. Its callback also stores the list in MyApplication.sources and
        // appends one ad item per app after the file items.
        new AppListTask(this, new AppListCallback() {
            @Override
            public void onAppsLoaded(ArrayList<StoryAdInfo> apps) {
                MyApplication.getInstance().sources = apps;
                for (StoryAdInfo app : apps) {
                    StoryItem item = new StoryItem(app.imageUrl, true);
                    item.setAdInfo(app);
                    items.add(item);
                }
                // Several items may be appended at once, so the whole list is refreshed.
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    /**
     * The saved .jpg and .mp4 files of the app's folders, newest first.
     */
    private void loadItems() {
        ArrayList<File> files = new ArrayList<>();
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Both .jpg and .mp4 files are accepted from each of the three folders.
        for (String folder : new String[]{"/Pictures/Smart InstaSave", "/Pictures/InstaSave", "/Movies/Smart InstaSave"}) {
            File[] list = new File(storage + folder).listFiles();
            // listFiles returns null for a missing folder, which is skipped.
            if (list == null) {
                continue;
            }
            for (File file : list) {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".mp4")) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Descending by modification time, so the newest file is first.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            // false marks a file item rather than an ad.
            items.add(new StoryItem(file.getAbsolutePath(), false));
        }
    }

    public void openStoryViewer(int position) {
        // Rebuilt on every call. Ads are only appended after the file items, so a file's index in
        // items equals its index in stories, and the position can be passed through unchanged.
        StoryViewerActivity.stories = new ArrayList<>();
        for (StoryItem item : items) {
            if (!item.isAd) StoryViewerActivity.stories.add(item);
        }
        Intent intent = new Intent(this, StoryViewerActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public void removeItem(int position) {
        items.remove(position);
        // position must be a valid index. notifyItemRemoved animates just that one row.
        adapter.notifyItemRemoved(position);
    }

    @Override
    protected void onResume() {
        // The listener is attached by now. If the stored value differs from the switch, setChecked
        // fires it, and it commits the same value and starts FS or sends the stop broadcast.
        super.onResume();
        // FS's STOP may have turned the service off meanwhile
        serviceSwitch.setChecked(prefs.getBoolean("isEnabled", true));
    }

    @Override
    public void onBackPressed() {
        // Back is held and the rate prompt shown once showCount reaches 3, for example 3 or more,
        // unless neverRate is set.
        if (!prefs.getBoolean("neverRate", false) && prefs.getInt("showCount", 0) >= 3) {
            DialogHelper.showRatePrompt(this, prefs);
            return;
        }
        super.onBackPressed();
    }
}
