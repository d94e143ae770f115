/*
 * Answers a JavaScript request by having the given OverlayPositionHelper measure the overlay
 * WebView now. The helper saves that rectangle for later GetLastOverlayRectPlugin calls and sends
 * it back.
 */
package com.ralsavia.gap.overlay;

import android.content.Context;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;

/**
 * Send actual overlay's position
 *
 */
public class GetOverlayRectPlugin implements JsCommand {

  private final OverlayPositionHelper positionHelper;

  public GetOverlayRectPlugin(OverlayPositionHelper helper) {
    positionHelper = helper;
  }

  @Override
  public void run(Context context, JSONArray jsonArray, JsonResultListener jsonResultListener) {
    positionHelper.sendPosition(jsonResultListener);
  }

}
