/*
 * Drives a ViewPager auto-slide: every 5000 ms, AutoScrollTask runs a 300 ms animation that
 * fake-drags the pager by one width, then reschedules itself. A touch on the pager stops the
 * cycle, and lifting the finger starts it again. A fake drag left open by a cancel or stop is
 * ended in stopAutoScroll or in the animator listener.
 */
package com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

public class AutoScrollHandler extends Handler {

    private final BannersPager banner;

    private final AutoScrollTask scrollTask = new AutoScrollTask();
    /**
     * Replaced on each slide, so cancel in stopAutoScroll reaches only the latest animation.
     */
    private ValueAnimator animator = new ValueAnimator();

    public AutoScrollHandler(BannersPager banner) {
        this.banner = banner;
    }

    public void handleTouch(MotionEvent event) {
        // Every action other than ACTION_UP stops the scroll, ACTION_CANCEL included, so only a
        // lifted finger restarts it.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            stopAutoScroll();
        } else {
            startAutoScroll();
        }
    }

    public void startAutoScroll() {
        // The first slide comes after a full 5000 ms delay, not at once.
        postDelayed(scrollTask, 5000);
    }

    public void stopAutoScroll() {
        // Ends any drag that is still in progress, so the pager is not left stuck partway between
        // pages.
        if (banner.isFakeDragging())
        {
            banner.endFakeDrag();
        }

        this.removeCallbacks(scrollTask);
        animator.cancel();
    }

    private void slideBanners(final boolean reverse) {
        // Animates from 0 to the pager width, so the summed deltas move exactly one page width.
        animator = ValueAnimator.ofInt(0, banner.getWidth());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (banner.isFakeDragging())
                {
                    banner.endFakeDrag();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (banner.isFakeDragging())
                {
                    banner.endFakeDrag();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Each slide gets a new listener, so lastValue starts at 0 each time. For example,
            // values 0, 120 and 400 give deltas 120 and 280.
            private int lastValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                int dx = value - lastValue;

                lastValue = value;

                if (banner.isFakeDragging())
                {
                    // reverse flips the sign of every delta.
                    banner.fakeDragBy((reverse ? -1 : 1) * dx);
                }
            }
        });
        animator.setDuration(300);
        // This call must run before start so the update callbacks that follow find isFakeDragging() true.
        banner.beginFakeDrag();
        animator.start();
    }

    public class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Always slides with reverse set to true.
            slideBanners(true);

            // Reposts itself, so the cycle continues until stopAutoScroll removes the callback.
            postDelayed(this, 5000);
        }
    }
}
