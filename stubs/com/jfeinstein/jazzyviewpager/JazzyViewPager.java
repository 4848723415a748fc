// Stand-in for JazzyViewPager (not served by any registry here): a ViewPager with an
// optional cube-out page transition and a position-to-page map filled by the adapter.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

    /** Outline colour read by the project's outline container (holo blue). */
    public static int sOutlineColor = 0xFF33B5E5;

    public enum TransitionEffect {
        Standard,
        CubeOut
    }

    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.CubeOut) {
            setPageTransformer(false, new CubeOutTransformer());
        } else {
            setPageTransformer(false, null);
        }
    }

    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    /**
     * Returns the stored View itself; the real pager returns the child the adapter matches to it.
     */
    public View findViewFromObject(int position) {
        Object obj = objects.get(position);
        return obj instanceof View ? (View) obj : null;
    }

    private static class CubeOutTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1f || position > 1f) {
                return;
            }
            page.setPivotX(position < 0f ? page.getWidth() : 0f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(90f * position);
        }
    }
}
