/*
 * Turns single taps on a ViewPager into item clicks reporting the index of the page currently
 * shown, while leaving swiping intact. Both constructors install a GestureDetector that is fed
 * every touch event through an OnTouchListener. Because onSingleTapConfirmed waits out the
 * double-tap timeout, clicks arrive slightly delayed and a double tap produces no click.
 */
package com.ixtania;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ClickableViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Optional; when null, taps are detected but ignored.
     */
    private OnItemClickListener itemClickListener;

    public ClickableViewPager(Context context) {
        super(context);
        setupGestureDetector();
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestureDetector();
    }

    private void setupGestureDetector() {

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new SingleTapListener());

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Not consumed, so the pager still handles swipes
                return false;
            }
        });

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            // The position is the current page, not one derived from the tap coordinates.
            if (itemClickListener != null)
                itemClickListener.onItemClick(getCurrentItem());

            return true;
        }
    }
}
