package com.ralsavia.folioreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.view.overlay.FolioOverlayView;

/**
 * This layout implements a method that ensures
 * that an overlay is only added if it has not been 
 * added already.
 * 
 * We don't really "compare" the views, we rather use
 * the tag, mainly to be fast.
 *
 */
public class OverlaysLayout extends RelativeLayout {

	public OverlaysLayout(Context context) {
		super(context);
	}

	public OverlaysLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverlaysLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns true only when the overlay was added; overlays whose tag is already present in this
	 * layout are skipped.
	 */
	public boolean addOverlayOnce(FolioOverlayView overlay) {
		boolean add = false;
		View target = findViewWithTag(overlay.getTag());
		if(target == null)
		{
			add = true;
			addView(overlay);
		}
		return add;
	}
}
