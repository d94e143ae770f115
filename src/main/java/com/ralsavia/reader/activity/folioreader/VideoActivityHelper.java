/*
 * Lets code outside the activity set the player's package-private analytics field, which the
 * activity never assigns.
 */
package com.ralsavia.reader.activity.folioreader;

import com.ralsavia.reader.tracking.EventTracker;

/**
 * Helper for the video player activity.
 */
public final class VideoActivityHelper {
	
	public static void setAnalytics(PPFolioVideoPlayerActivity activity, EventTracker eventTracker){
		activity.analytics = eventTracker;
	}
	
}
