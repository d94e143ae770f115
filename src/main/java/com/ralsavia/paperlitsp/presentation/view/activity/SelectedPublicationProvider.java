package com.ralsavia.paperlitsp.presentation.view.activity;

/**
 * A host activity that knows which secondary publication the user picked; the newsstand tabs
 * start from it when the activity provides one.
 */
public interface SelectedPublicationProvider {

    /**
     * @return the selected publication id, or null when none is selected
     */
    String getSelectedPublicationId();
}
