/*
 * Builds a page's pinch detector and its general gesture detector from one listener. Pinches,
 * scrolls, flings and taps therefore all reach the same StackGestureListener.
 */
package com.ralsavia.folioreader.gesture;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;

/**
 * The gesture detectors of one pager page, both reporting to its StackGestureListener.
 */
public class ContentSource {

	private final ScaleDetector scaleDetector;
	private final GestureDetectorCompat gestureDetector;

	public ContentSource(Context context, StackGestureListener listener) {
		scaleDetector = new ScaleDetector(context, listener);
		gestureDetector = new GestureDetectorCompat(context, listener);
		// The same listener also receives double taps, so single, double and confirmed taps are
		// handled in one place.
		gestureDetector.setOnDoubleTapListener(listener);
	}

	public ScaleDetector getScaleDetector() {
		return scaleDetector;
	}

	public GestureDetectorCompat getGestureDetector() {
		return gestureDetector;
	}
}
