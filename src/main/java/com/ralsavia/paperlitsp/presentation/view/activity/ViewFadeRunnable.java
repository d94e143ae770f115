/*
 * Runnable that fades a view to a target visibility when run, for example after being posted to a
 * handler. GONE plays fade_out and applies GONE at the end; any other value is applied at once and
 * then faded in. Both paths reset alpha to 1 when the animation ends and run for 500 ms.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.logging.Logger;

public class ViewFadeRunnable implements Runnable {

    private final Context context;
    private final View view;
    private final int visibility;

    public ViewFadeRunnable(View view, Context context, int visibility) {

        this.view = view;
        this.context = context;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        Animation animation;
        // Only GONE takes the fade-out path; INVISIBLE goes through the fade-in branch below.
        if (this.visibility == View.GONE) {
            animation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
            animation.setStartOffset(0);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Logger.debug("fade out animation started");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //nothing to do
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is applied only once the fade ends, so the view stays on screen while
                    // fading; alpha is then reset to 1 so the view is opaque when shown again.
                    ViewFadeRunnable.this.view.setVisibility(ViewFadeRunnable.this.visibility);
                    ViewFadeRunnable.this.view.setAlpha(1);
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
            animation.setStartOffset(0);
            // The target visibility is applied before fade-in so the animation is visible, and so that a fade-out
            // asked before the animation's first frame sees the view shown. This includes INVISIBLE, which would
            // stay hidden.
            this.view.setVisibility(this.visibility);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Logger.debug("fade in animation started");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //nothing to do
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewFadeRunnable.this.view.setAlpha(1);
                }
            });
        }

        // The 500 ms set here overrides the duration declared in either animation resource.
        animation.setDuration(500);
        this.view.startAnimation(animation);
    }
}
