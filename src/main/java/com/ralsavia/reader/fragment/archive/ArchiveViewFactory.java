package com.ralsavia.reader.fragment.archive;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsavia.reader.fragment.archive.adapter.ArchiveAdapterHost;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;

/**
 * Supplies the layout, view holders and item binding used by the archive. When no factory is set,
 * the fragment falls back to GridArchiveLayout.
 */
public interface ArchiveViewFactory {
	/**
	 * Gets the archive layout with which the elements will be laid out
	 * @return the layout
	 */
	public ArchiveLayout getLayout();

	/**
	 * Creates the ViewHolder for the issues
	 * @param parent costructor parameter
	 * @param host the adapter host
	 * @return the ViewHolder
	 */
	public RecyclerView.ViewHolder createHolder(View parent, ArchiveAdapterHost host);
	
	/**
	 * Assigns the issue components to the ViewHolder
	 * @param holder ViewHolder
	 * @param entry IssueEntry Object with the data
	 * @return the actions for the bound item
	 */
	public ItemActions bindIssueItem(RecyclerView.ViewHolder holder, IssueEntry entry);
	
	/**
	 * Gets the number of columns in the archive
	 * @return the number of columns
	 */
	int getColumnCount();
}
