/*
 * Calls invoke with "created" and the WebView given at construction on a context that implements
 * JsInvoker, then answers the caller with an empty string result.
 */
package com.ralsavia.gap.events;

import android.content.Context;
import android.webkit.WebView;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;
import com.ralsavia.reader.webview.JsInvoker;

import org.json.JSONArray;

/**
 * Forwards the "created" event of the web view to the hosting {@link JsInvoker}.
 */
public class CreatedEvent implements JsCommand {
	
	private final WebView webView;
	
	public CreatedEvent(WebView webView){
		this.webView = webView;
	}

	@Override
	public void run(Context context, JSONArray args, JsonResultListener listener) {
		// For a null or non-JsInvoker context nothing happens, and the listener gets no call.
		if(context != null && context instanceof JsInvoker) {
			((JsInvoker)context).invoke( "created", webView );
			listener.onStringResult("");
		}
	}
}
