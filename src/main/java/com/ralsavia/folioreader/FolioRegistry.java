package com.ralsavia.folioreader;

import com.ralsavia.folioreader.action.Action;
import com.ralsavia.folioreader.pager.FolioPagerAdapter;
import com.ralsavia.folioreader.view.PageImageView;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.folioreader.view.overlay.OverlayAttachable;

/**
 * FolioRegistry forwards created folio objects to the registered delegate, if any.
 */
public class FolioRegistry {
	/**
	 * A single delegate for the whole process; while it is null, every attach call does nothing.
	 */
	private static RegistryDelegate delegate;

	/**
	 * Sets delegate for Folio registry.
	 * 
	 * @param delegate The delegate for registry.
	 */
	public static void setDelegate(RegistryDelegate delegate) {
		FolioRegistry.delegate = delegate;
	}

	/**
	 * Attaches an activity to the delegate.
	 * 
	 * @param activity The activity to attach.
	 */
	public static void attachActivity(PPFolioReaderActivity activity) {
		if (delegate != null) {
			delegate.attachActivity(activity);
		}
	}

	/**
	 * Attaches an item to the delegate.
	 * 
	 * @param item The item to attach.
	 */
	public static void attachItem(FolioItem item) {
		if (delegate != null) {
			delegate.attachItem(item);
		}
	}

	/**
	 * Attaches an action to the delegate.
	 * 
	 * @param action The action to attach.
	 */
	public static void attachAction(Action action) {
		if (delegate != null) {
			delegate.attachAction(action);
		}
	}

	/**
	 * Attaches an swipe to the delegate.
	 * 
	 * @param swipe The swipe to attach.
	 */
	public static void attachSwipe(FolioOverlayView swipe) {
		if (delegate != null) {
			delegate.attachSwipe(swipe);
		}
	}

	/**
	 * Attaches a view to the delegate.
	 * 
	 * @param view The view to attach.
	 */
	public static void attachView(OverlayAttachable view) {
		if (delegate != null) {
			delegate.attachView(view);
		}
	}

	/**
	 * Attaches a launcher to the delegate.
	 * 
	 * @param launcher The launcher to attach.
	 */
	public static void attachLauncher(FolioReaderLauncher launcher) {
		if (delegate != null) {
			delegate.attachLauncher(launcher);
		}
	}

	/**
	 * Attaches a view state to the delegate.
	 * 
	 * @param viewState The view state to attach.
	 */
	public static void attachViewState(PageImageView viewState) {
		if (delegate != null) {
			delegate.attachViewState(viewState);
		}
	}

	public static void attachPager(FolioPagerAdapter pager) {
		if (delegate != null) {
			delegate.attachPager(pager);
		}
	}
}
