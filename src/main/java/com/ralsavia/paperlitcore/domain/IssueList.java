package com.ralsavia.paperlitcore.domain;

import android.util.DisplayMetrics;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a paged result from the issue list API.
 */
public class IssueList extends PagedResult {
	/**
	 * The issue list. This is built from JSON data.
	 */
	private List<Issue> issues = new ArrayList<Issue>();
	private final DisplayMetrics metrics;
	private final PPApplication.DisplayType displayType;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonDataObject setData(String data) {
		// Unlike the other setData overrides, this one adds the parsed issues to the existing
		// list, so calling it twice keeps the issues from both calls.
		return parseIssues(data);
	}

	public IssueList(DisplayMetrics metricsInUse, PPApplication.DisplayType displayType) {
		this.metrics = metricsInUse;
		this.displayType = displayType;
	}

	/**
	 * Method used to parse a string that contains the list of the issues.
	 *
	 * @param data the JSON string containing the list of the issues.
	 *
	 */
	public IssueList parseIssues(String data) {
		try {
			final JSONObject issuesRoot = new JSONObject(data);
			// Any JSON error stops the loop, but issues already added are kept.
			final JSONArray issueArray = issuesRoot.getJSONArray("items");
			for (int i = 0; i < issueArray.length(); i++) {
				final JSONObject item = issueArray.getJSONObject(i);
				String issueStr = item.toString();
				// Each item is turned back into a string and reparsed so that it can go through
				// Issue.load.
				final Issue newIssue = new Issue(metrics, displayType).load(issueStr);
				// Issues that fail isValid are dropped without any log entry.
				if (newIssue.isValid()) {
					issues.add(newIssue);
				}
			}
		} catch (JSONException e) {
			Logger.error("Error parsing the issue list");
		}
		// The raw data is stored last, so the issue list is built even if the superclass fails on
		// the data.
		return (IssueList) super.setData(data);
	}

	/**
	 * Get the issue at position index.
	 *
	 * @param index the position of issue.
	 * @return the issue at position index
	 */
	public Issue getIssue(int index) {
		return issues.get(index);
	}

	/**
	 * Returns the number of issues in the list.
	 *
	 * @return the number of issues
	 */
	public int getIssueCount() {
		return issues.size();
	}

	public Issue findIssue(String issueId) {
		// The issues list is never null here, since it is initialised at declaration and never
		// reassigned.
		if (null == issues || issues.size() == 0) {
			return null;
		}
		Issue firstIssue = issues.get(0);
		for (int i = 0; i < issues.size(); i++) {
			Issue issue = issues.get(i);
			if (issue.getIssueId().equals(issueId)) {
				return issue;
			}
		}
		// If no issue has the given id, the first issue is returned rather than null.
		return firstIssue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		boolean eq = obj == this;
		if (!eq && obj != null && obj.getClass() == this.getClass()) {
			IssueList other = (IssueList) obj;
			// Two lists are equal when their issues are equal in order, and the paging metadata is
			// not compared.
			eq = this.issues.equals(other.issues);
		}
		return eq;
	}

	public void addIssues(IssueList anotherList) {
		this.issues.addAll(anotherList.issues);
	}
}
