/*
 * Static helpers that attach a task executor and an event tracker to an overlay view; bindTracker
 * also hands the tracker to AnalyticsTracker.
 */
package com.ralsavia.folioreader.view.overlay;

import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.tracking.EventTracker;

public final class OverlayBinder {

	public static void bindModel(FolioOverlayView view, SafeTaskExecutor model) {
		view.contentModel = model;
	}

	public static void bindTracker(FolioOverlayView view, EventTracker tracker) {
		view.tracker = tracker;
		AnalyticsTracker.setTracker(tracker);
	}
}
