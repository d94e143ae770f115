/*
 * Adds retry and status-message access to the base view for search.
 */
package com.ralsavia.paperlitsp.presentation.view;

/**
 * A search view that can retry and hold a status message.
 */
public interface SearchNewsstandView extends BaseView {

    void onRetry();

    void clearMessage();

    String getMessage();
}
