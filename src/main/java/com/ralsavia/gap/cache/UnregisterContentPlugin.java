/*
 * Removes a content id, taken from the first JavaScript argument, from the ContentManager for the
 * ContentTag on the bound WebView. It always answers with an empty string.
 */
package com.ralsavia.gap.cache;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.support.content.ContentManager;
import com.ralsavia.reader.support.content.ContentTag;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Unregister a content from the DownlodManager
 *
 */
public class UnregisterContentPlugin implements JsCommand {

  private final WebView webView;

  public UnregisterContentPlugin(WebView wv) {
    webView = wv;
  }

  @Override
  public void run(Context context, JSONArray jsonArray, JsonResultListener jsonResultListener) {
    // With no ContentTag on the WebView, nothing is unregistered, but the reply is still sent.
    Object tagObj = webView.getTag();
    if (tagObj != null && tagObj instanceof ContentTag) {
      ContentTag tag = (ContentTag) tagObj;
      ReaderHost application = (ReaderHost)((Activity)context).getApplication();
      ContentManager manager = application.getDownloadManager();
      try {
        // A missing first argument throws here, so unregister is skipped while the empty reply
        // below still goes out.
        String id = jsonArray.getString(0);
        manager.unregister(id, tag);
      } catch (JSONException e) {
        ThrowableExtension.printStackTrace(e);
      }
    }
    jsonResultListener.onStringResult("");
  }

}
