/*
 * Sets a FolioReaderLauncher's issueLoader field directly, replacing any earlier value without
 * checks.
 */
package com.ralsavia.folioreader;

import com.ralsavia.reader.model.issue.IssueBuilder;

public final class FolioReaderLauncherBinder {

	public static void bindIssueRepository(FolioReaderLauncher launcher, IssueBuilder issueLoader) {
		launcher.issueLoader = issueLoader;
	}
}
