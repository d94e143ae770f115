/*
 * Forwards its arguments to FolioOverlayView in that constructor's order (data second, interactive
 * flag last) and adds no behaviour. Its parameter type accepts only EmbedOverlayData, the data
 * class of the same overlay kind.
 */
package com.ralsavia.folioreader.view.overlay.extra;

import android.content.Context;

import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.extra.EmbedOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.reader.view.ReaderView;

/**
 * View of a embed overlay, with the base overlay behaviour.
 */
public class EmbedOverlayView extends FolioOverlayView {

	public EmbedOverlayView(Context context, Container container, boolean interactive, float density, ReaderView readerView,
			LockableScrollView pageHost, PPFolioViewPager viewPager, EmbedOverlayData data) {
		super(context, data, container, density, readerView, pageHost, viewPager, interactive);
	}
}
