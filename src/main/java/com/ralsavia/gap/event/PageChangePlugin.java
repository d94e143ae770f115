/*
 * Forwards a page-change notification from JavaScript to the hosting context when that context is
 * a JsInvoker. It builds an action path from the first two values and an optional third.
 */
package com.ralsavia.gap.event;

import android.content.Context;
import android.webkit.WebView;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;
import com.ralsavia.reader.webview.JsInvoker;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Notify that the page has changed
 *
 */
public class PageChangePlugin implements JsCommand {

  private final WebView webView;

  public PageChangePlugin(WebView wv) {
    webView = wv;
  }

  @Override
  public void run(Context context, JSONArray jsonArray, JsonResultListener jsonResultListener) {
    try {
      Object posToPage = jsonArray.get(0);
      Object posFromPage = jsonArray.get(1);
      String portrait = "";
      // The third value is appended only when exactly three arguments arrive. For example, [5, 4,
      // true] gives onPageChange/5/4/true, and [5, 4] gives onPageChange/5/4.
      if (jsonArray.length() == 3) {
        portrait = "/" + jsonArray.get(2);
      }

      String action = "onPageChange/" + posToPage + "/" + posFromPage + portrait;
      if (context instanceof JsInvoker) {
        ((JsInvoker) context).invoke(action, webView);
      }
      jsonResultListener.onStringResult("");
    } catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
      jsonResultListener.onStringError("error");
    }
  }

}
