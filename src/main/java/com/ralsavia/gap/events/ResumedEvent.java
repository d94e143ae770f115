/*
 * Hands the name "resumed" and the stored WebView to a JsInvoker context's invoke, then reports
 * success to the caller as an empty string result.
 */
package com.ralsavia.gap.events;

import android.content.Context;
import android.webkit.WebView;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;
import com.ralsavia.reader.webview.JsInvoker;

import org.json.JSONArray;

/**
 * Forwards the "resumed" event of the web view to the hosting {@link JsInvoker}.
 */
public class ResumedEvent implements JsCommand {
	
	private final WebView webView;
	
	public ResumedEvent(WebView webView){
		this.webView = webView;
	}

	@Override
	public void run(Context context, JSONArray args, JsonResultListener listener) {
		// With a null context, or one that is not a JsInvoker, neither invoke nor the listener is
		// called.
		if(context != null && context instanceof JsInvoker) {
			((JsInvoker)context).invoke( "resumed", webView );
			listener.onStringResult("");
		}
	}
}
