package com.ralsavia.reader.pdf.touch;

import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Static setters that put a URL-open handler and an event tracker into a ReaderGestureListener's
 * package-private fields, which its openAnnotation later reads.
 */
public final class GestureListenerBinder {

	public static void setDelegate(ReaderGestureListener target, UrlOpenHandler delegate) {
		target.delegate = delegate;
	}

	public static void setAnalytics(ReaderGestureListener target, EventTracker analytics) {
		target.analytics = analytics;
	}

}
