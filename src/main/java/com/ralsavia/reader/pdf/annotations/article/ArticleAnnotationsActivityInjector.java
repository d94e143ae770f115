/*
 * Static helpers that set the activity's package-private configuration, analytics and settings
 * fields from outside; each one only assigns its argument.
 */
package com.ralsavia.reader.pdf.annotations.article;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.reader.tracking.EventTracker;

public final class ArticleAnnotationsActivityInjector {

    public static void injectConfiguration(final ArticleAnnotationsActivity object, final AppConfiguration configuration) {
        object.configuration = configuration;
    }

    public static void injectAnalytics(final ArticleAnnotationsActivity object, final EventTracker analytics) {
        object.analytics = analytics;
    }

    public static void injectSettings(final ArticleAnnotationsActivity object, final ConfigItemsView settings) {
        object.settings = settings;
    }
}
