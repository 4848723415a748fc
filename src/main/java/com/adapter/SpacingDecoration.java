/*
 * Gives every RecyclerView item half the spacing on its left and right and the full spacing on its
 * top and bottom.
 */
package com.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With spacing 10, side-by-side items end up 5 + 5 = 10 px apart, while rows end up 20 px
        // apart.
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
        outRect.bottom = spacing;
        outRect.top = spacing;

    }
}
