/*
 * Two static setters that live in PPReaderView's package so that code in other packages can assign
 * its urlHandler and analytics fields. Each call replaces the earlier value, and instance must not
 * be null.
 */
package com.ralsavia.reader.pdf;

import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Sets the package-private injected fields of PPReaderView from outside this package.
 */
public final class PdfReaderViewInjector {

    public static void setUrlHandler(PPReaderView instance, UrlOpenHandler urlHandler) {
        instance.urlHandler = urlHandler;
    }

    public static void setAnalytics(PPReaderView instance, EventTracker analytics) {
        instance.analytics = analytics;
    }
}
