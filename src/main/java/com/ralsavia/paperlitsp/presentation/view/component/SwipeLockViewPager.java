/*
 * ViewPager whose swiping can be switched off. While locked it neither intercepts nor handles
 * touch events, so a swipe never turns the page. Once unlocked, both calls go to ViewPager as
 * usual.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Componente basado en un ViewPager que permite habilitar el desplazamiento entre páginas.
 * 
 */
public class SwipeLockViewPager extends ViewPager {

	/**
	 * Starts true, so a new pager ignores swipes until setLockPagesEnabled(false) is called.
	 * setCurrentItem still changes pages either way.
	 */
	private boolean lockPagesEnabled = true;
	
	/* CONSTRUCTORS */

	public SwipeLockViewPager(Context context) {
		super(context);
	}

	public SwipeLockViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* SUPERCLASS METHODS */

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false while locked leaves touches to child views, because the pager neither
		// claims nor consumes them.
		return !lockPagesEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !lockPagesEnabled && super.onTouchEvent(event);
	}

	/* PUBLIC API */

	public void setLockPagesEnabled(boolean lockPagesEnabled) {
		this.lockPagesEnabled = lockPagesEnabled;
	}
	
}
