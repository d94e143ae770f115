/*
 * Makes a PagerAdapter page through its items endlessly. It reports Integer.MAX_VALUE pages
 * whenever any real item exists, and folds each pager position back onto a real index before
 * passing it to the subclass's createItem and removeItem. Subclasses supply only the real count
 * and the create and remove steps.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class BannerBaseAdapter extends PagerAdapter {
 
	@Override
	public final int getCount() {
		// Zero real items gives zero pages, so the pager shows nothing instead of folding
		// positions into an empty range.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}
 
	protected abstract int getRealCount();
 
	protected int toRealPosition(int position) {
		// Position 7 with 3 real items maps to 1. A real count of zero maps to 0.
		int realCount = getRealCount();
		return realCount == 0 ? 0 : position % realCount;
	}
 
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		return createItem(container, toRealPosition(position));
	}

	public abstract Object createItem(ViewGroup container,
		int position);
 
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		removeItem(container, toRealPosition(position), object);
	}
 
	protected abstract void removeItem(ViewGroup container,
		int position, Object object);
}
