/*
 * Answers a JavaScript request with the overlay rectangle that the given OverlayPositionHelper
 * last saved, measuring it first if none has been saved yet; the arguments are ignored.
 */
package com.ralsavia.gap.overlay;

import android.content.Context;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;

/**
 * Send last overlay's position
 *
 */
public class GetLastOverlayRectPlugin implements JsCommand {

  private final OverlayPositionHelper positionHelper;

  public GetLastOverlayRectPlugin(OverlayPositionHelper helper) {
    positionHelper = helper;
  }

  @Override
  public void run(Context context, JSONArray jsonArray, JsonResultListener jsonResultListener) {
    positionHelper.sendLastPosition(jsonResultListener);
  }

}
