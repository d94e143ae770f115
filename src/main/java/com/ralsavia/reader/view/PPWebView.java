/*
 * WebView configured once from each constructor. JavaScript, DOM and database storage, app cache
 * and geolocation are on, and form and password saving are off. File-URL universal access is off
 * from Jelly Bean, third-party cookies are accepted from Lollipop, and built-in zoom is enabled
 * only when enable-folio-webview-zoom is set. The view also reports scroll changes to an optional
 * ViewLayoutListener, schedules a redraw after touches before KitKat, and retries on a later
 * UI-thread pass any loadUrl call that throws.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.support.ViewLayoutListener;
import com.ralsavia.reader.logging.Logger;

public class PPWebView extends WebView {

    /**
     * Posted 100 ms after each touch before KitKat; it invalidates only when the view renders
     * through a hardware layer.
     */
    private final Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            // redraw the hardware layer after a touch
            if (getLayerType() == View.LAYER_TYPE_HARDWARE) {
                invalidate();
            }
        }
    };

    private ViewLayoutListener scrollListener;

    public PPWebView(Context context) {
        super(context);
        initSettings();
    }

    public PPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public PPWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    @SuppressWarnings("deprecation")
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        if (PPConfiguration.getInstance().getConfigurationBoolean("enable-folio-webview-zoom")) {
            settings.setBuiltInZoomControls(true);
        }

        // Pinch zoom, when enabled, works without on-screen zoom buttons.
        settings.setDisplayZoomControls(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Apps targeting Lollipop or later have third-party cookies off by default, so
                // they are switched on for this view.
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            }
        }

        Logger.debug("PPWebView.initWebView - created webView [ " + settings.getUserAgentString() + " ]");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // Each touch event, moves included, posts one more runnable, so a drag queues many
            // delayed redraws.
            postDelayed(invalidateRunnable, 100);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Forwards the new and old scroll offsets after the WebView has updated its own scroll
            // state.
            scrollListener.onLayoutChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(ViewLayoutListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void loadUrl(String url) {
        try {
            // The retry goes back through this method, so a URL that keeps throwing is re-posted
            // on every attempt.
            super.loadUrl(url);
        } catch (RuntimeException ex) {
            // retry the load later on the UI thread
            post(new ReloadUrlRunnable(this, url));
        }
    }

    /**
     * Static, so a pending retry holds the view only through its explicit field.
     */
    private static class ReloadUrlRunnable implements Runnable {

        private String url;
        private PPWebView webView;

        private ReloadUrlRunnable(PPWebView webView, String url) {
            this.webView = webView;
            this.url = url;
        }

        @Override
        public void run() {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

}
