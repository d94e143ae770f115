/*
 * Passes a content id and a list of field values from JavaScript to the ContentManager, for the
 * content whose ContentTag sits on the bound WebView. It always replies with an empty string.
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
 * DownloadManager method to set content parameters
 *
 */
public class SetContentFieldsPlugin implements JsCommand {

  private final WebView webView;

  public SetContentFieldsPlugin(WebView wv) {
    webView = wv;
  }

  @Override
  public void run(Context context, JSONArray jsonArray, final JsonResultListener jsonResultListener) {
    Object tagObj = webView.getTag();
    if (tagObj != null && tagObj instanceof ContentTag) {
      ContentTag tag = (ContentTag) tagObj;
      ReaderHost application = (ReaderHost) ((Activity)context).getApplication();
      ContentManager manager = application.getDownloadManager();
      try {
        // The arguments are an id string at index 0 and a nested array at index 1; for example
        // ["c1", ["a","b"]] gives id c1 and parameters {a, b}.
        JSONArray params = jsonArray.getJSONArray(1);
        String[] parameters = new String[params.length()];
        for (int i = 0; i < parameters.length; i++) {
          // A failure on any element aborts before setContentFields, so the manager never sees a
          // partial list.
          parameters[i] = params.getString(i);
        }
        manager.setContentFields(jsonArray.getString(0), parameters, tag);
      } catch (JSONException e) {
        ThrowableExtension.printStackTrace(e);
      }
    }
    jsonResultListener.onStringResult("");
  }

}
