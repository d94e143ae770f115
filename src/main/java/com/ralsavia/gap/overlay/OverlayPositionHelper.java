/*
 * Measures where an overlay WebView sits on screen and reports it to JavaScript as a small object
 * string. sendPosition always re-measures and caches the result, while sendLastPosition reuses the
 * cache once it is set.
 */
package com.ralsavia.gap.overlay;

import android.graphics.RectF;
import android.webkit.WebView;

import com.ralsavia.reader.support.JsonResultListener;

/**
 * Overlay's geometry helper
 *
 */
public class OverlayPositionHelper {

  private final WebView webView;
  private RectF bounds;

  public OverlayPositionHelper(WebView wv) {
    webView = wv;
  }

  /**
   * Retrieves webview's position, saves it and sends it to the listener
   */
  void sendPosition(final JsonResultListener jsonResultListener) {
    int[] location = new int[2];

    webView.getLocationOnScreen(location);
    // The size comes from the layout params, added to the on-screen origin. For example, origin
    // (10, 40) with params 300x200 gives left 10, top 40, right 310, bottom 240.
    bounds = new RectF(location[0], location[1], 
        location[0] + webView.getLayoutParams().width, 
        location[1] + webView.getLayoutParams().height);
    sendRect(bounds, jsonResultListener);
  }

  /**
   * Sends the last saved position to the listener, retrieving it first if none is saved yet
   */
  void sendLastPosition(final JsonResultListener jsonResultListener) {
    if (bounds == null) {
      sendPosition(jsonResultListener);
      return;
    }
    sendRect(bounds, jsonResultListener);
  }

  private void sendRect(RectF rect, final JsonResultListener jsonResultListener) {
    // Keys are written unquoted and values are truncated to int, so the rectangle above becomes
    // {width: 300, height: 200, x: 10, y: 40}.
    String json = String.format("{width: %d, height: %d, x: %d, y: %d}", 
        (int) rect.width(), (int) rect.height(), (int) rect.left, (int) rect.top);
    jsonResultListener.onStringResult(json);
  }

}
