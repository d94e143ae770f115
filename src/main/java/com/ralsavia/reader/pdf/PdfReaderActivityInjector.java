/*
 * Assigns three of PPPdfReaderActivity's package-private fields from code outside its package.
 * Each setter is a plain write, so calling one again overwrites the earlier value.
 */
package com.ralsavia.reader.pdf;

import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

/**
 * Sets the package-private injected fields of PPPdfReaderActivity from outside this package.
 */
public final class PdfReaderActivityInjector {

    public static void setIssueManager(PPPdfReaderActivity instance, IssueBuilder issueBuilder) {
        instance.issueManager = issueBuilder;
    }

    public static void setImageCache(PPPdfReaderActivity instance, BitmapDrawableLoader loader) {
        instance.imageCache = loader;
    }

    public static void setBookmarks(PPPdfReaderActivity instance, ImageLoader imageLoader) {
        instance.bookmarks = imageLoader;
    }
}
