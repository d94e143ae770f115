/*
 * Minimal contract shared by presenter-driven views: messages, paging position, progress, empty
 * state and a Context.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.content.Context;

public interface BaseView {

    void showMessage(String message);

    void onPageChanged(final int currentPage, final int totalPages);

    void hideProgress();

    Context getContext();

    void showEmptyState();
}
