/*
 * Declares how the table of contents dialog receives its page links and follows a load from start
 * through progress to completion or failure.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitsp.model.PageLink;

import java.util.List;

/**
 * The table of contents dialog as IssueListPresenter fills it.
 */
public interface IssuesView {

    void showIssues(List<PageLink> tocElements);

    void onLoadStarted();

    void onProgressUpdate(int currentSize, int totalSize);

    void onLoadCompleted();

    void onLoadFailed(String errorMessage);
}
