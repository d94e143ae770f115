/*
 * Supplies the archive panel's views: ArchiveViewHolder rows, a grid layout, and per-issue actions
 * that open the issue through the app's URL handler using the Activity given at construction.
 */
package com.ralsavia.reader.fragment.panel.nativepanel.archive;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.fragment.archive.ArchiveLayout;
import com.ralsavia.reader.fragment.archive.ArchiveViewFactory;
import com.ralsavia.reader.fragment.archive.GridArchiveLayout;
import com.ralsavia.reader.fragment.archive.IssueEntry;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveAdapterHost;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveViewHolder;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;
import com.ralsavia.reader.model.Issue;

class ArchiveAdapterFactory implements ArchiveViewFactory {
	
	private Activity activity;

	ArchiveAdapterFactory(Activity activity) {
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder createHolder(final View view, ArchiveAdapterHost host) {
		return new ArchiveViewHolder(view, host);
	}

	@Override
	public int getColumnCount() {
		return R.layout.issue_item;
	}

	@Override
	public ItemActions bindIssueItem(RecyclerView.ViewHolder viewHolder,
			final IssueEntry entry) {
		// Item click, long click, check click and info click all open the issue. A download click
		// does nothing.
		return new ItemActions() {

			@Override
			public void onItemClick(View view) {
				openIssue(entry);
			}

			@Override
			public void onItemLongClick(View view) {
				openIssue(entry);
			}

			@Override
			public void onCheckClick(View view) {
				openIssue(entry);
			}

			@Override
			public void onDownloadClick(View view) {
			}

			@Override
			public void onInfoClick(View view) {
				openIssue(entry);
			}
		};
	}
	
	private void openIssue(IssueEntry entry) {
		Issue i = entry.getItem();
		PPApplication.openUrl(activity, "ralsavia://read/" + i.getPublicationId() + "/" + i.getIssueId());
	}

	@Override
	public ArchiveLayout getLayout() {
		// Returns a new GridArchiveLayout on every call.
		return new GridArchiveLayout(activity);
	}

}
