package com.ralsavia.reader.k.mail;

import com.ralsavia.reader.tracking.EventTracker;

/**
 * Package-level setter for the package-private tracker field of MailPlatform.
 */
public final class MailPlatformInjector {

	/**
	 * Injects the dependency into the given target object.
	 * 
	 * @param target
	 *            - The target object for the injection.
	 */
	@SuppressWarnings("unchecked")
	public static void injectTracker(MailPlatform target, EventTracker tracker) {
		// Replaces any existing tracker; a null value makes onShareUrl fail.
		target.tracker = tracker;
	}

}
