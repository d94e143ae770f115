package com.ralsavia.reader.share;

import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.tracking.EventTracker;

import javax.inject.Inject;

/**
 * Bridges between {@link com.ralsavia.reader.share.ShareResultListener}
 * and {@link com.ralsavia.reader.tracking.EventTracker} to be used
 * whenever the result of a share action succeeds.
 */
public class ShareResultForwarder implements ShareResultListener {

    /**
     * Event category and label sent with every successful share.
     */
    private final String category, label;

    @Inject
    EventTracker actionLogger;

    public ShareResultForwarder(String category, String label) {
        // Injects actionLogger before any success can be tracked.
        Dispatcher.dispatch(this);
        this.category = category;
        this.label = label;
    }

    @Override
    public void onSuccess(String packageName) {
        // The package name of the share target is used as the event action.
        actionLogger.trackEvent(category, packageName, label);
    }

    @Override
    public void onError(String error) {

    }
}
