/*
 * View contract for an article feed: loading state, first and appended pages, selected index,
 * channel title, refresh prompt and the no-feed state.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitcore.domain.ArticleList;

public interface FeedListView extends BaseView {

    void showLoading();

    void showFeed(ArticleList feedList);

    void setSelectedIndex(int index);

    void appendFeed(ArticleList list);

    void hideLoading();

    void showChannelTitle();

    void showRefreshPrompt();

    void renderNoFeedList();
}
