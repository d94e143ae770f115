/*
 * Declares what a content stack needs from a page view: its scaled size, rendering of a visible
 * rectangle at a zoom level, reset and release. The View-style setters let the stack lay out and
 * wire the page without knowing its concrete class.
 */
package com.ralsavia.folioreader.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.folioreader.PageSize;

/**
 * A page view of a content stack (an image or a web page) that the stack lays out at its scaled
 * size and renders for the visible portion at a zoom level.
 */
public interface ScalableView {
	PageSize getScaledSize();

	int getScaledWidth();

	int getScaledHeight();

	void render(Rect portion, float zoomLevel);

	void reset();

	void release();

	void setLayoutParams(ViewGroup.LayoutParams params);

	void setOnTouchListener(View.OnTouchListener listener);

	void setOnClickListener(View.OnClickListener listener);

	void setBackgroundColor(int color);
}
