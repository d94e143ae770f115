/*
 * Turns horizontal gestures into panel navigation by passing the horizontal displacement from the
 * gesture's start to PanelFragment.handleScrollNavigation and handleFling.
 */
package com.ralsavia.reader.fragment.panel;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final PanelFragment panel;

    public HorizontalGestureListener(PanelFragment panel) {
        super();
        this.panel = panel;
    }

    @Override
    public boolean onScroll(MotionEvent originEvent, MotionEvent actualEvent, float distanceX, float distanceY) {
        // Uses total raw displacement since the down event, not the per-event distanceX. A
        // positive value means the finger moved right.
        float realDelta = actualEvent.getRawX() - originEvent.getRawX();
        panel.handleScrollNavigation(realDelta);
        // Returns the base listener's result, which is false, so the gesture detector does not
        // treat these events as consumed.
        return super.onScroll(originEvent, actualEvent, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent originEvent, MotionEvent actualEvent, float velocityX, float velocityY) {
        // Passes the horizontal fling velocity so the threshold check uses the axis this listener
        // watches.
        float realDelta = actualEvent.getRawX() - originEvent.getRawX();
        // The inverted delta is passed as second argument
        panel.handleFling(realDelta, -realDelta, velocityX);
        return super.onFling(originEvent, actualEvent, velocityX, velocityY);
    }

}
