/*
 * Per-view map from content id to callback, used by the content manager to deliver field names.
 * Map changes and lookups hold the tag's lock, but notifyField releases that lock before it calls
 * the callback. The callback therefore never runs under the tag's lock.
 */
package com.ralsavia.reader.support.content;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag of a web view that takes part in content caching: holds the callback registered for each
 * content id.
 */
public class ContentTag {

    private final Map<String, ContentCallback> callbacks = new HashMap<String, ContentCallback>();

    public synchronized void setCallback(ContentCallback callback, String id) {
        // One callback per id; setting a callback again for the same id replaces the earlier one.
        callbacks.put(id, callback);
    }

    public synchronized void removeCallback(String id) {
        callbacks.remove(id);
    }

    /**
     * Passes the field name to the callback registered for the id, if any.
     */
    public void notifyField(String id, String parameterName) {
        ContentCallback callback;
        synchronized (this) {
            callback = callbacks.get(id);
        }
        if (callback != null) {
            callback.onResult(parameterName);
        }
    }
}
