/*
 * A zoomable PhotoView page. A single tap is routed by the runtime type of the constructor's
 * context: ViewImageActivity toggles its menu, StoryViewerActivity toggles its controls, and any
 * other context ignores the tap.
 */
package com.widget;

import android.content.Context;
import android.view.View;

import photo.video.instaandro.StoryViewerActivity;
import photo.video.instaandro.ViewImageActivity;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A zoomable viewer page. A single tap hides or shows the hosting viewer's controls.
 */
public class PagerImageView extends PhotoView {

    public PagerImageView(final Context context) {
        super(context);
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // The context must be the hosting activity itself. Any other context, such as the
                // application, makes the tap do nothing.
                if (context instanceof ViewImageActivity) {
                    ((ViewImageActivity) context).toggleMenuVisibility();
                } else if (context instanceof StoryViewerActivity) {
                    ((StoryViewerActivity) context).toggleControls();
                }
            }
        });
    }
}
