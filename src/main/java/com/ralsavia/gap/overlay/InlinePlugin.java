/*
 * Returns the bound WebView from fullscreen to inline layout on a JavaScript request. It replies
 * with an empty string half a second later, or with an empty error when the WebView is not a
 * FullscreenWebView.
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
 * Used to return an overlay webview from fullscreen to inline mode
 *
 */
public class InlinePlugin implements JsCommand {

  private final WebView webView;

  public InlinePlugin(WebView wv) {
    webView = wv;
  }

  @Override
  public void run(Context context, JSONArray jsonArray, final JsonResultListener jsonResultListener) {
    try {
      FullscreenWebView fwv = (FullscreenWebView) webView;
      fwv.moveToInline();

      // send the callback after a 500 ms delay
      webView.postDelayed(new Runnable() {

        @Override
        public void run() {
          // Called on the UI thread through the view's message queue, 500 ms after moveToInline.
          jsonResultListener.onStringResult("");
        }
      }, 500);
      
    } catch (ClassCastException cce) {
      Log.d("ReaderApp", "WebViewOverlayViewPlugin.goInline - Only Folio webviews can use this call", cce);
      jsonResultListener.onStringError("");
    }
  }

}
