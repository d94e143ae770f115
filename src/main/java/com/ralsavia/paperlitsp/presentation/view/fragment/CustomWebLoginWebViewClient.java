package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitcore.ui.web.LinkWebViewClient;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

public final class CustomWebLoginWebViewClient extends LinkWebViewClient {
    private final View loaderView;
    private final ImageView backButton;
    private final ImageView forwardButton;
    private final String loginType;

    public CustomWebLoginWebViewClient(Context context, WebView webView, String url, View loaderLoading, ImageView backButton, ImageView forwardButton, String type) {
        super(context, null, webView, url, null, "CustomWebLoginFormWebViewClient");
        this.loaderView = loaderLoading;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.loginType = type;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Runs before super, so the buttons disappear as soon as a load begins.
        this.hasPendingCallback();
        this.loaderView.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
        Logger.debug("CustomWebLoginWebViewClient.onPageStarted() - " + this);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.restorePendingCallback();
        this.loaderView.setVisibility(View.GONE);
        // Checked after the load finishes, so the answer reflects the history that includes the
        // new page.
        if (view.canGoBack()) {
            this.tintButton(this.backButton);
        } else {
            this.fadeButton(this.backButton);
        }

        if (view.canGoForward()) {
            this.tintButton(this.forwardButton);
        } else {
            this.fadeButton(this.forwardButton);
        }

        super.onPageFinished(view, url);
        Logger.debug("CustomWebLoginWebViewClient.onPageFinished() - " + this);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.debug("CustomWebLoginWebViewClient.onReceivedError() - " + this);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Logger.debug("CustomWebLoginWebViewClient.onReceivedHttpError() - " + this);
    }

    // Hides the navigation buttons while a page is loading
    private final void hasPendingCallback() {
        this.backButton.setVisibility(View.GONE);
        this.forwardButton.setVisibility(View.GONE);
    }

    private final void restorePendingCallback() {
        this.backButton.setVisibility(View.VISIBLE);
        this.forwardButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlLoading) {
        String url;
        if (urlLoading.startsWith("ralsavia://")) {
            // App links carry the login type along to the handler
            url = RalsaviaUtilities.replaceParameters(urlLoading);
            url = Uri.parse(url).buildUpon().appendQueryParameter("loginType", this.loginType).build().toString();
        } else {
            url = urlLoading;
        }

        // Logs the URL as received, not the rewritten one.
        Logger.debug("CustomWebLoginWebViewClient.shouldOverrideUrlLoading() - " + urlLoading);
        return super.shouldOverrideUrlLoading(view, url);
    }

    // Tint for a navigation button that cannot be used
    private final void fadeButton(ImageView view) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        // The mask clears the RGB bits and keeps only the alpha bits set in 0x33. An opaque
        // 0xFF336699 becomes 0x33000000, which is black at about 20% alpha, so the icon looks
        // dimmed.
        view.setColorFilter(CompatUtils.getColor(view.getContext(), R.color.primary_tint_color_1) & 0x33000000, mode);
    }

    private final void tintButton(ImageView view) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        // Uses the full tint colour, with its own alpha.
        view.setColorFilter(CompatUtils.getColor(view.getContext(), R.color.primary_tint_color_1), mode);
    }
}
