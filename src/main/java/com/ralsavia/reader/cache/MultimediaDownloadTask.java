/*
 * Fetches each multimedia source path in order on the AsyncTask background thread through the page
 * cache and moves zip downloads into the issue's files directory. After each path it calls
 * IssueDownloader.refreshProgress on the main thread. downloadedPaths grows as paths finish, and
 * the downloader reads it to compute progress and completion.
 */
package com.ralsavia.reader.cache;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads given sources
 * Delegates storage operations to the given storage instance
 *
 */
public class MultimediaDownloadTask extends AsyncTask<Void, Void, Void> {

	private final PageCache source;
	private final String thumbsName;
	private final PPIssue issue;
	private final FileHelper unzipper;
	private final IssueDownloader listener;
	private final List<String> paths;
	private final List<String> downloadedPaths = new ArrayList<>();

	MultimediaDownloadTask(PageCache source, String thumbsName, PPIssue issue, FileHelper unzipper, IssueDownloader listener, List<String> paths) {
		this.source = source;
		this.thumbsName = thumbsName;
		this.issue = issue;
		this.unzipper = unzipper;
		this.listener = listener;
		this.paths = paths;
	}

	@Override
	protected Void doInBackground(Void... params) {
		downloadFiles(params);
		return null;
	}

	protected Void downloadFiles(Void... params) {
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			try {
				// Cancellation is checked before each path, so a path already started runs to the
				// end.
				if (isCancelled()){
					return null;
				}

				File file = source.getCachedFileSync(path, true);
				if (file != null && file.exists() && path.endsWith(".zip")) {
					String dirPath = source.getIssueFilesPath(issue, path);
					// Index 0 holds the thumbs source whenever thumbsName is non-empty, matching
					// the insertion order in downloadMissingParts, and it goes to a "thumbs"
					// folder.
					if (i == 0 && !TextUtils.isEmpty(thumbsName)){
						dirPath = source.getIssueFilesDir(issue) + "thumbs";
					}

					File dir = new File(dirPath);
					unzipper.moveRecursively(file, dir);
				}
			} catch (IOException e) {
				Log.e("Ralsavia", "PPPdfCache.startLoadingMultimediaFiles - "+e);
			}
			// Recorded even after an IOException, so a failed path still counts as downloaded for
			// progress and completion.
			downloadedPaths.add(path);
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		// Runs on the main thread once for each publishProgress call made in the loop.
		publishUpdate();
	}

	protected void publishUpdate(Void... values) {
		if (listener != null) {
			listener.refreshProgress();
		}
	}

	public List<String> getDownloadedPaths() {
		return downloadedPaths;
	}

}
