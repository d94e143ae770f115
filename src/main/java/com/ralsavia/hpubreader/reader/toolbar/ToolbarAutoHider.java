/*
 * Toggles a toolbar in and out of view each time onReady is called, but first closes the bookmarks
 * panel when it is showing.
 */
package com.ralsavia.hpubreader.reader.toolbar;

import android.support.v7.widget.Toolbar;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ralsavia.reader.interfaces.ReadyCallback;
import com.ralsavia.readers.bookmark.BookmarksFragment;

public class ToolbarAutoHider implements ReadyCallback {

	private final Toolbar toolbar;
	/**
	 * Tracks the last requested state, not the view itself, and starts false, so the first onReady
	 * shows the toolbar.
	 */
	private boolean toolbarVisible;
    private BookmarksFragment bookmarksFragment;

	public ToolbarAutoHider(Toolbar toolbar, BookmarksFragment bookmarksFragment) {
		this.toolbar = toolbar;
        this.toolbarVisible = false;
        this.bookmarksFragment = bookmarksFragment;
	}

	@Override
	public void onReady() {
        // While the bookmarks panel is shown, a call only hides the panel and leaves the toolbar
        // as it is.
        if ((bookmarksFragment != null) && bookmarksFragment.isShown()) {
            bookmarksFragment.hide();
        } else if (isToolbarVisible()) {
			hideToolbar();
		} else {
			showToolbar();
		}
	}

	private boolean isToolbarVisible() {
		return toolbarVisible;
	}

	private void hideToolbar() {
		toolbarVisible = false;
		// Shifting up by the bottom edge's offset moves the toolbar fully above its parent's top
		// when its top sits at 0.
		toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
	}

	private void showToolbar() {
		toolbarVisible = true;
		toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
	}
}
