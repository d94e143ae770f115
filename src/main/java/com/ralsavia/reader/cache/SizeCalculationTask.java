package com.ralsavia.reader.cache;

import android.os.AsyncTask;

import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures sources of singular parts
 * and reports them back to the owner
 *         <p/>
 *         Does not do the actual download
 */
public class SizeCalculationTask extends AsyncTask<Void, Void, Map<String, Long>> {

	/**
	 * Measures sizes without downloading anything.
	 */
	private PageCache source;
	private List<String> paths;
	private IssueDownloader owner;
	private PPIssue issue;

	SizeCalculationTask(IssueDownloader owner, PageCache source, PPIssue issue, List<String> paths) {
		this.owner = owner;
		this.source = source;
		this.issue = issue;
		this.paths = paths;
	}

	/**
	 * Calculates sizes of given sources
	 */
	@Override
	protected Map<String, Long> doInBackground(Void... params) {
		Map<String, Long> result;
		// No paths gives an empty map, so the owner still gets a callback.
		if (paths == null || paths.isEmpty()){
			result =  new HashMap<>(0);
		}
		else
		{
			result = new HashMap<>(paths.size());
			for (String path : paths) {
				if (isCancelled()){
					// A cancelled task returns null, and AsyncTask then calls onCancelled, so the
					// owner is not notified.
					return null;
				}
				addSize(path, result);
			}
		}
		return result;
	}

	private void addSize(String path, Map<String, Long> result) {
		// Sizes of zero or less, such as unknown lengths, are left out of the map, so the owner
		// treats these paths as having no known size.
		int size = RalsaviaUtilities.getContentLength(source, path);
		if (size > 0) {
			result.put(path, (long) size);
		}
	}

	/**
	 * Notifies the downloader owner by calling startDownloadWithSizes with results. If there is
	 * no owner, does nothing
	 */
	@Override
	protected void onPostExecute(final Map<String, Long> sizes) {
		reportSizes(sizes);
	}

	/**
	 * Runs on the main thread; the owner then starts the real download with these sizes.
	 */
	protected void reportSizes(final Map<String, Long> sizes) {
		if (owner != null) {
			owner.startDownloadWithSizes(issue, sizes);
		}
	}
}
