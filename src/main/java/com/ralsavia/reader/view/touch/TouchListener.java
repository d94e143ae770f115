/*
 * Each implementation handles a leftover MotionEvent on its own and returns nothing, so it cannot
 * report whether the event was consumed.
 */
package com.ralsavia.reader.view.touch;

import android.view.MotionEvent;

/**
 * One touch mode of the PDF reader view (swipe between pages, zoomed pan, two-finger zoom): gets
 * the touch events that the view's gesture detector did not consume.
 */
public interface TouchListener {

	void onTouchEvent(MotionEvent event);
}
