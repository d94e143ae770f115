package com.ralsavia.reader.view;

import android.support.v4.view.PagerAdapter;

/**
 * Interface to "release" swipe control
 * 
 *
 */
public interface SwipePager {
	/**
	 * Performs a swipe
	 * @param value x offset
	 */
	void swipeBy(float value);
	
	/**
	 * Ends a swipe
	 */
	void endSwipe();

	/**
	 * @return the adapter of the pager
	 */
    PagerAdapter getAdapter();

	/**
	 * @return Returns whether a swipe can be performed
	 */
	public boolean canSwipe();

	/**
	 * @return the index of the current item
	 */
	public int getCurrentItem();

	/**
	 * Moves to the item only when the handler allows it.
	 */
	void setCurrentItem(int item);
	/**
	 * Moves to the item while a swipe gesture is in progress.
	 */
	void setCurrentItemOnSwipe(int item);
	/**
	 * Turns on or off going back to the previous native item.
	 */
	void setEnableGoNativePrev(boolean valueOfPrevEnabled);
	/**
	 * Turns on or off going on to the next native item.
	 */
	void setEnableGoNativeNext(boolean valueOfNextEnabled);
}
