/*
 * Replies with the application's full state object, and adds the newsstand panel position when the
 * view knows it. The position is read from the `FragmentFactory` stored as the `WebView` tag given
 * to the constructor. Without that tag, or with no current panel, the state is sent unchanged.
 */
package com.ralsavia.gap.actions;

import android.content.Context;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.fragment.panel.content.FragmentFactory;
import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the application state, with the newsstand panel index of the current view when known.
 */
public class NewsstandPanelHandler implements com.ralsavia.reader.webview.JsCommand {

    /**
     * Only its tag is used, to find the panel factory that owns this view.
     */
    private final WebView webView;

    public NewsstandPanelHandler(WebView webview) {
        webView = webview;
    }

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        getPanelState(results);
    }

    private void getPanelState(JsonResultListener results) {
        JSONObject fullState = ApplicationState.getInstance().buildFullState();

        // Other information can be added to the current state
        Object tag = webView.getTag();
        // A null tag or a tag of another type skips the panel index entirely.
        if (tag instanceof FragmentFactory) {
            int currentPanel = ((FragmentFactory) tag).getCurrentPanelIndex();
            // -1 means no current panel, and then no index field is added.
            if (currentPanel != -1) {
                // The page gets the position counted from one, as a string. For example, panel
                // index 0 is sent as "1".
                currentPanel++;
                try {
                    fullState.put("newsstandPanelIndex", String.valueOf(currentPanel));
                } catch (JSONException e) {
                    // If the put fails, the state is still sent, just without the panel index.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        results.onObjectResult(fullState);
    }
}
