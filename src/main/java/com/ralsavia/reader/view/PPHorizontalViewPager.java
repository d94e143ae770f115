/*
 * ViewPager whose touch handling is taken over by a SwipeHandler. It never consumes touches
 * itself; it passes each intercepted event with its x and scroll offset to the handler, and the
 * settings methods forward to that handler. Code-driven swipes use the fake-drag API through
 * canSwipe, swipeBy and endSwipe, called in that order.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralsavia.reader.navigation.FragmentProvider;
import com.ralsavia.reader.view.verticalviewpager.VerticalViewPager;

public class PPHorizontalViewPager extends ViewPager implements SwipePager {

	private final SwipeHandler scrollController;
	
	public PPHorizontalViewPager(Context context) {
		this(context, new SwipeHandler());
	}

	public PPHorizontalViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, new SwipeHandler());
	}

	public PPHorizontalViewPager(Context context, SwipeHandler controller) {
		super(context);

		this.scrollController = controller;
	}

	public PPHorizontalViewPager(Context context, AttributeSet attrs, SwipeHandler controller) {
		super(context, attrs);

		this.scrollController = controller;
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// The pager never consumes touch events, so a finger drag does not scroll it directly.
    	return false;
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		scrollController.handleTouch(this, event, event.getX(), getScrollX());
    	// Events reach the handler but are never intercepted, so child views still receive them.
    	return false;
    }

	public void setTouchEnabled(boolean b) {
		scrollController.setSwipeEnabled(b);
	}

	public void setEnableSwipeBetweenSections(boolean b){
		scrollController.setAdapterIgnored(b);
	}
	
	@Override
	public void setCurrentItemOnSwipe(int item) {
		scrollController.setCurrentItemIfAllowed(this, item);
	}
	
	public void setEnablePageChangeOnFling(boolean b) {
		scrollController.setInterceptEnabled(b);
	}

	/**
	 * The provider is cast, so it must also be a PagerAdapter, or a ClassCastException is thrown.
	 */
	public void setAdapter(FragmentProvider adapter) {
		super.setAdapter((PagerAdapter) adapter);
	}

	public void setOnPageChangeListener(VerticalViewPager.OnPageChangeListener listener) {
		// Any call with the vertical listener type throws, while the inherited horizontal overload
		// still works.
		throw new IllegalArgumentException("An horizontal ViewPager should use only a horizontal OnPageChangeListener");
	}

	@Override
	public void setEnableGoNativeNext(boolean next) {
		scrollController.setNextAllowed(next);
	}

	@Override
	public void setEnableGoNativePrev(boolean prev) {
		scrollController.setPrevAllowed(prev);
	}

	/** Starts a programmatic swipe; false when one cannot start now. */
	@Override
	public boolean canSwipe() {
		return beginFakeDrag();
	}

	@Override
	public void swipeBy(float offset) {
		// Does nothing unless canSwipe has started a fake drag.
		if (isFakeDragging()) {
			fakeDragBy(offset);
		}
	}

	@Override
	public void endSwipe() {
		if (isFakeDragging()) {
			endFakeDrag();
		}
	}
}
