/*
 * Assigns the package-private imageUrlBuilder field of a DownloadProgressFragment from outside the
 * class.
 */
package com.ralsavia.readers;

import com.ralsavia.reader.support.UrlResolver;

public final class DownloadProgressFragmentBinder {
    public static void setImageUrlBuilder(DownloadProgressFragment fragment, UrlResolver imageUrlBuilder) {
        fragment.imageUrlBuilder = imageUrlBuilder;
    }
}
