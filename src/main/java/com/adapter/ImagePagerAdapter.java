/*
 * Supplies full-screen image pages to a ViewPager from a list of ImageInfo entries.
 * instantiateItem inflates a page, loads the entry's imageUrl or, when that is null, its bundled
 * resource id with Glide, adds the page to the container and returns the page view itself as the
 * key. isViewFromObject and destroyItem both rely on that key being the view.
 */
package com.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixtania.ImageInfo;

import java.util.ArrayList;

import photo.video.instaandro.R;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<ImageInfo> items;
    LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<ImageInfo> items) {
        this.context = context;
        this.items = items;
        // The inflater is looked up once, so every page inflation reuses it.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        FrameLayout itemView = (FrameLayout) this.inflater.inflate(R.layout.full_item, view, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        String path = this.items.get(position).imageUrl;
        // Load from the path when there is one, otherwise from the bundled resource
        (path != null ? Glide.with(this.context).load(path) : Glide.with(this.context).load(Integer.valueOf(this.items.get(position).getResourceId()))).asBitmap().into(imageView);
        view.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view as its key.
        return view == object;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }
}
