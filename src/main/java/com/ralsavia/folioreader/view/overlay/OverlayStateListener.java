/*
 * Contract for telling an overlay its state changed, given a position, a delay and a completion
 * callback.
 */
package com.ralsavia.folioreader.view.overlay;

import com.ralsavia.reader.model.ResultCallback;

public interface OverlayStateListener {
    void onStateChanged(final int position, double delay, ResultCallback<Object> callback);
}
