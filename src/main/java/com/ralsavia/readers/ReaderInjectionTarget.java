/*
 * Contract for the object that fills in the dependencies of each reader component type, with one
 * method per type. ReaderInjectors forwards every static inject call to whichever implementation
 * is registered, and BaseReaderActivity calls injectReaderActivity during onCreate before it uses
 * toolbarConfig.
 */
package com.ralsavia.readers;

import com.ralsavia.readers.bookmark.BookmarksAdapter;
import com.ralsavia.readers.bookmark.BookmarksFragment;
import com.ralsavia.readers.search.SearchFragment;
import com.ralsavia.readers.ui.ReaderToolbarController;

/**
 * Performs the injection of reader components.
 */
public interface ReaderInjectionTarget {

    void injectReaderActivity(BaseReaderActivity activity);

    void injectBookmarksFragment(BookmarksFragment fragment);

    void injectToolbarController(ReaderToolbarController controller);

    void injectBookmarkComponent(BaseSelectionFragment fragment);

    void injectBookmarksAdapter(BookmarksAdapter adapter);

    void injectViewer(DownloadProgressFragment fragment);

    void injectDownloader(ReaderWebViewClient client);

    void injectSearchFragment(SearchFragment fragment);
}
