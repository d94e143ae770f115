/*
 * Drives animated vertical scrolling of a StackVertScrollView with an OverScroller. Each frame is
 * posted to the view, advances the scroller and moves the view through scrollToInternal, then
 * reposts itself until the scroller finishes. mode records what is running (-1 none, 0 scroll, 1
 * fling), so finishAnimation can choose the follow-up. Every start calls stop first, so only one
 * frame loop runs.
 */
package com.ralsavia.folioreader.view;

import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

public class ScrollAnimator {

    private OverScroller scroller;

    private StackVertScrollView scrollView;
    private int mode = -1;
    /**
     * Applies each offset through scrollToInternal, so the view's page and direction stay current
     * during the animation.
     */
    private Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            scrollView.scrollToInternal(scroller.getCurrY());
            if (scroller.isFinished()) {
                scrollView.removeCallbacks(this);
                finishAnimation();
            } else {
                scrollView.post(this);
            }
        }
    };

    public ScrollAnimator(StackVertScrollView scrollView) {
        this.scrollView = scrollView;
        scroller = new OverScroller(scrollView.getContext(),
                new DecelerateInterpolator());
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        stop();
        mode = 0;
        scroller.startScroll(startX, startY, dx, dy);
        scrollView.post(frameCallback);
    }

    public void startFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        stop();
        mode = 1;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        scrollView.post(frameCallback);
    }

    /**
     * Resetting mode means isFlinging turns false at once and the stopped animation never reaches
     * finishAnimation.
     */
    public void stop() {
        scrollView.removeCallbacks(frameCallback);
        if (scroller != null) {
            scroller.forceFinished(true);
        }
        mode = -1;
    }

    private void finishAnimation() {
        switch (mode) {
            case 0:
                scrollView.finishScroll();
                break;
            case 1:
                // A fling ends with a snap one page in the last scroll direction when snapping is
                // allowed. Otherwise the position is only recorded.
                if (scrollView.canSnapPage()) {
                    scrollView.updateCurrPage();
                    scrollView.scrollToNextPage();
                } else {
                    scrollView.finishScroll();
                }
                break;

        }
        mode = -1;
    }

    public boolean isFlinging() {
        return mode == 1;
    }
}
