/*
 * Turns a cached issue file into a ready issue. When a file arrives, the loader builds the issue
 * and reads its metadata from the file. The issue is then set on the application instance and
 * passed to the wrapped callback. Any error goes to that callback's onFailure.
 */
package com.ralsavia.reader.model.issue;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.download.cache.CacheCallback;

import java.io.File;
import java.io.FileInputStream;

class DownloadHandler extends CacheCallback {
		
	private final CacheCallback callback;
	private final IssueLoader loader;

	public DownloadHandler(CacheCallback callback, IssueLoader loader) {
		this.callback = callback;
		this.loader = loader;
	}

	@Override
	public void onFile(String key, File file) {
		
		PPIssue issue = loader.build();

		try {
			loader.loadMetadata(new FileInputStream(file));
			PPApplication.getInstance().setIssue(issue);
			callback.onIssueReady(issue);
		} catch (Exception e) {
			callback.onFailure(e);
		}
		
	}

	@Override
	public void onFileError(String key, Exception e) {
		callback.onFailure(e);
	}
	
}
