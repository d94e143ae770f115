/*
 * Implements AdvertisingBanner with methods that do nothing, so callers can invoke its lifecycle
 * and banner-showing methods without touching any view.
 */
package com.ralsavia.reader.advertising;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * A dummy implementation of the PageEventListener used to support different
 * advertising system.
 */
public class EmptyAdvertisingListener implements AdvertisingBanner {

	@Override
	public void onCreate(Activity activity) {

	}

	/**
	 * Every argument is ignored, and nothing is loaded or attached.
	 */
	@Override
	public void showBannerWithParams(Activity activity, RelativeLayout view, String serverUrl, int width, int height,
			int bottomPadding, int firstRefreshDelay, int refresh, int interval, String backgroundColor, int backgroundPadding) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void showBannerWithConfig(Activity activity, RelativeLayout view, String serverUrl, int pageWidth, BannerParams bannerParams) {

	}

}
