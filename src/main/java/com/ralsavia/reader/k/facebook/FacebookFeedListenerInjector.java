package com.ralsavia.reader.k.facebook;

import com.ralsavia.reader.tracking.EventTracker;

/**
 * Package-level setter so the tracker can be assigned to the package-private field from outside
 * the listener.
 */
public final class FacebookFeedListenerInjector {

	/**
	 * Injects the dependency into the given target object.
	 * 
	 * @param target -
	 *            The target object for the injection.
	 */
	@SuppressWarnings("unchecked")
	public static void injectTracker(FacebookFeedListener target, EventTracker tracker) {
		// Overwrites any tracker already set; a null tracker leads to a failure the first time a
		// post is tracked.
		target.tracker = tracker;
	}

}
