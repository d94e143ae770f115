/*
 * Base pager adapter for the vertical pager. Each ViewGroup callback casts its container to View
 * and forwards to the View-typed overload, so subclasses override only the View versions. Those
 * overloads do nothing by default, except instantiateItem and destroyItem, which throw until a
 * subclass overrides them. isViewFromObject and getCount stay abstract. Change notification goes
 * through a private DataSetObservable instead of the base class's.
 */
package com.ralsavia.reader.view.verticalviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of {@link PagerAdapter} for vertical pagers.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {

	/**
	 * Holds only the observers registered through this class, and notifyDataSetChanged notifies
	 * exactly these.
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();

	@Override
	public void startUpdate(ViewGroup container) {
		startUpdate((View) container);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateItem((View) container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		destroyItem((View) container, position, object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		setPrimaryItem((View) container, position, object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		finishUpdate((View) container);
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Every subclass must override this, because the ViewGroup overload always ends up here.
		throw new UnsupportedOperationException(
				"Required method instantiateItem was not overridden");
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		throw new UnsupportedOperationException(
				"Required method destroyItem was not overridden");
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no adapter state is kept across recreation, and restoreState
		// correspondingly ignores what it gets.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public int getItemPosition(Object object) {
		// -1 is PagerAdapter.POSITION_UNCHANGED, so after a data change the pager keeps every
		// existing item where it is.
		return -1;
	}

	@Override
	public void notifyDataSetChanged() {
		dataSetObservable.notifyChanged();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public float getPageWidth(int position) {
		// Each page fills the whole pager, and getItemWidth below reports the same full width.
		return 1;
	}

	@Override
	public abstract boolean isViewFromObject(View view, Object object);

	@Override
	public abstract int getCount();

	public float getItemWidth(int position) {
		return 1.0f;
	}
}
