/*
 * A view that displays a list of page links passed in by a caller.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitsp.model.PageLink;

import java.util.List;

public interface PageListView extends BaseView {
    void showIssues(List<PageLink> pageLinks);
}
