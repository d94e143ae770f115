/*
 * An Issue built from one search result entry; load and setData both route to parse.
 */
package com.ralsavia.paperlitcore.domain;

import android.util.DisplayMetrics;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.JsonDataObject;

public class SearchResult extends Issue {

	@Override
	public Issue load(String jsonString) {
		return parse(jsonString);
	}

	@Override
	public JsonDataObject setData(String jsonString) {
		return parse(jsonString);
	}

	public SearchResult(DisplayMetrics metrics, PPApplication.DisplayType displayType) {
		super(metrics, displayType);
	}

	public SearchResult parse(String jsonString) {
		// Calls the superclass load directly, because calling load here would go back through the
		// overriding load and recurse without end.
		super.load(jsonString);
		return this;
	}

	public int parseVariants() {
		return getInt("resultFound", 0);
	}
}
