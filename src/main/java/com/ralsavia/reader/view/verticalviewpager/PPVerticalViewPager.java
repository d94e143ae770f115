/*
 * Vertical pager that does no touch scrolling of its own. onTouchEvent consumes nothing.
 * onInterceptTouchEvent hands each event, with its Y position and the current vertical scroll, to
 * a SwipeHandler and never claims the gesture, so child views still receive it. The handler
 * decides when pages change. Each setter flips one handler flag, or for setCurrentItemOnSwipe asks
 * the handler to move to a page. Each instance owns one handler, passed in by the caller or
 * created by the shorter constructors.
 */
package com.ralsavia.reader.view.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralsavia.reader.view.SwipeHandler;
import com.ralsavia.reader.view.SwipePager;

/**
 * VerticalViewPager subclass that delegates touch handling to a {@link SwipeHandler}.
 */
public class PPVerticalViewPager extends VerticalViewPager implements SwipePager {

    /*
     * The touch handler is responsible of handling touch dispatching.
     */
    private final SwipeHandler touchHandler;

    public PPVerticalViewPager(Context context) {
        this(context, new SwipeHandler());
    }

    /**
     * This is the constructor layout inflation uses, and like the one-argument form it builds its
     * own default SwipeHandler.
     */
    public PPVerticalViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, new SwipeHandler());
    }

    public PPVerticalViewPager(Context context, SwipeHandler touchHandler) {
        super(context);
        this.touchHandler = touchHandler;

    }

    public PPVerticalViewPager(Context context, AttributeSet attrs,
                               SwipeHandler touchHandler) {
        super(context, attrs);
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the pager's built-in drag scrolling unused, so page moves come
        // only from the handler.
        return false;
    }

    /*
     * Touch events are only passed on to the handler; the pager never intercepts them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchHandler.handleTouch(this, ev, ev.getY(), getScrollY());
        return false;
    }

    public void setTouchEnabled(boolean touchEnabled)
    {
        touchHandler.setSwipeEnabled(touchEnabled);
    }

    @Override
    public void setEnableGoNativeNext(boolean enabled)
    {
        touchHandler.setNextAllowed(enabled);
    }

    public void setEnableSwipeBetweenSections(boolean enabled)
    {
        touchHandler.setAdapterIgnored(enabled);
    }

    @Override
    public void setCurrentItemOnSwipe(int nextItem)
    {
        touchHandler.setCurrentItemIfAllowed(this, nextItem);
    }

    public void setEnablePageChangeOnFling(boolean enabled)
    {
        touchHandler.setInterceptEnabled(enabled);
    }

	public void setAdapter(com.ralsavia.reader.navigation.FragmentProvider adapter) {
		// The provider must also be a VerticalPagerAdapter, otherwise this cast throws
		// ClassCastException.
		super.setAdapter((VerticalPagerAdapter) adapter);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Always throws, so a plain horizontal page-change listener can never be attached to this
		// pager.
		throw new IllegalArgumentException(
				"A vertical ViewPager should use only a vertical OnPageChangeListener");
	}

    @Override
    public void setEnableGoNativePrev(boolean enabled) {
        touchHandler.setPrevAllowed(enabled);
    }
}
