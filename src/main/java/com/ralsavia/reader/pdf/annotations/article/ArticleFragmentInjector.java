/*
 * Static helper that sets the fragment's package-private analytics field.
 */
package com.ralsavia.reader.pdf.annotations.article;

import com.ralsavia.reader.tracking.EventTracker;

public final class ArticleFragmentInjector {

    public static void injectAnalytics(final ArticleFragment object, final EventTracker analytics) {
        object.analytics = analytics;
    }
}
