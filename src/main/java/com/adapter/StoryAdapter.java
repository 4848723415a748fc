/*
 * Lists stories in a RecyclerView, mixing file-backed story rows with ad rows chosen by each
 * StoryItem's isAd flag. Story rows load a fixed-size thumbnail. A tap opens either a video screen
 * or the story viewer through InstasaveActivity.activeInstance, which must be set while this list
 * is shown. Ad rows show the ad image and app name and open a banner dialog. Long presses reuse
 * ImageGridAdapter's listener interface, so setOnItemLongClickListener must be called first. Click
 * handlers prefer getAdapterPosition and fall back to the position stored in the view tag.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnera.data.AppUtils;
import com.ixtania.StoryAdInfo;

import java.io.File;
import java.util.ArrayList;

import photo.video.instaandro.CreatedVideoActivity;
import photo.video.instaandro.InstasaveActivity;
import photo.video.instaandro.R;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ImageGridAdapter.ItemLongClickListener longClickListener;
    private ArrayList<StoryItem> items;
    Activity activity;
    int thumbnailSize;

    public StoryAdapter(Activity activity, ArrayList<StoryItem> items) {
        this.items = items;
        this.activity = activity;
        // Thumbnails are decoded at 60 dp, converted to pixels for this activity's display.
        thumbnailSize = (int) AppUtils.dpToPx(60f, activity);
    }

    private StoryItem getItem(int position) {
        return items.get(position);
    }

    private boolean isAd(int position) {

        return getItem(position).isAd;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks an ad row and 0 a story row; onCreateViewHolder picks the layout from these
        // values.
        if (isAd(position)) return  1;
        else return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) { // Ad item
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item_card_ad, parent, false);
            return new AdViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item_card, parent, false);
        return new StoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof StoryViewHolder) {
            StoryViewHolder holder = (StoryViewHolder) viewHolder;
            // Only paths ending in lowercase ".jpg" count as still images; any other path is
            // decoded as a bitmap and gets the play icon.
            if (items.get(position).path.endsWith(".jpg")) {
                Glide.with(activity).load(new File(items.get(position).path)).override(thumbnailSize, thumbnailSize)
                        .transform(new ThumbnailTransform(activity)).into(holder.imageView);
                holder.playIcon.setVisibility(View.GONE);
            } else {
                Glide.with(activity).load(new File(items.get(position).path))
                        .asBitmap().override(thumbnailSize, thumbnailSize)
                        .transform(new ThumbnailTransform(activity)).into(holder.imageView);
                holder.playIcon.setVisibility(View.VISIBLE);
            }
            // Stored so the click handlers can recover the position while getAdapterPosition
            // reports none.
            holder.imageView.setTag(position);
        } else if (viewHolder instanceof AdViewHolder) {
            AdViewHolder holder = (AdViewHolder) viewHolder;
            // Ad rows need setAdInfo to have been called on their StoryItem, since the image URL
            // and app name come from it.
            StoryAdInfo ad = items.get(position).getAdInfo();

            Glide.with(activity).load(ad.imageUrl).transform(new ThumbnailTransform(activity))
                    .into(holder.imageView);
            holder.titleView.setText("" + ad.appName);

            holder.imageView.setTag(position);
            holder.titleView.setTag(position);
        }
    }

    public void setOnItemLongClickListener(ImageGridAdapter.ItemLongClickListener longclickListener) {
        this.longClickListener = longclickListener;
    }

    public void setItems(ArrayList<StoryItem> items) {
        // Keeps the passed list rather than a copy, so later changes to that list show on the next
        // bind.
        this.items = items;
        notifyDataSetChanged();
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView, playIcon;

        public StoryViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.ivStoryImage);
            playIcon = v.findViewById(R.id.ivStoryplayImage);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Fall back to the bound position when the adapter position is unavailable
                    if (position < 0) {
                        position = (int) v.getTag();
                    }
                    String path = items.get(position).path;
                    // ".mp4" paths open CreatedVideoActivity with the path, the index and a
                    // fromStory flag; every other path opens the story viewer at the same
                    // position.
                    if (path.endsWith(".mp4")) {
                        Intent intent = new Intent(InstasaveActivity.activeInstance.getApplicationContext(), CreatedVideoActivity.class);
                        intent.putExtra("videoPath", path);
                        intent.putExtra("index", position);
                        intent.putExtra("fromStory", true);
                        InstasaveActivity.activeInstance.startActivity(intent);
                    } else {
                        InstasaveActivity.activeInstance.openStoryViewer(position);
                    }
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0)
                        position = (int) v.getTag();

                    // The position indexes this adapter's list, which includes ad rows.
                    longClickListener.onItemLongClick(position);
                    return true;
                }
            });
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;

        public AdViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.tvAppName);
            imageView = v.findViewById(R.id.ivStoryImage);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Falls back to the tag when RecyclerView reports no position for this holder.
                    if (getAdapterPosition() < 0) position = (int) v.getTag();
                    // The image and the title both open the same banner dialog for this row's ad
                    // info.
                    AppUtils.showBannerDialog(activity, items.get(position).getAdInfo());
                }
            });

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (getAdapterPosition() < 0) position = (int) v.getTag();
                    AppUtils.showBannerDialog(activity, items.get(position).getAdInfo());
                }
            });
        }
    }
}
