/*
 * Reuses PhonePageAdapter's views and changes only the thumbnail height, which is fixed from the
 * screen height given at construction and does not follow later size changes.
 */
package com.ralsavia.reader.pdf.adapter;

import android.content.Context;

import com.ralsavia.reader.interfaces.IssueContent;

/**
 * Page thumbnails for tablets: each thumbnail is a quarter of the screen height high.
 */
public class TabletPageAdapter extends PhonePageAdapter {

	private final int screenHeight;

	public TabletPageAdapter(Context context, IssueContent content, int screenHeight) {
		super(context, content);
		this.screenHeight = screenHeight;
	}

	@Override
	protected int getThumbnailHeight() {
		// Integer division: 1920 gives 480, and 1281 gives 320.
		return screenHeight / 4;
	}
}
