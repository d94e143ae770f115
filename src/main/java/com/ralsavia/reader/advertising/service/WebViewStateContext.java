/*
 * Holds the lifecycle state of one WebView and forwards named events to it through notify. The
 * state answers through callback, which turns the event name into a call on the page's Ralsavia
 * object. That call is wrapped in try/catch and loaded as a javascript: URL on the view's thread.
 * setState replaces the current state, which starts as VoidState.
 */
package com.ralsavia.reader.advertising.service;

import android.webkit.WebView;

import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.lifecycle.LifecycleState;
import com.ralsavia.reader.model.lifecycle.StateHost;
import com.ralsavia.reader.model.lifecycle.VoidState;

public class WebViewStateContext implements StateHost {

	private LifecycleState state = new VoidState(this);
	private final WebView webView;
	
	public WebViewStateContext(WebView webView) {
		this.webView = webView;
	}
	
	@Override
	public void setState(LifecycleState state) {
		this.state = state;
	}

	@Override
	public void callback(final String event) {
		
		// For event "ready" this builds "Ralsavia.ready();".
		StringBuilder sb = new StringBuilder();
		sb.append("Ralsavia.");
		sb.append(event);
		sb.append("(");
		sb.append(")");
		sb.append(";");
		
		executeJs(event, sb.toString());
	}

	private void executeJs(final String event, final String command) {

		// Posting to the view runs the load on its UI thread whichever thread called callback.
		webView.post(new Runnable() {

			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append("javascript:");
				sb.append("try{");
				sb.append(command);
				// A script exception is logged to the page console with the event name rather than
				// aborting the command.
				sb.append("}catch(e){");
				sb.append("console.log('exception firing ").append(event).append(" ReaderApp event from native');");
				sb.append("};");
				
				String finalCommand = sb.toString();
				Logger.debug("ADVStateContext.executeJsCommandToWebView - webview: " + webView + "; command: " + finalCommand);
				
				webView.loadUrl(finalCommand);

			}
		});

	}

	@Override
	public boolean shouldAutoStart() {
		return true;
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void notify(String event) {
		state.onEvent(event);
	}

	@Override
	public void finishStop() {
	}
}
