/*
 * Immutable value describing a reading event for an issue variant. Equality and hashing use only
 * the issue id, the publication id and the variant, so two events differing only in tag or
 * timestamp are equal.
 */
package ralsavia.com.analytics.google;

import com.ralsavia.reader.model.issue.PPIssue;

public class ReadingEvent {

	private final PPIssue issue;
	private final int variant;
	private final long timestamp;
	private final String tag;

	public ReadingEvent(PPIssue issue, int variant, String tag, long timestamp) {
		this.issue = issue;
		this.variant = variant;
		this.timestamp = timestamp;
		this.tag = tag;
	}

	public PPIssue getIssue() {
		return issue;
	}

	public int getVariant() {
		return variant;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getTag() {
		return tag;
	}

	@Override
	public boolean equals(Object o) {
		try {
			ReadingEvent event = (ReadingEvent)o;
			// Tag and timestamp are deliberately not compared, keeping equals consistent with
			// hashCode.
			return issue.getIssueId().equals(event.getIssue().getIssueId()) &&
					issue.getPublicationId().equals(event.getIssue().getPublicationId()) &&
					variant == event.getVariant();
					
		} catch (ClassCastException e) {
			// Any object that is not a ReadingEvent compares unequal.
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals in the 31-multiplier pattern.
		int result = issue.getIssueId().hashCode();
		result = 31 * result + issue.getPublicationId().hashCode();
		result = 31 * result + variant;
		return result;
	}
}
