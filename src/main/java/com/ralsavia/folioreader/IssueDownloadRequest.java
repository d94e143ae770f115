/*
 * forIssue must set the issue before start, because start reads it without a null check. start
 * enqueues the issue's parts with this object as their listener. onDownloadFinished detaches it
 * from each finished task and only logs failures.
 */
package com.ralsavia.folioreader;

import android.net.Uri;
import android.util.Log;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.DownloadListener;
import com.ralsavia.reader.model.DownloadQueue;
import com.ralsavia.reader.model.DownloadTask;
import com.ralsavia.reader.model.folio.PPIssueFolio;

import java.util.Map;

/**
 * Asks the download queue again for every part of a folio issue (its HTML resources and each
 * stack), under the same names the folio uses, so that parts a lost connection stopped are
 * fetched; requests for a part still queued merge with it.
 */
public class IssueDownloadRequest implements DownloadListener {

	private PPIssueFolio issue;

	public IssueDownloadRequest forIssue(PPIssueFolio issue) {
		this.issue = issue;
		return this;
	}

	public void start() {
		DownloadQueue queue = PPApplication.getInstance().getLocalStore();
		// Every part is enqueued with the Folio.xml URL as its source.
		Uri source = Uri.parse(issue.getFolioXmlUrl());
		String issueId = issue.serialize();
		// Notes that are absent or have size 0 are not requested.
		if (issue.getNotes() != null && issue.getNotes().getSize() > 0) {
			queue.enqueue(source, issue.getNotes().getResources(), issueId + "/HTMLResources", this);
		}
		if (issue.getPageIndex() != null) {
			for (Map.Entry<String, String> stack : issue.getPageIndex().entrySet()) {
				// Target names are the issue id plus the index key, so key s1 gives <id>/s1.
				queue.enqueue(source, Uri.parse(stack.getValue()), issueId + "/" + stack.getKey(), this);
			}
		}
	}

	@Override
	public void onDownloadFinished(DownloadTask task) {
		// Detaching first keeps a reused task from calling back again; failures are logged, not
		// retried.
		task.removeListener(this);
		if (task.getError() != null) {
			Log.w("FolioReader", "IssueDownloadRequest - " + task.getUrl() + " failed", task.getError());
		}
	}

	@Override
	public void onDownloadProgress(int percent, int processed) {
		// progress reaches the folio through its own listeners
	}
}
