package com.ralsavia.reader.k.facebook;

import com.ralsavia.reader.tracking.EventTracker;

public final class FacebookPlatformInjector {

	/**
	 * Injects the dependency into the given target object.
	 * 
	 * @param target -
	 *            The target object for the injection.
	 */
	@SuppressWarnings("unchecked")
	public static void injectTracker(FacebookPlatform target, EventTracker tracker) {
		target.tracker = tracker;
	}

}
