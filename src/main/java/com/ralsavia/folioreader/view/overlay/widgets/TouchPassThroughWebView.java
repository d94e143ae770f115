/*
 * A PPOverlayWebView that reports every touch down as consumed and answers true to
 * needsParentIntercept, leaving all loading and display to the parent class.
 */
package com.ralsavia.folioreader.view.overlay.widgets;

import android.content.Context;
import android.view.MotionEvent;

import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.widgetdata.TouchPassThroughData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.overlay.PPOverlayWebView;
import com.ralsavia.reader.view.ReaderView;

public class TouchPassThroughWebView extends PPOverlayWebView {

    public TouchPassThroughWebView(Context context, Container action, boolean even, float density, ReaderView reader, LockableScrollView scrollView, PPFolioViewPager splitScrollView, TouchPassThroughData data) {
        super(context, action, even, density, reader, scrollView, splitScrollView, data);
    }

    /**
     * Returns true for each touch down, so every gesture is consumed from its first event.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    protected boolean needsParentIntercept() {
        return true;
    }
}
