/*
 * Opens the URL given as the first argument through `PPApplication.openUrl` and replies with an
 * empty string once that call returns. A missing argument produces the error "Json Exception" and
 * nothing is opened.
 */
package com.ralsavia.gap.actions;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;
import org.json.JSONException;

public class UrlOpenHandler implements com.ralsavia.reader.webview.JsCommand {

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        try {
            String url = args.getString(0);
            PPApplication.openUrl(context, url);
            results.onStringResult("");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            results.onStringError("Json Exception");

        }
    }
}
