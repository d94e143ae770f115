/*
 * ViewPager that, while pages scroll, tells a FolioPagerAdapter through setChildMode which
 * neighbouring page is coming into view and how far it has moved.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralsavia.folioreader.pager.FolioPagerAdapter;
import com.ralsavia.reader.PPApplication;

public class PPFolioViewPager extends ViewPager {

	public PPFolioViewPager(Context context) {
		super(context);
	}

	public PPFolioViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		
		PagerAdapter adapter = getAdapter();
		if(adapter instanceof FolioPagerAdapter)
		{
			FolioPagerAdapter stack = (FolioPagerAdapter) adapter;
			int current = getCurrentItem();
			int offset = positionOffsetPixels;
			int page = current;
			
			// position equals the current item when swiping toward the next page; otherwise toward
			// the previous one, with the offset measured from the right edge: on a 1080 px screen
			// 300 becomes 780. Other adapters are ignored.
			if(position == current)
			{
				page += 1; // right
			}
			else
			{
				page -= 1; // left
				offset = PPApplication.getInstance().getDisplayMetrics().widthPixels - offset;
			}

            stack.setChildMode(page,offset);
		}
	}
}
