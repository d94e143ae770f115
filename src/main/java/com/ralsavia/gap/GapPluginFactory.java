/*
 * Gives each web view its own GapPlugin, and with it a freshly built command map.
 */
package com.ralsavia.gap;

import android.webkit.WebView;

import com.ralsavia.reader.webview.UrlHandler;
import com.ralsavia.reader.webview.UrlHandlerFactory;

public class GapPluginFactory implements UrlHandlerFactory {

    @Override
    public UrlHandler createUrlHandler(WebView webView){
        return new GapPlugin(webView);
    }

}
