package com.ralsavia.readers.bookmark;

import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Sets the launcher used by a bookmarks adapter to open bookmarked pages.
 */
public final class BookmarksAdapterBinder {

	/**
	 * Writes the package-level field directly; must run before a bookmark is opened.
	 */
	public static void setLauncher(BookmarksAdapter oAdapter, ReaderCallbacks launcher) {
		oAdapter.launcher = launcher;
	}

}
