/*
 * Switches the bound WebView into fullscreen on a JavaScript request and answers after a fixed
 * delay. A WebView that is not a FullscreenWebView gets an empty error reply instead.
 */
package com.ralsavia.gap.overlay;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.view.FullscreenWebView;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;

/** 
 * Used to move an overlay webview into fullscreen mode
 *
 */
public class FullscreenPlugin implements JsCommand {

  private final WebView webView;

  public FullscreenPlugin(WebView wv) {
    webView = wv;
  }

  @Override
  public void run(Context context, JSONArray jsonArray, final JsonResultListener jsonResultListener) {
    try {
      // For a plain WebView this cast fails; the catch below handles it and moveToFullscreen is
      // never reached.
      FullscreenWebView fwv = (FullscreenWebView) webView;
      fwv.moveToFullscreen();

      // send the callback after a 500 ms delay
      webView.postDelayed(new Runnable() {

        @Override
        public void run() {
          // This runs on the UI thread through the view's message queue, 500 ms after
          // moveToFullscreen, not on the thread that called run.
          jsonResultListener.onStringResult("");
        }
      }, 500);

    } catch (ClassCastException cce) {
      Log.d("ReaderApp", "WebViewOverlayViewPlugin.goFullscreen - Only Folio webviews can use this call", cce);
      jsonResultListener.onStringError("");
    }
  }
  
}
