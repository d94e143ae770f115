package com.ralsavia.folioreader.gesture;

import android.support.v4.view.ViewPager;

import com.ralsavia.folioreader.PPFolioReaderActivity;

/**
 * Forwards page selection to the activity before the base handling runs.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final PPFolioReaderActivity activity;

	public PageChangeListener(PPFolioReaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(int position) {
		// The activity is notified first, so it sees the new position before any base-class work.
		activity.onPageChanged(position);
		super.a(position);
	}

	@Override
	public void b(int state) {
		super.b(state);	
	}
}
