/*
 * Decides where each link tapped in an article WebView goes, and shows a progress bar while a page
 * loads. shouldOverrideUrlLoading tries three routes in order: the injected UrlOpenHandler, an
 * external app for non-HTTP schemes, and the UrlCallback. Otherwise it lets the WebView load the
 * URL itself. The callback is armed only between onPageFinished and the next onPageStarted, so
 * navigations during a load, such as redirects, are not reported to it.
 */
package com.ralsavia.paperlitcore.ui.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

/**
 * Dedicated WebViewClient that handles link navigation and the loading state of the article.
 */
public class LinkWebViewClient extends WebViewClient {

    /**
     * Defines a callback that is called when an HTTP(S) URL is opened inside a loaded WebView.
     */
    public interface UrlCallback {
        /**
         * Invoked when a url is opened inside the WebView.
         *
         * @param url the url where the WebView is redirected.
         */
        void onUrl(String url);
    }

    /**
     * Set to callback on each page finish and cleared on each page start. Non-null means the
     * current page has finished loading.
     */
    private UrlCallback pendingCallback = null;

    /**
     * Package-private so that WebClientInjector can set it after construction. When it is null,
     * the handler step is skipped.
     */
    UrlOpenHandler linkHandler;

    private final String baseUrl;
    private final Context context;
    private final ProgressBar progressBar;
    private final WebView webView;

    private UrlCallback callback = null;

    private final String logTag;

    public LinkWebViewClient(Context context,
                             ProgressBar progressBar,
                             WebView webView,
                             String baseUrl,
                             UrlCallback urlCallback,
                             String logTag) {
        Dispatcher.dispatch(this);

        this.context = context;
        this.progressBar = progressBar;
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.logTag = logTag;
        this.callback = urlCallback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Parameters are replaced before any check, so every later step, the handler and the
        // callback included, sees the rewritten URL.
        url = RalsaviaUtilities.replaceParameters(url);

        Logger.debug(logTag + " - shouldOverrideUrlLoading() for url" + url + ", mUrl is "
                + baseUrl);

        boolean pageHandled = false;

        // The handler is asked only when the context is a FragmentActivity. If it returns false,
        // control falls through to the scheme test.
        if (context instanceof FragmentActivity && linkHandler != null
                && linkHandler.shouldOpenUrl((FragmentActivity) context, url)) {
            pageHandled = true;
        } else if (!isHttpUrl(url)) {
            // Non-HTTP schemes such as tel: or mailto: are never loaded inside the WebView.
            pageHandled = openExternally(url);
        } else if (hasPendingCallback()) {
            pendingCallback.onUrl(url);
            pageHandled = true;
        }

        // false lets the WebView load the URL itself. This happens for HTTP(S) links while a page
        // is still loading, or when no callback was given.
        return pageHandled;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        clearPendingCallback();

        setViewsVisibility(View.VISIBLE, View.GONE);

        Logger.debug(logTag + " - onPageStarted() for url " + url + ", mUrl: " + baseUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        restorePendingCallback();

        setViewsVisibility(View.GONE, View.VISIBLE);

        Logger.debug(logTag + " - onPageFinished() for url " + url + ", mUrl: " + baseUrl);
    }

    private void setViewsVisibility(int progressVisibility, int webVisibility) {
        if (progressBar != null) {
            progressBar.setVisibility(progressVisibility);
        }
        webView.setVisibility(webVisibility);
    }

    private boolean openExternally(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Logger.debug(logTag + " - no activity found for url " + url);
        }
        // Returns true even when no app handles the URL, so the WebView does not try to load it
        // either.
        return true;
    }

    /**
     * The scheme test ignores case. A URL with no scheme, such as a relative path, counts as
     * non-HTTP and goes to openExternally.
     */
    private boolean isHttpUrl(String url) {
        boolean isHttp = false;

        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null
                    && (scheme.equalsIgnoreCase("HTTP") || scheme.equalsIgnoreCase("HTTPS"))) {
                isHttp = true;
            }
        }

        return isHttp;
    }

    private boolean hasPendingCallback() {
        return pendingCallback != null;
    }

    private void restorePendingCallback() {
        this.pendingCallback = callback;
    }

    private void clearPendingCallback() {
        this.pendingCallback = null;
    }

}
