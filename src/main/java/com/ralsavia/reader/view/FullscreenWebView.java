/*
 * A web view that reports double taps to a listener as single tap events and can move itself
 * between two parent containers. Every touch first goes through a gesture detector. The detector's
 * listener only raises a flag, and onTouchEvent then reads and clears that flag, so the detector
 * must see each event before the flag is checked. The containers come from setters, and the moves
 * are posted to the view's message queue.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A WebView capable of showing fullscreen content.
 *
 */
public class FullscreenWebView extends PPWebView {

    /**
     * Starts as a listener that does nothing, so dispatchTap can call it before any listener is
     * set.
     */
    private TapListener tapListener;

    private boolean doubleTapEnabled;
    private boolean doubleTapped;

    private ViewGroup fullscreenContainer;
    private ViewGroup inlineContainer;

    public FullscreenWebView(Context context) {
        super(context);

        tapListener = new NoOpTapListener();

        // gestureListener is a field initializer, which runs before this constructor body, so it
        // is already set when the detector is built.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
    }

    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        // With double taps enabled, the event goes on to the web view's own handling. Otherwise
        // the double tap is consumed and turned into one onTap call, and the parent is told not to
        // intercept the rest of the gesture.
        if (!doubleTapEnabled && doubleTapped) {
            doubleTapped = false;

            dispatchTap();
            disallowParentIntercept();

            return true;
        }

        return super.onTouchEvent(event);
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();

        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void dispatchTap() {
        tapListener.onTap();
    }

    private final class NoOpTapListener implements TapListener {

        @Override
        public void onTap() {
        }
    }

    private final GestureDetectorCompat gestureDetector;

    /**
     * Records double taps so that onTouchEvent can consume them.
     */
    final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleTapped = true;
            return true;
        }
    };

    public void setFullscreenContainer(ViewGroup fullscreenContainer) {
        this.fullscreenContainer = fullscreenContainer;
    }

    public void setInlineContainer(ViewGroup inlineContainer) {
        this.inlineContainer = inlineContainer;
    }

    public void moveToInline() {
        post(new Runnable() {
            @Override
            public void run() {
                // Removal comes first because a view can have only one parent. Both containers
                // must have been set before this runnable runs.
                fullscreenContainer.removeView(FullscreenWebView.this);
                inlineContainer.addView(FullscreenWebView.this);
            }
        });
    }

    public void moveToFullscreen() {
        post(new Runnable() {
            @Override
            public void run() {
                inlineContainer.removeView(FullscreenWebView.this);
                fullscreenContainer.addView(FullscreenWebView.this);
            }
        });
    }
}
