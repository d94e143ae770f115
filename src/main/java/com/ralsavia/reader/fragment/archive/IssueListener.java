package com.ralsavia.reader.fragment.archive;

import com.ralsavia.reader.model.Issue;

/**
 * Receives new issues to be shown.
 */
public interface IssueListener {

	/**
	 * Adds a new issue
	 * 
	 * @param issue
	 *            th eissue to add
	 */
	void addIssue(Issue issue);

}
