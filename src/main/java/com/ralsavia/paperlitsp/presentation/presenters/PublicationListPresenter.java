/*
 * Combines the lifecycle and tab presenter roles; message views are added through addView, and the
 * work starts on subscribe.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitsp.presentation.view.MessageView;

/**
 * Presenter that loads issues and reports the result to registered message views.
 */
public interface PublicationListPresenter extends Lifecycle, TabbedPresenter {

    void addView(MessageView view);

    void subscribe();
}
