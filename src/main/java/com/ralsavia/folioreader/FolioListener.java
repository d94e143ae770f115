package com.ralsavia.folioreader;

import com.ralsavia.reader.model.ResultCallback;

/**
 * Each method receives a ResultCallback typed to Object. Only onRequest returns a value.
 */
public interface FolioListener {

    void onScale(float scale, ResultCallback<Object> callback);

    void onLoaded(ResultCallback<Object> callback);

    void onStateChanged(ResultCallback<Object> callback, boolean animated);

    boolean onRequest(String action, String condition, ResultCallback<Object> callback);

    void onError(ResultCallback<Object> callback);

    void onUnloaded(ResultCallback<Object> callback);
}
