/*
 * Template for opening a folio in the reader. startFolio first runs openFolio, which either
 * installs a done callback or clears pending downloads on the shared queue, detaches the activity
 * from the previous folio and calls onFinished. It then calls the subclass's loadIssue. When a new
 * Folio is ready, subclasses call showFolio, which attaches the activity as its listener and
 * displays it.
 */
package com.ralsavia.folioreader;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.DownloadQueue;
import com.ralsavia.reader.support.Callback;

public abstract class FolioOpener {
	public final void startFolio(PPFolioReaderActivity activity, Folio fromFolio, Boolean purchased, String anchor, boolean animated) {
		openFolio(activity, fromFolio, null);
		loadIssue(activity, purchased, anchor, animated);
	}

	public void openFolio(PPFolioReaderActivity activity, Folio fromFolio, Callback callback) {
		DownloadQueue downloadQueue = PPApplication.getInstance().getLocalStore();
		if (callback != null) {
			downloadQueue.setDoneCallback(callback);
		} else {
			downloadQueue.clearPending();
		}
		if (fromFolio != null) {
			fromFolio.removeListener(activity);
		}

		onFinished();
	}

	protected void showFolio(PPFolioReaderActivity activity, Folio folio, boolean animated) {
		if (folio != null) {
			folio.setListener(activity);
			activity.setIssue(folio, animated);
		}
	}

	protected abstract void loadIssue(PPFolioReaderActivity activity, Boolean purchased, String anchor, boolean animated);

	protected abstract void onFinished();

	protected abstract boolean isIdle();
}
