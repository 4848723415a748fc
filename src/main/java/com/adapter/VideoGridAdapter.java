/*
 * Shows video files as a two-column grid in a RecyclerView, with a multi-select mode. Binding
 * loads a still thumbnail with Glide, stores the position in the checkbox tag and forwards taps to
 * the caller's click and long-click listeners, which must be set first. Selection is kept in each
 * MediaItem's selected flag, with selectedCount and allSelected as running totals. selectItem
 * shows the checkboxes, and clearSelection hides them and resets the totals. The getSelected
 * methods collect flagged items for removal.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.dalnera.data.AppUtils;

import java.util.ArrayList;
import java.util.List;

import photo.video.instaandro.R;

public class VideoGridAdapter extends RecyclerView.Adapter {
    Context context;
    ItemClickListener clickListener;
    ItemLongClickListener longClickListener;

    private List<MediaItem> items;
    /**
     * Updated only inside getItemCount, so it reflects the list size from the most recent layout
     * pass.
     */
    int totalCount;

    boolean allSelected;
    /**
     * Kept by checkbox taps, selectItem and toggleSelectAll; removals do not adjust it.
     */
    int selectedCount;

    /**
     * Shared by every cell, its thumbnail and its checkbox, so all three have the same square
     * size.
     */
    FrameLayout.LayoutParams layoutParams;

    int screenWidth = AppUtils.screenWidth;
    int screenHeight = AppUtils.screenHeight;

    /**
     * GONE until selectItem passes another visibility; every bind applies it to the checkbox.
     */
    int checkboxVisibility = View.GONE;

    public VideoGridAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.context = context;

        // Uses 720x1280 when AppUtils reports no screen size, keeping the cell width positive.
        screenWidth = (screenWidth < 1 ? 720 : screenWidth);
        screenHeight = (screenHeight < 1 ? 1280 : screenHeight);

        // Two columns, each cell 15 px narrower than half the width with a 2 px margin on every
        // side; a 720 px screen gives 345 px cells.
        layoutParams = new FrameLayout.LayoutParams((screenWidth / 2) - 15, (screenWidth / 2) - 15);
        layoutParams.setMargins(2, 2, 2, 2);
        layoutParams.gravity = Gravity.CENTER;
    }


    @Override
    public int getItemCount() {
        totalCount = items.size();
        return totalCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindVideoHolder((VideoViewHolder) viewHolder, position);
    }

    public void bindVideoHolder(final VideoViewHolder holder, final int position) {
        final MediaItem item = items.get(position);
        // Loads the path string as a still bitmap at cell size; the error drawable appears if
        // decoding fails.
        Glide.with(context).load(item.path).asBitmap().override(layoutParams.width, layoutParams.width).error(R.drawable.error_video).into(holder.thumbnail);

        holder.checkBox.setTag(position);
        // Recycled holders keep their old state, so visibility and the checked state are reset
        // from the model on every bind.
        holder.checkBox.setVisibility(checkboxVisibility);
        holder.checkBox.setChecked(item.selected);

        // Captures this bind's position; removeItem rebinds the rows after it so the captured
        // value moves with the list.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(position);
            }
        });

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickListener.onItemLongClick(position);

                // Returning true consumes the long press so the click listener is not also
                // triggered.
                return true;
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener longclickListener) {
        this.longClickListener = longclickListener;
    }

    public void removeItems(ArrayList<MediaItem> selected) {
        // MediaItem has no equals override, so removeAll drops only these exact instances, such as
        // the ones from getSelectedItems.
        items.removeAll(selected);
        notifyDataSetChanged();
    }

    public void selectItem(int position, int visibility) {
        checkboxVisibility = visibility;

        // Passing -1 switches checkbox visibility alone; a real position is counted only if it was
        // not yet selected, so repeats don't inflate selectedCount.
        if (position != -1) {
            if (!items.get(position).selected) selectedCount++;
            items.get(position).selected = true;
        }
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    public interface ItemLongClickListener {
        public void onItemLongClick(int position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ToggleButton checkBox;

        public VideoViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.ivImage);
            thumbnail.setLayoutParams(layoutParams);

            checkBox = view.findViewById(R.id.checkBox1);
            checkBox.setLayoutParams(layoutParams);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Animates the checkbox's parent, which the cast requires to be a FrameLayout
                    // in the item layout.
                    Animation thumbAnim = AnimationUtils.loadAnimation(context, R.anim.scale_btn);
                    ((FrameLayout) view.getParent()).startAnimation(thumbAnim);

                    // The position comes from the tag set in bindVideoHolder, since this listener
                    // is created once per holder.
                    int position = (Integer) view.getTag();
                    items.get(position).selected = !items.get(position).selected;
                    selectedCount = items.get(position).selected ? selectedCount + 1 : selectedCount - 1;
                    // For example, with 6 items and 5 selected, ticking the sixth makes
                    // selectedCount 6 and allSelected true, and unticking any item then sets it
                    // false.
                    allSelected = selectedCount == totalCount;
                }
            });

            view.setLayoutParams(layoutParams);
        }
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_video_item_main, parent, false);
        VideoViewHolder holder = new VideoViewHolder(v);

        return holder;
    }

    public ArrayList<MediaItem> getSelectedItems() {
        // Each call builds a new list in adapter order; it is empty if nothing is flagged.
        final ArrayList<MediaItem> selectedItems = new ArrayList<MediaItem>();
        for (MediaItem item : items) {
            if (item.selected) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public void clearSelection() {
        allSelected = false;
        // Leaves selection mode: hides the checkboxes, zeroes the count and clears every flag
        // before rebinding all rows.
        checkboxVisibility = View.GONE;
        selectedCount = 0;
        for (MediaItem item : items) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds rows from position onward so their tags and captured positions shift down by one
        // after the animated removal.
        notifyItemRangeChanged(position, items.size());
    }

    public void toggleSelectAll() {
        // Selects all unless allSelected is already true, in which case it clears all;
        // selectedCount then matches as totalCount or 0.
        allSelected = !allSelected;
        for (MediaItem item : items) {
            item.selected = allSelected;
        }
        selectedCount = allSelected ? totalCount : 0;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        // Uses the same filter and order as getSelectedItems, returning paths only.
        final ArrayList<String> selectedItems = new ArrayList<String>();

        for (MediaItem item : items) {
            if (item.selected) {
                selectedItems.add(item.path);
            }
        }

        return selectedItems;
    }

}
