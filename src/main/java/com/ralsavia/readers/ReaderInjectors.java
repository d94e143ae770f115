/*
 * Holds one process-wide ReaderInjectionTarget and forwards each inject call to it unchanged, so
 * components can request their dependencies without holding a reference to the target. setInjector
 * has to run before the first BaseReaderActivity.onCreate or any other inject call. Until then the
 * field is null, and every forwarding method throws NullPointerException.
 */
package com.ralsavia.readers;

import com.ralsavia.readers.bookmark.BookmarksAdapter;
import com.ralsavia.readers.bookmark.BookmarksFragment;
import com.ralsavia.readers.search.SearchFragment;
import com.ralsavia.readers.ui.ReaderToolbarController;

/**
 * Static injection root for reader components.
 */
public class ReaderInjectors {

    private static ReaderInjectionTarget injector;

    /**
     * Replaces any earlier target for all following injections; components injected before the
     * change keep what they already received.
     */
    public static void setInjector(ReaderInjectionTarget target) {
        injector = target;
    }

    public static void injectReaderActivity(BaseReaderActivity activity) {
        injector.injectReaderActivity(activity);
    }

    public static void injectBookmarksFragment(BookmarksFragment fragment) {
        injector.injectBookmarksFragment(fragment);
    }

    public static void injectToolbarController(ReaderToolbarController controller) {
        injector.injectToolbarController(controller);
    }

    public static void injectBookmarkComponent(BaseSelectionFragment fragment) {
        injector.injectBookmarkComponent(fragment);
    }

    public static void injectBookmarksAdapter(BookmarksAdapter adapter) {
        injector.injectBookmarksAdapter(adapter);
    }

    public static void injectViewer(DownloadProgressFragment fragment) {
        injector.injectViewer(fragment);
    }

    public static void injectDownloader(ReaderWebViewClient client) {
        injector.injectDownloader(client);
    }

    public static void injectSearchFragment(SearchFragment fragment) {
        injector.injectSearchFragment(fragment);
    }
}
