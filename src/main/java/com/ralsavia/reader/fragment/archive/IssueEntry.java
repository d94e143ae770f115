/*
 * Wraps one Issue as a selectable entry in the archive list.
 */
package com.ralsavia.reader.fragment.archive;

import com.ralsavia.reader.model.Issue;

public class IssueEntry extends SelectableItem<Issue>{

	public IssueEntry(Issue issue){
		this.item = issue;
	}
}
