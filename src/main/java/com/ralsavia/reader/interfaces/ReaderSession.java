/*
 * Lists the calls a reader makes on its surrounding chrome. These cover setting the title and
 * page, showing, toggling and refreshing the overlay panels, and reporting download progress and
 * status. They also cover reacting to taps, position changes, configuration changes and panels
 * opening or closing. The interface declares only the operations; any order between setupUi, the
 * other calls and release is left to the implementing controller.
 */
package com.ralsavia.reader.interfaces;

import android.content.res.Configuration;

/**
 * The reader's session with its chrome: the toolbar, system bars and the overlay panels
 * (thumbnails, scrubber, table of contents, bookmarks, search, edit, download progress) of a PDF or
 * folio reader. Implemented by readers.ui.ReaderToolbarController.
 */
public interface ReaderSession {

    /** The kind of reader the session belongs to. */
    enum ReaderType {
        TYPE_PDF,
        TYPE_FOLIO
    }

    void setTitle(String title);

    void setupUi();

    void release();

    void setCurrentPage(int currentPage);

    void resetToolbar();

    void showPreviewDialog();

    void onPositionChanged(int pageNum, boolean immediately);

    void toggleThumbnails();

    void refreshThumbnails();

    void cancelHideTimer();

    int getCurrentPosition();

    void onConfigurationChanged(Configuration configuration);

    void refreshPanels();

    void hideSystemUi();

    boolean isActionBarShowing();

    void showScrubberPanel();

    void toggleTableOfContents();

    void onBookmarksChanged(int position);

    void toggleBookmarks();

    void toggleSearch();

    void showEditPopup();

    void onTap();

    boolean isDownloadInProgress();

    void showIssueDownloadPanel();

    void openDownloadPanel(String topic, String name);

    void updateDownloadProgress(int value, float percentage);

    void updateDownloadStatus(int level);

    void onPanelOpened();

    void onPanelClosed();

    void closePanels(boolean hideBars);

    /** Closes the open panels; false when none was open. */
    boolean closeOpenPanels();

    void dismissDownloadPanel();
}
