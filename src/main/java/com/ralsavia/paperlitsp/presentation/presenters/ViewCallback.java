/*
 * Callback interface with a single onDone notification.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

public interface ViewCallback {

    void onDone();
}
