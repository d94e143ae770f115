/*
 * Assigns the package-private linkHandler field of a ReaderWebViewClient from outside the class.
 */
package com.ralsavia.readers;

import com.ralsavia.reader.callbacks.UrlOpenHandler;

public final class ReaderWebViewClientBinder {
    public static void setLinkHandler(ReaderWebViewClient fragment, UrlOpenHandler linkHandler) {
        fragment.linkHandler = linkHandler;
    }
}
