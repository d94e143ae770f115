/*
 * Scroll view that reacts to touch only when its first child is a ContentStackView or every child
 * inside that first child is visible. It ignores scrollTo until it has been touched once, while
 * scrollToY always moves it.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
	
	private boolean touched = false;
	
	public LockableScrollView(Context context) {
		super(context);
	}
	
	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LockableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touched = true;
		// Any other kind of first child must be a ViewGroup, because hasVisiblePages casts it.
		boolean handled = getChildAt(0) instanceof ContentStackView || hasVisiblePages();
		handled = handled && super.onTouchEvent(ev);
		
		Log.d("PPScrollView", "onTouchEvent() - handled: " + handled + ", ev: " + ev);
		return handled;
	}
	
	private boolean hasVisiblePages() {
		ViewGroup root = (ViewGroup) getChildAt(0);
		for(int i= 0; i< root.getChildCount();i++) {
			if(root.getChildAt(i).getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Programmatic scrolls made before the first touch are dropped.
	 */
	@Override
    public void scrollTo(int x, int y) {
        if (touched) {
            super.scrollTo(x, y);
        }
    }

    public void scrollToY(int y) {
        // Calls ScrollView.scrollTo directly, so it skips the touched check in this class and in
        // any subclass override of scrollTo.
        super.scrollTo(0, y);
    }
}
