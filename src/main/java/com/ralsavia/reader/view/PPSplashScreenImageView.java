/*
 * Shows a splash drawable center-cropped, loading it through ResourceImageLoader from the
 * splash_src styleable attribute. On detach it takes the bitmap off the view and recycles it,
 * which frees its pixel memory when the splash leaves the window.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.support.ResourceImageLoader;

public class PPSplashScreenImageView extends ImageView {

    private ResourceImageLoader imageLoader;

    private int splashResId;

    public PPSplashScreenImageView(Context context) {
        super(context);
        readAttributes(null);
    }

    public PPSplashScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public PPSplashScreenImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        splashResId = R.drawable.null_icon;
        if (attrs != null) {
            TypedArray a = getContext().getTheme()
                                       .obtainStyledAttributes(attrs, R.styleable.PPSplashScreenImageView, 0, 0);
            try {
                // Replaces the null_icon default. With attributes but no splash_src the id becomes
                // 0, so null_icon is used only when no attributes are passed.
                splashResId = a.getResourceId(R.styleable.PPSplashScreenImageView_splash_src, 0);
            } finally {
                a.recycle();
            }
        }

        setScaleType(ScaleType.CENTER_CROP);
        imageLoader = new ResourceImageLoader(getResources());
        imageLoader.setImage(splashResId, this);

    }

    @Override
    protected void onDetachedFromWindow() {
        Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
        // Clearing the image first keeps the view from drawing a recycled bitmap. The cast expects
        // the drawable the loader set to be a BitmapDrawable.
        setImageBitmap(null);
        bm.recycle();
        super.onDetachedFromWindow();
    }
}
