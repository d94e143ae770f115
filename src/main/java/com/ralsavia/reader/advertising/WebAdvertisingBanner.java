/*
 * Creates one PPAdView on the first show call and adds it to the given layout; every show call,
 * first or later, passes the full configuration to setupAd. The lifecycle callbacks do nothing, so
 * the view stays in its layout until that layout goes away.
 */
package com.ralsavia.reader.advertising;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.view.PPAdView;

/**
 * Banner served over the web: a {@link PPAdView} at the bottom centre of the reader's layout.
 */
public class WebAdvertisingBanner implements AdvertisingBanner {

    private PPAdView adView;

    /** The reader calls this when it stops: the banner stays, as its page does. */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void showBannerWithParams(Activity activity, RelativeLayout view, String serverUrl, int width, int height,
                                     int bottomPadding, int firstRefreshDelay, int refresh, int interval,
                                     String backgroundColor, int backgroundPadding) {
        // Only the first call attaches the view; later calls reuse it and only reconfigure it,
        // even when they pass another layout, height or padding, so its size and position stay as
        // the first call set them. Example: height 50 and backgroundPadding 5 give a full-width
        // view 50 + 2 * 5 = 60 dp tall, and the ad width goes only to setupAd.
        if (adView == null) {
            adView = new PPAdView(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, PPApplication.dpToPx(height + 2 * backgroundPadding));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = PPApplication.dpToPx(bottomPadding);
            view.addView(adView, params);
        }
        adView.setupAd(serverUrl, width, height, bottomPadding, firstRefreshDelay, refresh, interval, backgroundColor,
                backgroundPadding);
    }

    /** The reader calls this when it resumes: the banner stays; it goes with the reader's window. */
    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void showBannerWithConfig(Activity activity, RelativeLayout view, String serverUrl, int firstRefreshDelay,
                                     BannerParams bannerParams) {
        // Maps BannerParams onto the explicit arguments: its padding becomes bottomPadding, and
        // its background vertical padding becomes backgroundPadding.
        showBannerWithParams(activity, view, serverUrl, bannerParams.getWidth(), bannerParams.getHeight(),
                bannerParams.getPadding(), firstRefreshDelay, bannerParams.getRefresh(), bannerParams.getInterval(),
                bannerParams.getBackgroundColor(), bannerParams.getBackgroundVerticalPadding());
    }
}
