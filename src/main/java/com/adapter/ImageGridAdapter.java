/*
 * Shows media files as a grid of square cells in a RecyclerView, with a multi-select mode. Each
 * bind loads the file's thumbnail with Glide and passes taps to the caller's click and long-click
 * listeners, which must be set before the user touches a cell. Selection lives in each MediaItem's
 * selected flag, while selectedCount, allSelected and checkboxVisibility track the mode.
 * selectItem shows the checkboxes and clearSelection hides them. getSelectedItems and
 * getSelectedPaths read the flags back, for example to feed removeItems.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.video.instaandro.R;

public class ImageGridAdapter extends RecyclerView.Adapter {
    Context context;
    ItemClickListener clickListener;
    ItemLongClickListener longClickListener;
    private List<MediaItem> items;
    /**
     * Refreshed only when getItemCount runs, so it holds the size seen at the last layout pass;
     * toggleSelectAll and checkbox taps compare against it.
     */
    int totalCount;

    /**
     * True when every item is selected; flipped by toggleSelectAll and recomputed on each checkbox
     * tap.
     */
    boolean allSelected;
    /**
     * Kept by checkbox taps, selectItem and toggleSelectAll; not updated by removeItem or
     * removeItems.
     */
    int selectedCount;
    /**
     * One shared params object sized to a third of the screen width, applied to every cell,
     * thumbnail and checkbox.
     */
    FrameLayout.LayoutParams layoutParams;

    int screenWidth = AppUtils.screenWidth;
    int screenHeight = AppUtils.screenHeight;
    /**
     * Applied to each checkbox at bind time; GONE hides selection until selectItem passes a
     * visible value.
     */
    int checkboxVisibility = View.GONE;

    public ImageGridAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.context = context;

        // Uses 720x1280 when AppUtils has not recorded a screen size, so the cell size stays
        // positive.
        screenWidth = screenWidth < 1 ? 720 : screenWidth;
        screenHeight = screenHeight < 1 ? 1280 : screenHeight;

        // Three columns, each cell 5 px smaller than a third of the width; a 720 px wide screen
        // gives 720 / 3 - 5 = 235 px square cells.
        layoutParams = new FrameLayout.LayoutParams((screenWidth / 3) - 5, (screenWidth / 3) - 5);
        layoutParams.gravity = Gravity.CENTER;
    }


    @Override
    public int getItemCount() {
        totalCount = items.size();
        return totalCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindImageHolder((ImageViewHolder) viewHolder, position);
    }

    public void bindImageHolder(final ImageViewHolder holder, final int position) {
        final MediaItem item = items.get(position);
        // Decodes at the cell size so the bitmap is no larger than the cell, skips the crossfade,
        // and shows the error drawable if the file can't be decoded.
        Glide.with(context).load(new File(item.path)).override(layoutParams.width, layoutParams.width).dontAnimate().error(R.drawable.error_image).into(holder.thumbnail);

        // The tag carries the bound position to the checkbox's click handler, which is created
        // once per holder and so can't capture it.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(checkboxVisibility);
        // Restores the item's flag because a recycled holder keeps the previous item's checked
        // state.
        holder.checkBox.setChecked(item.selected);

        // The listener captures this bind's position; removeItem rebinds the following rows so
        // their captured positions move with the list.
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

                // Returning true consumes the long press so a normal click does not also fire.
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
        // removeAll matches by equals, which MediaItem does not override, so only the very
        // instances from this list are removed.
        items.removeAll(selected);
        notifyDataSetChanged();
    }

    public void selectItem(int position, int visibility) {
        checkboxVisibility = visibility;

        // Passing -1 only switches checkbox visibility, without marking any item.
        if (position != -1) {
            // Counts only a newly selected item, so selecting the same position twice leaves
            // selectedCount unchanged.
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

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        ToggleButton checkBox;

        public ImageViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.ivAlbumThumb);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setLayoutParams(layoutParams);

            checkBox = view.findViewById(R.id.checkBox1);
            checkBox.setLayoutParams(layoutParams);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The scale animation runs on the checkbox's parent, so the item layout must
                    // wrap the checkbox in a FrameLayout or this cast fails.
                    Animation thumbAnim = AnimationUtils.loadAnimation(context, R.anim.scale_btn);
                    ((FrameLayout) view.getParent()).startAnimation(thumbAnim);

                    int position = (Integer) view.getTag();
                    // Only the model and counters change here; the ToggleButton already shows its
                    // new state, so no notify call is made.
                    items.get(position).selected = !items.get(position).selected;
                    selectedCount = items.get(position).selected ? selectedCount + 1 : selectedCount - 1;
                    // For example, with 4 items and 3 selected, checking the last one makes
                    // selectedCount 4 and allSelected true.
                    allSelected = selectedCount == totalCount;
                }
            });

            view.setLayoutParams(layoutParams);
        }
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_item_images, parent, false);
        ImageViewHolder holder = new ImageViewHolder(v);

        return holder;
    }

    public ArrayList<MediaItem> getSelectedItems() {
        // Builds a new list in adapter order on each call; it is empty when nothing is selected.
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
        // Hiding the checkboxes leaves selection mode; the loop then clears every flag before all
        // rows rebind.
        checkboxVisibility = View.GONE;
        selectedCount = 0;
        for (MediaItem item : items) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        // notifyItemRemoved animates the removal, and the range change rebinds rows from position
        // onward so their tags and listeners get the shifted positions; removing index 2 of 5
        // moves old rows 3 and 4 to 2 and 3.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    public void toggleSelectAll() {
        // Selects everything unless allSelected was already true, in which case it clears
        // everything; the count is then set to totalCount or 0 to match.
        allSelected = !allSelected;
        for (MediaItem item : items) {
            item.selected = allSelected;
        }
        selectedCount = allSelected ? totalCount : 0;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        // Uses the same filter and order as getSelectedItems but returns only the paths.
        final ArrayList<String> selectedItems = new ArrayList<String>();

        for (MediaItem item : items) {
            if (item.selected) {
                selectedItems.add(item.path);
            }
        }

        return selectedItems;
    }

}
