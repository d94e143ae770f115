/*
 * Sets an adapter's configuration field from outside the adapter; the direct field write relies on
 * both classes sharing the pager package.
 */
package com.ralsavia.folioreader.pager;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;

public final class FolioPagerAdapterBinder {

	public static void bindConfiguration(FolioPagerAdapter adapter, AppConfiguration configuration) {
		adapter.configuration = configuration;
	}
}
