/*
 * Builds the web view in onCreateView and tears it down in onDestroyView, and in between maps the
 * panel lifecycle onto it: shown and hidden panels resume or pause the view, finishStop pauses it,
 * and callback runs a named JavaScript handler. webView is null outside that window, so every
 * method that touches it checks for null first. A gesture detector can be set before or after the
 * view exists, and it is attached either way.
 */
package com.ralsavia.reader.fragment.panel.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsavia.reader.fragment.panel.PanelFragment;
import com.ralsavia.reader.model.ContentItem;
import com.ralsavia.reader.view.PPWebView;
import com.ralsavia.reader.webview.FragmentWebViewClient;

/**
 * The web panel: a PanelFragment that shows the content URL of its item in a web view. The web
 * view carries the fragment as its tag, so JavaScript commands can find the panel they run in.
 * Panels, browser pages and full-page interstitials are all built through {@link #create}.
 */
public class FragmentFactory extends PanelFragment {

    private WebView webView;
    private GestureDetector gestureDetector;
    private boolean closing;

    public static Fragment create(ContentItem item, int backgroundColor, boolean clearCache) {
        FragmentFactory fragment = new FragmentFactory();
        applyArguments(item, backgroundColor, clearCache, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new PPWebView(getActivity());
        // The tag points back to this fragment; onDestroyView clears it, so the destroyed view no
        // longer refers to the fragment.
        webView.setTag(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getBackgroundColor());
        webView.setWebViewClient(new FragmentWebViewClient(getActivity(), this, webView, getTitle(), false));
        // Attaches a detector that was set before the view existed; a detector set later is
        // attached by setGestureDetector.
        if (gestureDetector != null) {
            attachGestureDetector();
        }
        webView.loadUrl(getContentUrl());
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.setTag(null);
            // destroy releases the web view, and the field is then nulled so that later lifecycle
            // calls skip it.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    public WebView getWebView() {
        return webView;
    }

    /** The position of this panel among the configured panels. */
    public int getCurrentPanelIndex() {
        return getPosition();
    }

    public boolean isClosing() {
        return closing;
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    /** Touches on the web view go to the detector too, e.g. to swipe an interstitial away. */
    public void setGestureDetector(GestureDetector detector) {
        this.gestureDetector = detector;
        if (webView != null) {
            attachGestureDetector();
        }
    }

    private void attachGestureDetector() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Because the detector's result is returned, a touch the detector consumes never
                // reaches the web view, so a gesture it handles does not also scroll or click the
                // page.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /** Runs the page's handler for a lifecycle state, e.g. Ralsavia.started(). */
    @Override
    public void callback(String method) {
        if (webView != null) {
            // The try/catch stops a page without that handler from raising a script error. method
            // is inserted as it is, so it must be a plain function name.
            webView.loadUrl("javascript:try{Ralsavia." + method + "();}catch(e){};");
        }
    }

    @Override
    public void finishStop() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /** Download progress is not shown on web panels. */
    @Override
    public void onScrolled(int page, float offset, float scrollTo) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void setVisibleState(boolean active) {
        // setActive runs first, even when there is no view, so the active state is recorded
        // whether or not the web view exists.
        setActive(active);
        if (webView != null) {
            if (active) {
                webView.onResume();
            } else {
                webView.onPause();
            }
        }
    }

    @Override
    public void onPanelShown() {
        setVisibleState(true);
    }

    @Override
    public void onPanelHidden() {
        setVisibleState(false);
    }
}
