/*
 * Controls an ad WebView's load. While a page loads, navigation stays in the WebView; after
 * onPageFinished, each clicked link opens through an external ACTION_VIEW activity and is reported
 * to the EventTracker bound by PPAdViewClientBinder. Every page start arms a three-second timeout
 * that closes the interstitial unless onPageFinished cancels it, and a finished page other than
 * about:blank is shown through the ad view. Load errors go to the ad view, and resources whose
 * decoded URL contains ppbt=safari are also opened externally.
 */
package com.ralsavia.reader.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.tracking.EventTracker;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class PPAdViewClient extends WebViewClient {

    final PPAdView adView;
    private Timer timer;
    /**
     * Set by onPageFinished and cleared by the constructor and by each onPageStarted.
     */
    private boolean pageLoaded;
    private String currentUrl;

    EventTracker listener;

    public PPAdViewClient(PPAdView adView) {
        debug.assertion.Assertions.assertNotNull(adView);
        Dispatcher.dispatch(this);
        this.adView = adView;

        resetPageLoaded();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!isPageLoaded()) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            // when the page is already loaded, we intercept any click opening
            // any link in the default browser
            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                adView.getContext().startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                Log.d("Ralsavia", "PPAdViewClient - no activity found for url: " + url);
            }

            // we also stop web view loading
            view.stopLoading();

            listener.trackNotification(adView.getType(), url);

            // Returning true tells the WebView the URL was handled, so it does not navigate
            // itself.
            return true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        resetPageLoaded();

        super.onPageStarted(view, url, favicon);
        Log.d("Ralsavia", "PPAdViewClient.onPageStarted - start loading url: " + url);

        // Runs on the Timer's own background thread, not the UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.d("Ralsavia", "PPAdViewClient - loading timeout occurs: " + url);
                adView.closeInterstitial();
            }
        };
        // A cancelled Timer cannot schedule again, so each page gets a new Timer and only the
        // latest timeout can fire.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 3 * 1000);

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (timer != null) {
            timer.cancel();
        }
        // about:blank is not shown as an ad, but it still marks the page loaded below.
        if (!"about:blank".equalsIgnoreCase(url)) {
            super.onPageFinished(view, url);
            adView.showInterstitialAd(url);
        }

        // from now on links are opened in the external browser
        markPageLoaded();
    }

    private boolean isPageLoaded() {
        return pageLoaded;
    }

    private void markPageLoaded() {
        pageLoaded = true;
    }

    private void resetPageLoaded() {
        pageLoaded = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        adView.onAdError(errorCode, description, failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        String decodedUrl;
        try {
            // The one-argument decode uses the platform default charset; a malformed percent
            // escape throws, and the raw URL is matched instead.
            decodedUrl = URLDecoder.decode(url);
        } catch (IllegalArgumentException e) {
            decodedUrl = url;
        }
        if (decodedUrl.contains("ppbt=safari")) {
            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            adView.getContext().startActivity(newIntent);

            // we also stop web view loading
            view.stopLoading();

            listener.trackNotification(currentUrl, url);
        }
        super.onLoadResource(view, url);
    }

}
