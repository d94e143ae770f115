/*
 * Builds the rect from the view's top-left corner in window coordinates plus its current width and
 * height.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.graphics.Rect;
import android.view.View;

/**
 * Where a view lies in its window, as a rectangle (the origin a popover is shown from).
 */
public final class ViewRects {

    private ViewRects() {
    }

    public static Rect rectOf(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Before layout the width and height are zero, so the rect is empty.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
