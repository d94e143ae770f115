package com.ralsavia.folioreader;

import com.ralsavia.folioreader.action.Action;
import com.ralsavia.folioreader.pager.FolioPagerAdapter;
import com.ralsavia.folioreader.view.PageImageView;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.folioreader.view.overlay.PPOverlayWebView;

/**
 * FolioRegistry forwards created folio objects to the registered delegate, if any.
 */
public class FolioRegistry {
	/**
	 * A single delegate for the whole process; while it is null, every attach call does nothing.
	 */
	private static FolioInjectionTarget delegate;

	/**
	 * Sets delegate for Folio registry.
	 * 
	 * @param delegate The delegate for registry.
	 */
	public static void setComponent(FolioInjectionTarget delegate) {
		FolioRegistry.delegate = delegate;
	}

	/**
	 * Attaches an activity to the delegate.
	 * 
	 * @param activity The activity to attach.
	 */
	public static void attachActivity(PPFolioReaderActivity activity) {
		if (delegate != null) {
			delegate.injectActivity(activity);
		}
	}

	/**
	 * Attaches an item to the delegate.
	 * 
	 * @param item The item to attach.
	 */
	public static void attachItem(FolioItem item) {
		if (delegate != null) {
			delegate.injectFolioView(item);
		}
	}

	/**
	 * Attaches an action to the delegate.
	 * 
	 * @param action The action to attach.
	 */
	public static void attachAction(Action action) {
		if (delegate != null) {
			delegate.injectFolioPresenter(action);
		}
	}

	/**
	 * Attaches an swipe to the delegate.
	 * 
	 * @param swipe The swipe to attach.
	 */
	public static void attachSwipe(FolioOverlayView swipe) {
		if (delegate != null) {
			delegate.injectHighlightView(swipe);
		}
	}

	/**
	 * Attaches a view to the delegate.
	 * 
	 * @param view The view to attach.
	 */
	public static void attachView(FolioOverlayView view) {
		if (delegate != null) {
			delegate.injectHighlightView(view);
		}
	}

	public static void attachView(PPOverlayWebView view) {
		if (delegate != null) {
			delegate.injectDrawer(view);
		}
	}

	public static void attachView(PageImageView view) {
		if (delegate != null) {
			delegate.injectPageView(view);
		}
	}

	/**
	 * Attaches a launcher to the delegate.
	 * 
	 * @param launcher The launcher to attach.
	 */
	public static void attachLauncher(FolioReaderLauncher launcher) {
		if (delegate != null) {
			delegate.injectFolioService(launcher);
		}
	}

	/**
	 * Attaches a view state to the delegate.
	 * 
	 * @param viewState The view state to attach.
	 */
	public static void attachViewState(FolioItem viewState) {
		if (delegate != null) {
			delegate.injectFolioView(viewState);
		}
	}

	public static void attachPager(FolioPagerAdapter pager) {
		if (delegate != null) {
			delegate.injectPagerAdapter(pager);
		}
	}
}
