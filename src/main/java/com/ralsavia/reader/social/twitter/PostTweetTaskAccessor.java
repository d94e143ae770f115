/*
 * Assigns a task's package-visible analytics field, which is used after a successful tweet.
 */
package com.ralsavia.reader.social.twitter;

import com.ralsavia.reader.tracking.EventTracker;

public final class PostTweetTaskAccessor {
	
	public static void setAnalytics(PostTweetTask p, EventTracker analytics) {
		p.analytics = analytics;
	}

}
