/*
 * Sets the package-private tracker field of an HpubPageWebViewClient from code outside its
 * constructor.
 */
package com.ralsavia.hpubreader.hpub.view.component;

import com.ralsavia.reader.tracking.EventTracker;

public final class PageWebViewClientBinder {

	public static void injectTracker(HpubPageWebViewClient client, EventTracker tracker) {
		client.tracker = tracker;
	}
}
