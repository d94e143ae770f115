/*
 * Operations used to drive a table-of-contents panel; TableOfContentsFragment implements it, with
 * isAdded satisfied by Fragment's own method.
 */
package com.ralsavia.readers.toc;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.reader.model.issue.IssueAccessState;

public interface TableOfContentsView {

	boolean isAdded();
	
	boolean isShowing();

	void slideOut(FragmentActivity activity);

	void slideIn(FragmentActivity activity);
	
	void onIssueChanged(boolean readingModeChanged, String id,
			IssueAccessState accessGranted, String articleId,
			String categoryId, String authorId, String tag, String query,
			int currentPage, String dossierId);

	void refresh();
	
}
