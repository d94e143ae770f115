/*
 * Holds the data URI from construction and, once setup runs, the activity and the page fragment it
 * placed in the content area. Back, forward and the outside-browser call all reach the page's
 * WebView through that fragment. They do nothing when the page is not a FragmentFactory or has no
 * WebView. onDestroy drops both references, after which every navigation call is a no-op.
 */
package com.ralsavia.reader.navigation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.fragment.panel.PanelManager;
import com.ralsavia.reader.fragment.panel.content.FragmentFactory;
import com.ralsavia.reader.model.ContentItem;

/**
 * Navigation of the full-screen browser activities: shows the page of the intent's data URI in a
 * panel fragment under an optional header image, and moves back and forward in its history.
 */
public class FullScreenHomeNavigation {

    private final Uri data;
    /**
     * Null until setup and again after onDestroy; refreshFragment checks it before starting an
     * activity.
     */
    private FragmentActivity activity;
    private Fragment page;

    public FullScreenHomeNavigation(Uri data) {
        this.data = data;
    }

    /**
     * Builds the page fragment for the data URI through the panel manager, colours the content
     * area (the sidebar colour, or the fallback colour when none is set) and shows the header
     * image, if one is given and exists, scaled for densityDpi; without one the header takes the
     * tint colour.
     */
    public void setup(FragmentActivity activity, PanelManager panels, int index, int sidebarColor, int fallbackColor,
                      int tintColor, Uri backgroundImage, int densityDpi) {
        this.activity = activity;

        View content = activity.findViewById(R.id.main_reader_content);
        // A sidebar colour of 0 counts as unset, so fully transparent black can never be used as
        // the sidebar colour.
        content.setBackgroundColor(sidebarColor != 0 ? sidebarColor : fallbackColor);

        ImageView header = (ImageView) activity.findViewById(R.id.main_reader_header);
        Bitmap image = null;
        // Decoding is tried only for a non-empty URI with a path. decodeFile returns null when the
        // file is missing or unreadable, which sends control to the colour branch.
        if (backgroundImage != null && backgroundImage.getPath() != null && !Uri.EMPTY.equals(backgroundImage)) {
            image = BitmapFactory.decodeFile(backgroundImage.getPath());
        }
        if (image != null) {
            // The bitmap's density makes the view scale it to the screen: an image marked 320 dpi
            // on a 480 dpi screen is drawn 480 / 320 = 1.5 times larger.
            image.setDensity(densityDpi);
            header.setImageBitmap(image);
            header.setVisibility(View.VISIBLE);
        } else if (backgroundImage != null && !Uri.EMPTY.equals(backgroundImage)) {
            header.setBackgroundColor(tintColor);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        // Without data the panel loads about:blank, so the fragment always receives a URL.
        String url = data == null ? "about:blank" : data.toString();
        page = panels.createFragment(index, new ContentItem(url), false);
        // replace removes any fragment already in the content container, so a second setup swaps
        // the page. commit runs asynchronously, so the page's WebView may not exist right after
        // setup returns.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_reader_content, page, "FULLSCREEN_PAGE")
                .commit();
    }

    /**
     * Returns null when there is no page or the page is not a FragmentFactory; the factory's own
     * getWebView may also return null.
     */
    private WebView getWebView() {
        return page instanceof FragmentFactory ? ((FragmentFactory) page).getWebView() : null;
    }

    public void navigateBack() {
        WebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void navigateForward() {
        WebView webView = getWebView();
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Hands the page on screen (or the starting URI before it loaded) to an outside browser.
     */
    public void refreshFragment() {
        WebView webView = getWebView();
        // Prefers the WebView's current URL and falls back to the starting URI; with neither,
        // nothing is launched.
        String url = webView != null && webView.getUrl() != null ? webView.getUrl() : (data == null ? null : data.toString());
        if (url != null && activity != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Keeps the cookies of the session when the activity goes to the background. */
    public void onPause() {
        CookieManager.getInstance().flush();
    }

    public void onDestroy() {
        WebView webView = getWebView();
        if (webView != null) {
            // Stops any load still running before the references below are dropped.
            webView.stopLoading();
        }
        page = null;
        activity = null;
    }
}
