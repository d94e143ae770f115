/*
 * No-argument listener; it reports only that a tap happened, not where.
 */
package com.ralsavia.reader.view;

/**
 * Told about single taps on a {@link FullscreenWebView}.
 */
public interface TapListener {

    void onTap();
}
