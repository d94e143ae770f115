package com.ralsavia.reader.callbacks;

import android.support.v4.app.FragmentActivity;

/**
 * Implemented by {@link FragmentActivity} listeners to tell whether a URL may be opened.
 */
public interface UrlOpenHandler {

    /**
     * Returns whether the given URL may be opened by the fragment.
     */
    boolean shouldOpenUrl(FragmentActivity fragment, String url);
}
