/*
 * Writes the configuration straight into the analytics instance's package-visible field, replacing
 * any earlier value; a null analytics throws NullPointerException.
 */
package ralsavia.com.analytics;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;

/**
 * Sets the configuration that RalsaviaAnalytics reads; the analytics component calls it when the tracker is attached.
 */
public final class RalsaviaAnalyticsInjector {

	public static void setConfiguration(RalsaviaAnalytics analytics, AppConfiguration configuration) {
		analytics.configuration = configuration;
	}
}
