/*
 * Forwards its arguments to FolioOverlayView, reordering them so the data comes second and the
 * interactive flag last. It accepts any OverlayData, so it can serve overlay types that lack a
 * view class of their own.
 */
package com.ralsavia.folioreader.view.overlay;

import android.content.Context;

import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.view.ReaderView;

/**
 * View of an overlay of a type that has no view of its own, with the base overlay behaviour.
 */
public class GenericOverlayView extends FolioOverlayView {

	public GenericOverlayView(Context context, Container container, boolean interactive, float density, ReaderView readerView,
			LockableScrollView pageHost, PPFolioViewPager viewPager, OverlayData data) {
		super(context, data, container, density, readerView, pageHost, viewPager, interactive);
	}
}
