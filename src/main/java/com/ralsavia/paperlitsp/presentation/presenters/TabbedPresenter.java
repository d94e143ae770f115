package com.ralsavia.paperlitsp.presentation.presenters;

/**
 * The presenter a tab page of a tabbed view is handed through {@code TabbedFragment.setPresenter}.
 */
public interface TabbedPresenter {
}
