package com.ralsavia.paperlitsp.presentation.view;

/**
 * A search view that can retry and hold a status message.
 */
public interface SearchView2 extends BaseView {

    void onRetry();

    void clearMessage();

    String getMessage();
}
