/*
 * Wraps a GestureDetector as a View.OnTouchListener, so any view it is set on reports confirmed
 * single taps through ReadyCallback.onReady. onDown returns true, so the listener consumes the
 * down event and the view's own onTouchEvent never receives it.
 */
package com.ralsavia.readers.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralsavia.reader.interfaces.ReadyCallback;

/**
 * Touch listener for the reader's touch areas: a confirmed single tap is passed on to the
 * callback (for example to show or hide the toolbar). Other gestures are not acted on.
 */
public class TocFragment implements View.OnTouchListener {

    private final GestureDetector detector;

    public TocFragment(Context context, final ReadyCallback callback) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture so the following events arrive and a tap can be seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A null callback is allowed; taps are then consumed with no effect.
                if (callback != null) {
                    callback.onReady();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result tells the view whether the listener consumed this event.
        return detector.onTouchEvent(event);
    }
}
