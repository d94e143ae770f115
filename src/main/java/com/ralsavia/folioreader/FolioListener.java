package com.ralsavia.folioreader;

import com.ralsavia.reader.model.ResultCallback;

/**
 * Each method receives a ResultCallback typed to Object. Only shouldHandle returns a value.
 */
public interface FolioListener {

    void reportProgress(float initialSpeed, ResultCallback<Object> callback);

    void onLoaded(ResultCallback<Object> callback);

    void onLoadedWithFlag(ResultCallback<Object> callback, boolean isFirstPage);

    boolean shouldHandle(String href, String onNavigatedUrl, ResultCallback<Object> callback);

    void onError(ResultCallback<Object> callback);

    void onCancel(ResultCallback<Object> callback);
}
