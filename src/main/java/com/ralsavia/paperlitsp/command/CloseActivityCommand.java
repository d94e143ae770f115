/*
 * Acts on a close request according to the type of the host activity. In a reader it closes the
 * open panels, and in the other reader type it updates the bookmarks. On the native home screen it
 * hides the side menu and the loading view, unless the feed details fragment is visible. No branch
 * finishes the activity.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.hpubreader.parser.adapter.ReaderActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.readers.BaseReaderActivity;

/**
 * Close the current activity.
 */
public class CloseActivityCommand extends ActionCommand {

    CloseActivityCommand(FragmentActivity activity, String action) {
        super(activity, action);
    }

    @Override
    public void execute() {
        dispatchClose();
    }

    /**
     * The checks run in order and the first matching type wins. Any other activity is left
     * unchanged.
     */
    private void dispatchClose() {
        if (activity instanceof BaseReaderActivity) {
            closeReader();
        } else if (activity instanceof ReaderActivity) {
            closeHpubReader();
        } else if (activity instanceof PPNativeHomeActivity && !isFeedDetailsVisible()) {
            closeNativeHome();
        }
    }

    private void closeReader() {
        ReaderSession session = ((BaseReaderActivity) activity).getViewerDelegate();
        // A reader whose viewer delegate is still null is skipped without error.
        if (session != null) {
            session.closeOpenPanels();
        }
    }

    private void closeHpubReader() {
        ((ReaderActivity) activity).updateBookmarks();
    }

    /**
     * The first cast requires the home activity to also be a ResideMenuActivity; otherwise it
     * throws ClassCastException.
     */
    private void closeNativeHome() {
        ((ResideMenuActivity) activity).hideMenuIfShown();
        ((PPNativeHomeActivity) activity).setLoadingVisibility(View.GONE);
    }

    /**
     * Returns false when no fragment with this tag was ever added, or when it is added but not
     * visible.
     */
    private boolean isFeedDetailsVisible() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("FeedDetailsFragment.Fragment");
        return fragment != null && fragment.isVisible();
    }
}
