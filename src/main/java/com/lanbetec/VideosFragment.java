/*
 * Shows the saved videos as a two-column grid. It reads the .mp4 files of the Movies folder under
 * the app's folder, sorts them newest first by modification time and wraps each path in a
 * MediaItem. The list `videos` is handed to the adapter, and click positions index into it. A tap
 * plays the file in CreatedVideoActivity. A long press offers Share through a chooser, or Delete
 * after a confirmation. Delete removes the file, its media-store entry and the grid item, then
 * rechecks the empty message.
 */
package com.lanbetec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adapter.MediaItem;
import com.adapter.SpacingDecoration;
import com.adapter.VideoGridAdapter;
import com.dalnera.data.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import photo.video.instaandro.CreatedVideoActivity;
import photo.video.instaandro.DialogHelper;
import photo.video.instaandro.R;

/**
 * The VIDEOS tab: the saved .mp4 files, newest first, two to a row.
 */
public class VideosFragment extends Fragment implements VideoGridAdapter.ItemClickListener, VideoGridAdapter.ItemLongClickListener {
    /**
     * This same list object is passed to VideoGridAdapter, so positions from the adapter's
     * listeners index into it.
     */
    ArrayList<MediaItem> videos = new ArrayList<>();
    VideoGridAdapter adapter;
    TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_myimages, container, false);
        emptyView = (TextView) v.findViewById(R.id.tvLoading);
        // listFiles returns null when the folder is missing or unreadable, which is handled below.
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies/Smart InstaSave").listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".mp4");
            }
        });
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Arguments reversed for descending order: files modified at 200 and 100 come
                    // out as 200 first.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (File file : files) {
                // This MediaItem is the adapter's own type, holding only the file path.
                videos.add(new MediaItem(file.getAbsolutePath()));
            }
        }
        adapter = new VideoGridAdapter(getActivity(), videos);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpacingDecoration(5));
        // Two cells per row, with the 5-unit spacing decoration above between them.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
        // Runs after the list is filled, so the empty message shows only when no .mp4 was found.
        updateEmptyView();
        return v;
    }

    private void updateEmptyView() {
        // The tvLoading view of the layout doubles as the empty-list message.
        if (videos.size() > 0) emptyView.setVisibility(View.GONE);
        else {
            emptyView.setText("You don't have any saved videos");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), CreatedVideoActivity.class);
        intent.putExtra("videoPath", videos.get(position).path);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Take Action");
        // Choice index 0 is Share and index 1 is Delete.
        builder.setItems(new CharSequence[]{"Share", "Delete"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videos.get(position).path)));
                    startActivity(Intent.createChooser(intent, "Share Video Via.."));
                } else {
                    DialogHelper.showConfirmDialog(getActivity(), new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            File file = new File(videos.get(position).path);
                            // Goes on when the file is already gone or was deleted. If delete
                            // returns false, the list and the media store stay unchanged.
                            if (!file.exists() || file.delete()) {
                                AppUtils.removeFromMediaStore(getActivity(), file, "video/*");
                                adapter.removeItem(position);
                            }
                            // Runs in both cases, so the message appears once the last video is
                            // removed.
                            updateEmptyView();
                        }
                    });
                }
            }
        });
        builder.show();
    }
}
