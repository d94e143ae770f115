/*
 * Passes each page the ViewPager selects to the activity's showPage, then to the base listener.
 * Scroll-state changes only go to the base class.
 */
package com.ralsavia.folioreader.gesture;

import android.support.v4.view.ViewPager;

import com.ralsavia.folioreader.PPFolioReaderActivity;

public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final PPFolioReaderActivity activity;

	public PageChangeListener(PPFolioReaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageSelected(int position) {
		activity.showPage(position);
		super.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);	
	}
}
