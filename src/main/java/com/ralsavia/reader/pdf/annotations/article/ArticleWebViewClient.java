/*
 * Keeps article pages from navigating inside the WebView: every link load is claimed and opened in
 * PPBrowserActivity instead. Links followed after the first page load finishes are logged as
 * "TXOpenUrl" events with the article title. The String overload acts only before Android N, so on
 * N and later the request overload handles the link.
 */
package com.ralsavia.reader.pdf.annotations.article;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPBrowserActivity;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.tracking.EventTracker;

public final class ArticleWebViewClient extends WebViewClient {

    private final Context context;
    private final EventTracker analytics;
    private final String title;

    /**
     * Set by the first onPageFinished and never cleared, so only navigations after the initial
     * load are tracked.
     */
    private boolean pageFinished;

    public ArticleWebViewClient(Context context, EventTracker analytics, String title) {
        super();

        this.context = context;
        this.analytics = analytics;
        this.title = title;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true in every case stops the WebView from loading the URL itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            trackUrl(url);
            openInBrowser(url);
        }

        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null request gives the string "null".
            String url = String.valueOf(request != null ? request.getUrl() : null);
            trackUrl(url);
            openInBrowser(url);
        }

        return true;
    }

    private void openInBrowser(String url) {
        if (context != null) {
            Intent intent = new Intent(context, PPBrowserActivity.class);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * Nothing is logged while the page has not finished loading or when there is no current issue.
     */
    private void trackUrl(String url) {
        if (pageFinished) {
            PPIssue issue = PPApplication.getInstance().getCurrentIssue();

            if (issue != null) {
                analytics.trackIssueEventDetail(issue, url, "TXOpenUrl", title);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        pageFinished = true;
    }
}
