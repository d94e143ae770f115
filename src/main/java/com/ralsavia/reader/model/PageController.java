/*
 * Contract for a paged view: page range and counts, the current page, mapping a Uri to a page
 * index, moving to a page, and page-change listeners.
 */
package com.ralsavia.reader.model;

import android.net.Uri;

public interface PageController {
    public static interface PageListener {
        public void onPageChanged(int page);
    }

    int getFirstPage();
    int getLastPage();
    int getPageCount();
    int getViewCount();
    int getCurrentPage();

    int getPageIndex(Uri uri);
    void setPage(int page);

    void addPageListener(PageListener listener);

    void removePageListener(PageListener listener);
}
