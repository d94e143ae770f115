/*
 * Page view backed by a web view. Its scaled size comes from the asset's first CONTENT rendition,
 * and it loads that rendition's file once on the first render. release loads a blank page and
 * clears the loaded flag, so the next render loads the page again. After every finished load, the
 * JavaScript bridge's script URL is loaded. Touches go first to a gesture detector that claims
 * scrolls and flings, then to an outside listener for downs and unclaimed events, and always to
 * the web view itself.
 */
package com.ralsavia.folioreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralsavia.folioreader.AssetData;
import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PPFolioReaderActivity;
import com.ralsavia.folioreader.PageSize;
import com.ralsavia.folioreader.content.ContentResource;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.support.Callback;
import com.ralsavia.reader.view.PPWebView;
import com.ralsavia.readers.ReaderWebViewClient;
import com.ralsavia.readers.WebViewGestureListener;

public class WebPageView extends PPWebView implements ScalableView {

    /**
     * Zoom of the last load, used only by the getZoomed sizes.
     */
    float zoom = 1;
    private String pageUrl;
    private PageSize pageSize;

    private FolioContainer jsBridge;
    private boolean loaded;
    private PageGestureListener gestureListener = new PageGestureListener(this);
    private GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);
    /**
     * Held here instead of being registered with the view, and onTouchEvent calls it.
     */
    private View.OnTouchListener touchListener;
    private float scale;

    @SuppressLint("AddJavascriptInterface")
    public WebPageView(Context context, AssetData asset, float scale) {
        super(context);
        getSettings().setUseWideViewPort(false);
        getSettings().setLoadWithOverviewMode(true);
        this.scale = scale;
        setAsset(asset);
        jsBridge = new FolioContainer(this);
        // The bridge is registered before any page loads, so the first page's scripts can already
        // reach it.
        addJavascriptInterface(jsBridge, jsBridge.getInterfaceName());
        setWebViewClient(new PageWebViewClient((PPFolioReaderActivity) getContext()));
    }

    private void setAsset(AssetData asset) {
        ContentResource resource = XmlUtils.findFirstOfKind(asset.getRenditions(), Folio.ViewType.CONTENT);
        PageSize size = resource.getSize();
        // Width and height are truncated, scaled and truncated again. A 768 x 1024 size at scale
        // 0.5 gives 384 x 512.
        int width = (int) ((int) size.getWidth() * scale);
        int height = (int) ((int) size.getHeight() * scale);
        pageSize = new PageSize(width, height);
        pageUrl = resource.getSource();
        String anchorId = asset.getName();
        // A non-empty asset name becomes a URL fragment and is then cleared on the asset, so a
        // later WebPageView built from that asset opens without it.
        if (!TextUtils.isEmpty(anchorId)) {
            pageUrl += "#" + anchorId;
            asset.setName(null);
        }
    }

    private void loadZoomedPage(float zoomLevel) {
        zoom = zoomLevel;
        // The page path is loaded as a file URL, and the zoom level is only stored, not applied to
        // the load.
        loadUrl("file://" + pageUrl);
    }

    @Override
    public void release() {
        // Unload the page so it is loaded again on the next render.
        loadUrl("about:blank");
        loaded = false;
    }

    public int getZoomedHeight() {
        return (int) (getScaledSize().getHeight() * zoom);
    }

    public int getZoomedWidth() {
        return (int) (getScaledSize().getWidth() * zoom);
    }

    @Override
    public int getScaledHeight() {
        return (int) getScaledSize().getHeight();
    }

    @Override
    public int getScaledWidth() {
        return (int) getScaledSize().getWidth();
    }

    @Override
    public PageSize getScaledSize() {
        return pageSize;
    }

    @Override
    public void render(Rect portion, float zoomLevel) {
        // Render at zoom level.
        renderIfNeeded(portion, zoomLevel, null);
    }

    @Override
    public void reset() {
    } // reset


    public void renderIfNeeded(Rect portion, float zoomLevel, Callback onRendered) {
        // Loads at most once between releases. The portion, later zoom changes and onRendered do
        // not change what is shown.
        if (!loaded) {
            loadZoomedPage(zoomLevel);
            loaded = true;
        } // if
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // The base method is not called, so the listener is reached only through onTouchEvent.
        touchListener = listener;
    }

    /**
     * Claims every scroll and fling, so those events count as handled and skip the outside
     * listener.
     */
    public class PageGestureListener extends WebViewGestureListener {

        public PageGestureListener(WebView webView) {
            super(webView);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The web view still gets every event through super, but the value returned is the gesture
        // detector's.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (touchListener != null && (event.getAction() == MotionEvent.ACTION_DOWN || !handled)) {
            touchListener.onTouch(this, event);
        }
        super.onTouchEvent(event);
        return handled;
    }

    private class PageWebViewClient extends ReaderWebViewClient {
        PageWebViewClient(PPFolioReaderActivity appContext) {
            super(appContext, appContext, appContext);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadUrl(jsBridge.getScriptUrl());
        }
    }
    
}
