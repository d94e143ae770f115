/*
 * Shows a full-screen interstitial ad and decides when to launch it. The static
 * maybeShowInterstitial reads the ad settings once into static fields shared by every call. It
 * then throttles by refresh interval and screen fit, and starts this activity from a worker thread
 * through postToMain with the URL and size as extras. onCreate reads those extras, and
 * showInterstitial sizes the ad container in dp and optionally adds a close button. Taps on the
 * background close the activity, and the views are handed to PPAdView.
 */
package com.ralsavia.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.view.PPAdView;

import debug.assertion.Assertions;

/**
 * Interstitial ad activity.
 *
 * The ad configuration is global: it is read from the
 * "advertising-interstitial-url" setting and cached in static fields.
 * Required URL parameters are width and height; refresh (seconds) and
 * closebutton are also read from the URL.
 */
public class PPInterstitialAdActivity extends FragmentActivity {
    private static String adUrl;
    private static int adWidth;
    private static int adHeight;
    private static boolean showCloseButton;
    private static boolean configLoaded = false;
    /**
     * Milliseconds of the last attempt. It is first set when the config loads, so the first
     * interstitial waits a whole refresh interval unless forced.
     */
    private static long lastShownTime = 0;
    /**
     * Stays 0 without a refresh parameter, so every non-forced call after the same millisecond
     * passes the throttle.
     */
    private static long refreshInterval = 0;

    /**
     * Used only when showCloseButton is true, and must be set by then.
     */
    BitmapDrawableLoader iconLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        Dispatcher.dispatch(this);
        setContentView(R.layout.interstitial_activity);

        Intent intent = getIntent();

        String url = intent.getDataString();
        // Missing extras fall back to 300x250, so the assertions below only fail on explicit
        // non-positive sizes.
        int width = intent.getIntExtra("width", 300);
        int height = intent.getIntExtra("height", 250);

        Assertions.assertNotNull("PPInterstitialAdActivity.onCreate - intent must contain url", url);
        Assertions.assertTrue("PPInterstitialAdActivity.onCreate - intent must contain 'width' extra", width > 0);
        Assertions.assertTrue("PPInterstitialAdActivity.onCreate - intent must contain 'height' extra", height > 0);

        // The close button follows the static showCloseButton, not the "buttonclose" extra that
        // maybeShowInterstitial sends.
        showInterstitial(url, width, height);
    }

    private void showInterstitial(String url, int width, int height) {
        Log.d("Ralsavia", "PPInterstitialAdActivity.onCreate - " + url + ", " + width + "x" + height);

        View container = findViewById(R.id.interstitial_container);
        Assertions.assertNotNull(container);

        ProgressBar spinner = (ProgressBar) findViewById(R.id.interstitial_spinner);
        ImageView closeButton = null;

        // The ad size is given in dp and converted to pixels for the container, for example
        // 300x250 dp.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(PPApplication.dpToPx(width), PPApplication.dpToPx(height));

        final View layout = findViewById(R.id.interstitial_activity_main_layout);
        final FragmentActivity activity = this;
        final View.OnClickListener closeInterstitialViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        };

        if (showCloseButton) {
            BitmapDrawable d = iconLoader.load("ui-browser-headerless-close-icon", -1);

            if (d != null) {
                int margin = PPApplication.dpToPx(25);

                // The right gravity and 25 dp margins apply only when a close icon was actually
                // loaded.
                params.gravity = Gravity.RIGHT;
                params.setMargins(margin, margin, margin, 0);

                final ImageView button = (ImageView) findViewById(R.id.interstitial_button_close);
                button.setImageDrawable(d);

                closeButton = button;

                // Click listeners are attached through post, so they take effect on a later
                // main-thread pass rather than during onCreate.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        button.setOnClickListener(closeInterstitialViewListener);
                    }
                });
            }
        }

        container.setLayoutParams(params);

        final View background = findViewById(R.id.interstitial_activity_background);
        background.post(new Runnable() {
            @Override
            public void run() {
                background.setOnClickListener(closeInterstitialViewListener);
            }
        });

        final PPAdView adView = (PPAdView) findViewById(R.id.interstitial_ad_view);
        // closeButton stays null when the button is turned off or its icon is missing.
        adView.showInterstitialWithViews(url, width, height, spinner, closeButton);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PPApplication.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PPApplication.scheduleBackgroundPause(this);
    }

    /**
     * Returns true only when a launch was scheduled. Refusals cover a logged-out user, no
     * interstitial URL, a size below 1, a still-running refresh interval (unless forceShow is
     * true), or an ad larger than the screen. Example with refresh=60 and config loaded at 0 s: a
     * call at 30 s returns false, and one at 61 s schedules the ad and resets the timer.
     */
    public static boolean maybeShowInterstitial(final Context context, boolean forceShow) {
        boolean interstitialTriggered = false;

        Assertions.assertNotNull(context);

        if (!PPApplication.getInstance().isLoggedIn())
            return false;

        if (!configLoaded) {
            PPConfiguration conf = PPConfiguration.getInstance();
            Assertions.assertNotNull(conf);
            adUrl = conf.getConfiguration("advertising-interstitial-url");

            if (adUrl == null) {
                return false;
            }
            lastShownTime = System.currentTimeMillis();
            // width and height must be present and numeric, or parseInt throws here; refresh is
            // optional, e.g. refresh=60 gives 60000 ms.
            final String refresh = RalsaviaUtilities.getQueryParameter(adUrl, "refresh");
            if (refresh != null)
                refreshInterval = 1000 * Integer.parseInt(refresh);
            adWidth = Integer.parseInt(RalsaviaUtilities.getQueryParameter(adUrl, "width"));
            adHeight = Integer.parseInt(RalsaviaUtilities.getQueryParameter(adUrl, "height"));

            final String closeButton = RalsaviaUtilities.getQueryParameter(adUrl, "closebutton");
            // Any closebutton value except a case-insensitive "false" shows the button, and so
            // does a missing value.
            showCloseButton = closeButton == null || !closeButton.equalsIgnoreCase("false");

            configLoaded = true;
        }

        // After the first load adUrl is non-null, so on later calls this mainly rejects sizes
        // below 1.
        if (adUrl == null || adWidth < 1 || adHeight < 1)
            return false;

        // The comparison is <=, so a call exactly at the end of the interval is still refused.
        if (!forceShow && System.currentTimeMillis() <= lastShownTime + refreshInterval)
            return false;

        final String resolvedUrl = RalsaviaUtilities.replaceParameters(adUrl);

        DisplayMetrics dm = PPApplication.getInstance().getDisplayMetrics();
        // An ad that does not fit the screen still counts as an attempt, so the next try waits a
        // full interval.
        if (PPApplication.dpToPx(adWidth) > dm.widthPixels || PPApplication.dpToPx(adHeight) > dm.heightPixels) {
            // Mark attempted ad request
            lastShownTime = System.currentTimeMillis();
            return false;
        }

        final Context ct = context;
        new Thread() {
            @Override
            public void run() {
                // Login and URL validity are checked again on the worker thread. The return value
                // and timestamp below are set immediately, whether or not the launch happens.
                if (PPApplication.getInstance().isLoggedIn() && RalsaviaUtilities.isValidUrl(resolvedUrl)) {
                    PPApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resolvedUrl), ct,
                                                       PPInterstitialAdActivity.class);

                            intent.putExtra("width", adWidth);
                            intent.putExtra("height", adHeight);
                            intent.putExtra("buttonclose", showCloseButton);

                            context.startActivity(intent);
                        }
                    });
                }
            }
        }.start();

        // Mark as shown
        lastShownTime = System.currentTimeMillis();
        interstitialTriggered = true;

        return interstitialTriggered;
    }

}
