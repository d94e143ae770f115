package com.ralsavia.paperlitsp.presentation.view;

import android.view.View;

/**
 * Interface representing a refreshable view.
 */
public interface RefreshableView extends BaseView {
    /**
     * Reloads the shown content without recreating the view.
     */
    void refreshContent();
    View getView();
}
