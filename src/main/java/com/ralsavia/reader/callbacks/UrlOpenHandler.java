package com.ralsavia.reader.callbacks;

import android.support.v4.app.h;

/**
 * Implemented by {@link h} listeners to tell whether a URL may be opened.
 */
public interface UrlOpenHandler {

    /**
     * Returns whether the given URL may be opened by the fragment.
     */
    boolean shouldOpenUrl(h fragment, String url);
}
