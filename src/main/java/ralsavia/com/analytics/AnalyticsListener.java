/*
 * Holds one key and one value, both fixed at construction and read back through package-private
 * getters, so only classes in this package can make or read one.
 */
package ralsavia.com.analytics;

/**
 * A screen hit recorded before the trackers start, replayed by RalsaviaAnalytics once they have.
 */
class AnalyticsListener {

	private final String key;
	private final String value;

	AnalyticsListener(String key, String value) {
		this.key = key;
		this.value = value;
	}

	String getKey() {
		return key;
	}

	String getValue() {
		return value;
	}
}
