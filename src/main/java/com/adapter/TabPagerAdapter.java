/*
 * Provides two tab pages, images at index 0 and videos at index 1, with the titles and page count
 * supplied by the caller.
 */
package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanbetec.MyImagesFragment;
import com.lanbetec.VideosFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    CharSequence[] titles;
    int count;

    public TabPagerAdapter(FragmentManager fm, CharSequence[] titles, int count) {
        super(fm);
        this.titles = titles;
        this.count = count;
    }

    @Override
    public Fragment getItem(int i) {
        // Any index other than 0 or 1 gets null, so count must not exceed 2.
        if (i == 0) {
            return new MyImagesFragment();
        } else if (i == 1) {
            return new VideosFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least count entries.
        return titles[position];
    }

}
