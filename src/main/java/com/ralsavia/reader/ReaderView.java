/*
 * Declares the reader screen's page controls. These cover binding annotations to page views,
 * navigation and selection by index, loading indicators, swipe toggling, full-page interstitials,
 * reset and clearing, and access to the page layout and issue info.
 */
package com.ralsavia.reader;

import com.ralsavia.reader.model.issue.PPAnnotation;
import com.ralsavia.reader.model.PageController;

public interface ReaderView {

    String getCurrentTitle();

    void setSwipeEnabled(boolean isSwipeEnabled);

    void bindPage(PPAnnotation annotation, PageView pageView);

    void showLoading();

    void updatePageLoadingIndicator();

    void onPageSelected(int position);

    void showFullPageInterstitial(boolean forward);

    PageController getIssueInfo();

    void setPageIndex(int newPageIndex);

    void goToPage(int currentPageIndex);

    void hideLoading();

    void clearPages();

    void goToPreviousPage();

    void reset();

    PagedView getPageLayout();

    String getIssueName();
}
