/*
 * Moves the reader to the tapped item, treating the adapter position directly as the page index.
 */
package com.ralsavia.readers.thumbnail;

import android.view.View;
import android.widget.AdapterView;

import com.ralsavia.reader.interfaces.ReaderSession;

/**
 * navigates to the page represented by this thumbnail
 * 
 */
public class SectionClickListener implements AdapterView.OnItemClickListener {

	private final ReaderSession navigator;

	public SectionClickListener(ReaderSession navigator) {
		this.navigator = navigator;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		navigator.onPositionChanged(position, true);
	}
}
