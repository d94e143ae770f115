package com.ralsavia.reader.cache;

import com.ralsavia.reader.tracking.EventTracker;

/**
 * A helper class providing access to otherwise package private
 * fields and methods of IssueDownloader
 */
public final class DownloaderAccess {

	/**
	 * Injects status listener into given download
	 */
	public static void bindStatusListener(IssueDownloader downloader, EventTracker listener) {
		// The listener must be set before downloading, because the failure and completion paths
		// use it without a null check.
		downloader.statusListener = listener;
	}
}
