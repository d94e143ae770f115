/*
 * Banner contract that the reader drives with its activity: onCreate and onDestroy bracket the
 * banner's life, and either show method places and configures the banner inside a RelativeLayout.
 * showBannerWithConfig is the short form, taking sizes, paddings and timings from a BannerParams
 * instead of separate arguments.
 */
package com.ralsavia.reader.advertising;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * A banner placed at the bottom of a reader screen.
 */
public interface AdvertisingBanner {

    void onCreate(Activity activity);

    /**
     * Shows the banner served at serverUrl in view: width x height dp, bottomPadding dp above the
     * bottom edge, first refresh after firstRefreshDelay s, then every refresh s, with interval s
     * between ads, on backgroundColor (empty for none) with backgroundPadding dp above and below.
     */
    void showBannerWithParams(Activity activity, RelativeLayout view, String serverUrl, int width, int height,
                              int bottomPadding, int firstRefreshDelay, int refresh, int interval,
                              String backgroundColor, int backgroundPadding);

    void onDestroy(Activity activity);

    /** As showBannerWithParams, with the sizes and times read from the banner URL. */
    void showBannerWithConfig(Activity activity, RelativeLayout view, String serverUrl, int firstRefreshDelay,
                              BannerParams bannerParams);
}
