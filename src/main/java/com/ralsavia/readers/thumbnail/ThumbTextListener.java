/*
 * Fills four text views with the selected page's title, upper-cased name, label and number from
 * the issue content, and blanks all of them when nothing is selected.
 */
package com.ralsavia.readers.thumbnail;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.logging.Logger;

/**
 * Bind text data to views
 */
public class ThumbTextListener implements AdapterView.OnItemSelectedListener {

	private final IssueContent source;
	private final TextView kicker;
	private final TextView author;
	private final TextView title;
	private final TextView description;

	public ThumbTextListener(IssueContent source, TextView kicker, TextView author, TextView title,
			TextView description) {
		this.source = source;
		this.kicker = kicker;
		this.author = author;
		this.title = title;
		this.description = description;
	}

	/**
	 * Views and fields are paired by position. ListThumbnailsFragment passes author, kicker,
	 * title, description, so the page name lands in the author view.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String titleText = "";
		String kickerText = "";
		String authorText = "";
		String descriptionText = "";
		// Each text starts empty, so a lookup that throws leaves that field and the later ones
		// blank while keeping those already read. For example, a failure in getPageLabel still
		// shows the title and name. The exception is logged, not rethrown, and the views are still
		// written.
		try {
			titleText = source.getPageTitle(position);
			String name = source.getPageName(position);
			// A null name stays null rather than becoming empty.
			kickerText = (name != null) ? name.toUpperCase() : null;
			authorText = source.getPageLabel(position);
			descriptionText = source.getPageNumber(position);

		} catch (Exception e) {
			Logger.warn("unable to populate thumb text: " + e.getMessage());
		}

		kicker.setText(kickerText);
		author.setText(authorText);
		title.setText(titleText);
		description.setText(descriptionText);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		kicker.setText("");
		author.setText("");
		title.setText("");
		description.setText("");
	}
}
