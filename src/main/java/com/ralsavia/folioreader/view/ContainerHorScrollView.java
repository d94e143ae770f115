/*
 * A plain HorizontalScrollView subclass with only the Context constructor, so it is created in
 * code, not inflated from layout XML.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of a container overlay; unlike StackHorScrollView it scrolls freely.
 */
public class ContainerHorScrollView extends HorizontalScrollView {

	public ContainerHorScrollView(Context context) {
		super(context);
	}
}
