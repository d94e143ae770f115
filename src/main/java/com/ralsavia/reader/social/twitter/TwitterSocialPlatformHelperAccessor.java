/*
 * Lets code in this package assign the helper's analytics field, which completeLogin uses for
 * tracking.
 */
package com.ralsavia.reader.social.twitter;

import com.ralsavia.reader.tracking.EventTracker;

public final class TwitterSocialPlatformHelperAccessor {
	
	public static void setAnalytics(TwitterSocialPlatformHelper p, EventTracker analytics) {
		p.analytics = analytics;
	}

}
