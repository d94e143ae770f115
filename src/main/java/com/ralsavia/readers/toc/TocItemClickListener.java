/*
 * Moves the reader's viewer when a table-of-contents row is tapped.
 */
package com.ralsavia.readers.toc;

import android.view.View;
import android.widget.AdapterView;

import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.readers.BaseReaderActivity;

public class TocItemClickListener implements AdapterView.OnItemClickListener {

	private final BaseReaderActivity activity;
	private final ReaderSession navigator;
	private final IssueContent source;
	private final TableOfContentsAdapter adapter;

	public TocItemClickListener(BaseReaderActivity activity,
			ReaderSession navigator, IssueContent issueContent,
			TableOfContentsAdapter adapter) {
		this.activity = activity;
		this.navigator = navigator;
		this.source = issueContent;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int number,
			long id) {

		// The value getPageWidth returns for the tapped row is passed to the viewer as the target
		// position.
		int pageNumber = source.getPageWidth(number);
		activity.getViewerDelegate().onPositionChanged(pageNumber, true);
	}
}
