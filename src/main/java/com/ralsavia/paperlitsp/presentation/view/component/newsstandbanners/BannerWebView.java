/*
 * A WebView that shows one banner URL. It loads the page when the device is online, or when
 * preferences record that this exact URL was last stored for the same banner index; otherwise it
 * loads an empty URL. Each online load stores the URL under its index, which lets a later offline
 * start reuse the WebView cache. Link clicks go through LinkWebViewClient to BannerUrlHandler,
 * which tracks them and opens them in an external viewer. linkTracker must be set by injection
 * before any focus change or link click.
 */
package com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsavia.paperlitcore.ui.web.LinkWebViewClient;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;

import java.io.File;

public class BannerWebView extends WebView {

    private String  bannerUrl = "";
    private int     bannerIndex = 0;

    EventTracker linkTracker;

    public BannerWebView(Context context, String bannerUrl, int bannerIndex) {
        super(context);

        // The URL is rewritten once here, and the rewritten form is what gets stored, compared and
        // loaded.
        this.bannerUrl      = RalsaviaUtilities.replaceParameters(bannerUrl);
        this.bannerIndex    = bannerIndex;

        initialize();
    }

    public BannerWebView(Context context, String bannerUrl) {
        this(context, bannerUrl, 0);
    }

    private void initialize() {
        Injector.inject(this);

        configureCache();
        // Rendering uses a software layer instead of hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        boolean isOnline = isNetworkAvailable();
        // Checked even when online; for example, offline with stored "a" for index 0 loads "a"
        // only if bannerUrl is also "a".
        boolean isCached = isUrlCached(bannerIndex, bannerUrl);

        if(isOnline || isCached)
        {
            if(isOnline)
            {
                cacheUrl(bannerIndex, bannerUrl);
            }

            setWebViewClient(new LinkWebViewClient(getContext(), null, this, bannerUrl, new BannerUrlHandler(getContext()), "NewsstandBannerWebView"));

            attachFocusListener();

            loadUrl(bannerUrl);
        }
        else
        {
            // When there is neither a network nor a match, no client or focus listener is
            // attached.
            loadUrl("");
        }
    }

    private void configureCache() {
        // Stays in effect unless the block below runs.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);

        // The folder sits under app-private files; setup inside the if runs only in the call that
        // actually creates it.
        File cacheDirectory = new File(getContext().getFilesDir().getAbsolutePath() + "/NewsstandBannersPagerAdapter/cachedUrls/");

        // True only when the directory did not exist before this call and exists afterwards, so
        // later calls keep LOAD_CACHE_ELSE_NETWORK.
        if(!cacheDirectory.exists() && (cacheDirectory.mkdirs() || cacheDirectory.exists()))
        {
            getSettings().setAppCachePath(cacheDirectory.getPath());
            getSettings().setAllowFileAccess(true);
            getSettings().setAppCacheEnabled(true);
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    private void attachFocusListener() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    linkTracker.trackError("newsstandBanner", bannerUrl);
                } else {
                    linkTracker.trackAction("newsstandBanner", bannerUrl);
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        return RalsaviaUtilities.isNetworkConnected(getContext());
    }

    /**
     * Keys are the banner index as a string; a missing or empty stored value returns false.
     */
    private boolean isUrlCached(int index, String url) {
        SharedPreferences preferences = getContext().getSharedPreferences("NewsstandBannersPagerAdapter.cachedUrls", Context.MODE_PRIVATE);
        String cachedUrl = preferences.getString(String.valueOf(index), null);

        return !TextUtils.isEmpty(cachedUrl) && cachedUrl.equals(url);
    }

    private void cacheUrl(int index, String url) {
        SharedPreferences preferences = getContext().getSharedPreferences("NewsstandBannersPagerAdapter.cachedUrls", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(String.valueOf(index), url);
        // apply writes in the background, so the value may not yet be on disk when this returns.
        edit.apply();
    }

    /**
     * Receives link URLs from LinkWebViewClient, records each one with the tracker, then hands it
     * to an ACTION_VIEW intent.
     */
    private class BannerUrlHandler implements LinkWebViewClient.UrlCallback {

        private final Context context;

        private BannerUrlHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onUrl(String url) {
            linkTracker.trackNotification("newsstandBanner", url);

            openInBrowser(url);
        }

        /**
         * Opens the URL in a browser
         *
         * @param url URL to be opened
         */
        private void openInBrowser(String url) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(viewIntent);
        }
    }
}
