/*
 * Supplies the views a ViewSwitcher swaps between, alternating between two cached slots on each
 * makeView call. Each slot is filled lazily with a blurred, center-cropped, transparent image view
 * that fills its frame. Later calls for the same slot return that same instance.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Fábrica de instancias de {@code ImageView} para ser usada con {@link android.widget.ViewSwitcher}
 *
 */
public class ImageViewFactory implements ViewSwitcher.ViewFactory {

    private final Context context;
    private ImageView firstView;
    private ImageView secondView;
    /**
     * Starts false, so the first makeView call fills secondView, the second fills firstView, and
     * the third returns secondView again.
     */
    private boolean useFirst = false;

    public ImageViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View makeView() {
        ImageView view;
        if (useFirst) {
            firstView = createImageView(firstView);
            view = firstView;
        } else {
            secondView = createImageView(secondView);
            view = secondView;
        }
        useFirst = !useFirst;
        return view;
    }

    private ImageView createImageView(ImageView reuse) {
        ImageView view = reuse;

        // A null slot gets a fresh view. An existing view is returned as it is, without resetting
        // its settings.
        if (view == null) {
            view = new BlurredCachedUrlImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

}
