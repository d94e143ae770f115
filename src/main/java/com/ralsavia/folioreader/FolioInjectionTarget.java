/*
 * One method per injectable reader type, from the activity and overlay views to the pager adapter.
 * Each receives an instance that already exists and fills in its dependencies, so a new injectable
 * type needs its own method here.
 */
package com.ralsavia.folioreader;

import com.ralsavia.folioreader.action.Action;
import com.ralsavia.folioreader.pager.FolioPagerAdapter;
import com.ralsavia.folioreader.view.PageImageView;
import com.ralsavia.folioreader.view.overlay.PPOverlayWebView;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;

/**
 * What the folio reader's component injects; FolioRegistry hands each created object to it.
 */
public interface FolioInjectionTarget {
	void injectActivity(PPFolioReaderActivity instance);

	void injectFolioView(FolioItem instance);

	void injectFolioPresenter(Action instance);

	void injectHighlightView(FolioOverlayView instance);

	void injectDrawer(PPOverlayWebView instance);

	void injectFolioService(FolioReaderLauncher instance);

	void injectPageView(PageImageView instance);

	void injectPagerAdapter(FolioPagerAdapter instance);
}
