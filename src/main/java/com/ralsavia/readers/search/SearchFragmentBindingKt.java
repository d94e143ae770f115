/*
 * Static helpers that set SearchFragment's package-private presenter and analytics fields from
 * outside the class.
 */
package com.ralsavia.readers.search;

import com.ralsavia.reader.tracking.EventTracker;

public final class SearchFragmentBindingKt {

    public static void bindPresenter(SearchFragment instance, SearchContract presenter) {
        instance.presenter = presenter;
    }

    public static void bindAnalytics(SearchFragment instance, EventTracker analytics) {
        instance.analytics = analytics;
    }
}
