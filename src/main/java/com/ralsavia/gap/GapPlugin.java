/*
 * Receives gap URLs from a web view, splits their path into a command name, arguments and two
 * callback names, and runs the matching command from the map with a GapCallback that reports back
 * to the page. For a path /share/a/b/onOk/onErr, command share gets the arguments ["a","b"] and
 * reports to onOk or onErr.
 */
package com.ralsavia.gap;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.webview.JsCommand;
import com.ralsavia.reader.webview.UrlHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GapPlugin implements UrlHandler {

    private final WebView webView;
    private Map<String, JsCommand> commands;

    public GapPlugin(WebView webView) {
        this(webView, new GapCommandMap(webView));
    }

    public GapPlugin(WebView webView, GapCommandMap commands){
        this.webView = webView;
        this.commands = commands;
    }

    public void runCommand(Context context, Uri uri, JsonResultListener callback){
        List<String> segments = uri.getPathSegments();
        // The page's ready flag is set on every call, even when no command runs.
        webView.loadUrl("javascript:Ralsavia.gap.ready = true;");

        if(segments.size() <= 0){
            return;
        }

        String className = segments.get(0);
        Logger.debug(String.format("PPGapPlugin.execute - executing %s", uri.toString()));

        // An unknown name runs nothing, so neither callback is ever called for it.
        if(commands.containsKey(className)){
            JsCommand command = commands.get(className);
            command.run(context, toJsonArgs(segments), callback);
        }
    }

    // Drops the command name and the two trailing callback names
    private JSONArray toJsonArgs(List<String> segments){
        List<String> commandArgs = new ArrayList<>(segments);
        commandArgs.remove(0);
        commandArgs.remove(commandArgs.size()-1);
        commandArgs.remove(commandArgs.size()-1);
        return new JSONArray(commandArgs);
    }

    @Override
    public void handleUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        // Shorter paths are dropped without any reply to the page.
        if (segments.size() >= 3) {
            String errCallback = segments.get(segments.size() -1);
            String okCallback = segments.get(segments.size()-2);
            GapCallback callback = new GapCallback(webView, url, okCallback, errCallback);

            Logger.debug("PPGapPlugin.openGapUrl - executing: " + url);

            runCommand(webView.getContext(), uri, callback);
        }
    }

}
