/*
 * Decides how a WebView handles each URL it is about to load. The injected UrlOpenHandler is asked
 * first, and any URL it accepts is consumed. navto: and goto: links go to the LinkOpenListener,
 * URLs whose path ends in .pdf open in PPSimplePDFActivity, and anything else gets the default
 * WebViewClient behaviour. linkHandler is used on every URL, so it must be set before the first
 * navigation.
 */
package com.ralsavia.readers;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.simplepdfrendering.PPSimplePDFActivity;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A {@link android.webkit.WebViewClient} that handles navigation and PDF links.
 * 
 */
public class ReaderWebViewClient extends WebViewClient {

    private LinkOpenListener listener;
    private android.support.v4.app.FragmentActivity host;
    private Context appContext;
    UrlOpenHandler linkHandler;

    public ReaderWebViewClient(android.support.v4.app.FragmentActivity host, LinkOpenListener listener, Context appContext) {
        ReaderInjectors.injectDownloader(this);
        this.host = host;
        this.listener = listener;
        this.appContext = appContext;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;

        // Returning true tells the WebView not to load the URL itself, so a URL the handler
        // accepts is consumed here.
        if (!linkHandler.shouldOpenUrl(host, url)) {
            if (isNavigationLink(url)) {
                // Navigation links are reported with isTargetPage false and isDownloaded true, and
                // the WebView does not load them.
                listener.onLinkOpened(url, false, true);
                handled = true;
            } else {
                try {
                    URI uri = new URI(url);

                    if (isPdfLink(uri.getPath())) {
                        handled = openPdf(view, uri);
                        // Returns early so the default handling below is skipped for PDF links.
                        return handled;
                    }
                } catch (URISyntaxException e) {
                    // A malformed URL is only logged; it then falls through to the default
                    // handling.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                handled = super.shouldOverrideUrlLoading(view, url);
            }
        } else {
            handled = true;
        }

        return handled;
    }

    /**
     * Protected so subclasses can change how PDFs open; returning true keeps the WebView from
     * loading the file.
     */
    protected boolean openPdf(WebView view, URI uri) {
        PPSimplePDFActivity.start(appContext, uri.getPath());
        return true;
    }

    private boolean isNavigationLink(String url) {
        // The prefix match is case-sensitive, so "NAVTO:" is not treated as a navigation link.
        return url.startsWith("navto:") || url.startsWith("goto:");
    }

    /**
     * Case-sensitive, so ".PDF" paths are not matched. A link with no path, such as mailto:, is
     * not a PDF link.
     */
    private boolean isPdfLink(String url) {
        return url != null && url.endsWith(".pdf");
    }

}
