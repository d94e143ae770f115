/*
 * Plays a configurable entry or exit animation on a single image overlay, repeating it a set
 * number of times. The constructor decodes the image once, at the overlay's size for the even or
 * odd page. The image stays out of the layout until the first animation starts. Each state change
 * hides it, waits the configured delay, then chains runs through playNextAnimation and
 * onAnimationDone, with shownCount counting completed runs. The end callback fires once the run
 * limit is reached.
 */
package com.ralsavia.folioreader.view.overlay.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PageBitmapLoader;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.widgetdata.AnimatedOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.view.ReaderView;

public class AnimatedOverlayView extends FolioOverlayView {

    private final AnimatedOverlayData config;
    private final ImageView imageView;
    private final RelativeLayout imageContainer;
    /**
     * Completed runs in the current cycle; reset on every state change and whenever the view stops
     * being visible.
     */
    private int shownCount = 0;

    public AnimatedOverlayView(Context context, Container action, boolean even, float density, ReaderView reader, LockableScrollView scrollView, PPFolioViewPager folioViewPager, AnimatedOverlayData config) {
        super(context, config, action, density, reader, scrollView, folioViewPager, even);

        this.config = config;

        PageBitmapLoader bitmapLoader = new PageBitmapLoader(reader);
        Uri imageUri = config.getImageUri();
        // The bitmap is requested at the overlay rectangle's size, which depends on whether the
        // page is even or odd.
        Rect rect = config.getOverlayRect(even);

        this.imageView = new ImageView(context);

        // Without an image URI the ImageView stays empty, but the animation still runs on the
        // container.
        if (imageUri != null) {
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            int targetWidth = rect.width();
            int targetHeight = rect.height();
            Bitmap bitmap = bitmapLoader.loadBitmap(imageUri.toString(), Folio.ContentType.RASTER, targetWidth, targetHeight, true, false);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        }
        imageContainer = new RelativeLayout(context);
        imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(imageContainer);
    }


    @Override
    public void onStateChanged(final ResultCallback<Object> endCallback, boolean animated) {
        shownCount = 0;

        double delaySeconds = config.getDelaySeconds();

        // Removing the image first keeps it hidden during the delay; startAnimation adds it back
        // when the first run begins.
        imageContainer.removeView(imageView);

        // Seconds become milliseconds with truncation, so 1.5 gives 1500 ms and 0.0005 gives 0.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                playNextAnimation(endCallback);
            }
        }, (long) (delaySeconds * 1000));
    }

    private void playNextAnimation(final ResultCallback endCallback) {
        // isAlwaysShow bypasses both the visibility test and the run limit. Otherwise, with
        // showCount 3, runs 0, 1 and 2 play, and the fourth call completes the callback.
        if ((getVisibility() == VISIBLE && shownCount < config.getShowCount()) || config.isAlwaysShow()) {
            String animationName = config.getAnimationName();
            Animation animation = loadAnimationFor(animationName);

            if (animation != null) {
                startAnimation(endCallback, animation);
            } else {
                if (endCallback != null) {
                    endCallback.onResult(null);
                }
            }
        } else {
            if (endCallback != null) {
                endCallback.onResult(null);
            }
        }
    }

    private void startAnimation(final ResultCallback endCallback, Animation animation) {
        // Seconds to milliseconds, so 0.75 gives 750 ms.
        animation.setDuration((long) (config.getDurationSeconds() * 1000.0));
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onAnimationDone(endCallback);

            }
        });
        // Linear is the default, and an empty or unrecognised easing keeps it.
        animation.setInterpolator(new LinearInterpolator());

        String animationEasing = config.getEasing();

        if (!TextUtils.isEmpty(animationEasing)) {
            switch (animationEasing) {
                // CSS-style names: "ease" and "ease-in-out" both map to
                // accelerate-then-decelerate.
                case "ease":
                case "ease-in-out":
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    break;
                case "ease-in":
                    animation.setInterpolator(new AccelerateInterpolator());
                    break;
                case "ease-out":
                    animation.setInterpolator(new DecelerateInterpolator());
                    break;
            }
        }

        // The image is added only on the first run after onStateChanged removed it; the container,
        // not the image, is what animates.
        if (imageView.getParent() == null) {
            imageContainer.addView(imageView);
        }
        imageContainer.startAnimation(animation);
    }

    /**
     * Maps the configured name to an animation resource; any unrecognised name falls back to
     * fade-in.
     */
    private Animation loadAnimationFor(String animationName) {
        Animation animation;
        switch (animationName) {
            case "moveInFromLeft":
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left);
                break;
            case "moveInFromBottom":
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
                break;
            case "moveInFromTop":
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
                break;
            case "fadeOut":
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                break;
            default:
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                break;
        }
        return animation;
    }

    /**
     * Counts the finished run and chains the next one only while the view is visible; once hidden,
     * the chain stops here.
     */
    private void onAnimationDone(ResultCallback endCallback) {
        if (getVisibility() == VISIBLE) {
            shownCount++;
            playNextAnimation(endCallback);
        }
    }

    @Override
    protected void setVisibilityWithFade(int visibility, double durationSecs, ResultCallback willHide) {
        super.setVisibilityWithFade(visibility, durationSecs, willHide);

        // Any non-visible state resets the count, so the next show starts again from zero runs.
        if (visibility != VISIBLE) {
            shownCount = 0;
        }
    }

}
