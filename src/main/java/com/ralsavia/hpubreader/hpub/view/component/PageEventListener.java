/*
 * Groups the callbacks into three kinds. Page lifecycle: loaded or failed with page number and
 * content path, ready, shown, hidden, and isReadyToShow. Link handling: PDF, browser, modal,
 * external, and a chapter by content index with a fragment. App navigation: library, sections and
 * last view.
 */
package com.ralsavia.hpubreader.hpub.view.component;

/**
 * What an HPUB page's web view and its client report to the page's fragment: the page's loading,
 * the links in it (PDFs, modal pages, browser and external links, other chapters, app states) and
 * taps on its content.
 */
public interface PageEventListener {
    void onPageLoaded(int pageNumber, String contentPath);

    void onPageFailed(int pageNumber, String contentPath);

    void onPageReady();

    void onPageShown();

    void onPageHidden();

    boolean isReadyToShow();

    void showPdf(String contentPath);

    void openBrowser(String url);

    void openModal(String url);

    void openExternal(String url);

    void openChapter(int contentIndex, String fragment);

    boolean onContentTap();

    void showLibrary();

    void showSections();

    void showLastView();
}
