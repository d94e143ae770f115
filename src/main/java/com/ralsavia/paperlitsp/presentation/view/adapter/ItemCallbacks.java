/*
 * Listener registration plus start and stop hooks shared by lists and delegates.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

public interface ItemCallbacks {
    void setListener(Callback callback);

    void start();

    void stop();
}
