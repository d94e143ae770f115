/*
 * Turns vertical gestures into panel navigation by passing the vertical displacement from the
 * gesture's start to PanelFragment.handleScrollNavigation and handleFling.
 */
package com.ralsavia.reader.fragment.panel;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class VerticalGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final PanelFragment panel;

    public VerticalGestureListener(PanelFragment panel) {
        super();
        this.panel = panel;
    }

    @Override
    public boolean onScroll(MotionEvent originEvent, MotionEvent actualEvent, float distanceX, float distanceY) {
        // Uses total raw displacement since the down event, where a positive value means the
        // finger moved down. The base result of false is returned, so events are not consumed.
        float realDelta = actualEvent.getRawY() - originEvent.getRawY();
        panel.handleScrollNavigation(realDelta);
        return super.onScroll(originEvent, actualEvent, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent originEvent, MotionEvent actualEvent, float velocityX, float velocityY) {
        // Passes velocityY so the fling threshold is checked on the vertical axis.
        float realDelta = actualEvent.getRawY() - originEvent.getRawY();
        // The inverted delta is passed as second argument
        panel.handleFling(realDelta, -realDelta, velocityY);
        return super.onFling(originEvent, actualEvent, velocityX, velocityY);
    }

}
