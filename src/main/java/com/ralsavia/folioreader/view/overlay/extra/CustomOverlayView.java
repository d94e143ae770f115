/*
 * Forwards its arguments to FolioOverlayView in that constructor's order (data second, interactive
 * flag last) and adds no behaviour. Its parameter type accepts only CustomOverlayData, the data
 * class of the same overlay kind.
 */
package com.ralsavia.folioreader.view.overlay.extra;

import android.content.Context;

import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.extra.CustomOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.reader.view.ReaderView;

/**
 * View of a custom overlay, with the base overlay behaviour.
 */
public class CustomOverlayView extends FolioOverlayView {

	public CustomOverlayView(Context context, Container container, boolean interactive, float density, ReaderView readerView,
			LockableScrollView pageHost, PPFolioViewPager viewPager, CustomOverlayData data) {
		super(context, data, container, density, readerView, pageHost, viewPager, interactive);
	}
}
