package com.ralsavia.reader.fragment.archive;

import android.support.v7.widget.RecyclerView;

/**
 * Establish the structure with which the archive is arranged
 */
public interface ArchiveLayout {
	
	/**
	 * Does some calculations as how the elements will be arranged
	 */
	void prepare();
	
	/**
	 * Gets the layout manager to arrange the elements in the list
	 * @return a layout manager
	 */
	RecyclerView.LayoutManager getLayoutManager();
	
	/**
	 * Gets the desired with to be assigned to the issues in the layout
	 * @return the issue width
	 */
	int getIssueWidth();
}
