/*
 * Names the app's analytics component type, adding nothing beyond AnalyticsDelegate.
 */
package com.ralsavia.paperlitsp.di;

import ralsavia.com.analytics.AnalyticsDelegate;

public interface AnalyticsComponent extends AnalyticsDelegate {
}
