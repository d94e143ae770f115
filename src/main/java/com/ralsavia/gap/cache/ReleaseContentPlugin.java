/*
 * Releases the content identified by the ContentTag on the bound WebView, through the
 * ContentManager held by the ReaderHost application. No arguments are read, and the JavaScript
 * caller always receives an empty string.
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

/**
 * Release a content.
 *
 */
public class ReleaseContentPlugin implements JsCommand {

  private final WebView webView;

  public ReleaseContentPlugin(WebView wv) {
    webView = wv;
  }

  @Override
  public void run(Context context, JSONArray jsonArray, final JsonResultListener jsonResultListener) {
    Object tagObj = webView.getTag();
    if (tagObj != null && tagObj instanceof ContentTag) {
      ContentTag tag = (ContentTag) tagObj;
      ReaderHost application = (ReaderHost) ((Activity)context).getApplication();
      ContentManager manager = application.getDownloadManager();
      // Only the tag is passed here, whereas clear and unregister also take an id from the
      // arguments.
      manager.release(tag);
    }
    jsonResultListener.onStringResult("");
  }

}
