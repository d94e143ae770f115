/*
 * Sends a native command's result back to the page by loading a javascript: URL that calls the
 * page's success or error function by name, with the result as its argument. One instance is made
 * per incoming URL. Each listener method picks the function and formats the argument, and sendJs
 * loads the script. If loading throws, the script is posted to the web view and tried again there.
 */
package com.ralsavia.gap;

import android.text.TextUtils;
import android.webkit.WebView;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class GapCallback implements JsonResultListener {

	private final String successCallback;
	private final String errorCallback;
	private final WebView webView;
	/**
	 * The full incoming URL, used only in log messages.
	 */
	private final String command;

	/**
	 * Instantiates a new object that will manage callback execution for the js
	 * command identified by given command.
	 * 
	 * @param webView
	 *            a webview to send results back
	 * 
	 * @param command
	 *            the command
	 * @param successCallback
	 *            the success callback
	 * @param errorCallback
	 *            the error callback
	 */
	public GapCallback(WebView webView, String command, String successCallback, String errorCallback) {
		super();
		Logger.debug("PPGapPluginCallback.<init> - creating callback for command [ " + command + " ]");
		this.webView = webView;
		this.command = command;
		this.successCallback = successCallback;
		this.errorCallback = errorCallback;
	}

	/**
	 * Send callback.
	 * 
	 * @param callback
	 *            the callback
	 * @param json
	 *            the json
	 */
	private void sendJs(String callback, String json) {

		// The json text is inserted verbatim, so callback onOk with {"a":1} gives
		// javascript:onOk({"a":1});. With a null web view the script is dropped.
		StringBuilder jsCallback = new StringBuilder();
		jsCallback.append("javascript:");
		jsCallback.append(callback);
		jsCallback.append("(");
		jsCallback.append(json);
		jsCallback.append(");");
		String js = jsCallback.toString();
		
		try {
			if( webView != null ) {
				Logger.debug("PPGapPluginCallback.sendCallback - executing js [ " + js + " ] in callback for command [ " + command + " ]");
				try{
					webView.loadUrl(js);
				}
				catch(RuntimeException re) {
					webView.post(new EvaluateJsRunnable(js));
				}
			}
		}
		catch(NullPointerException ignored) {
			Logger.warn("PPGapPluginCallback.sendCallback - webView is null");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see JsonResultListener#onObjectResult(org.json.JSONObject)
	 */
	@Override
	public void onObjectResult(JSONObject result) {
		sendJs(successCallback, result.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see JsonResultListener#onStringResult(java.lang.String)
	 */
	@Override
	public void onStringResult(String result) {
		// A non-empty string becomes a quoted string literal, so ok gives onOk("ok");. An empty
		// string gives onOk(); with no argument, and null is appended as the text null, giving
		// onOk(null);.
		if (!TextUtils.isEmpty(result)) {
			result = JSONObject.quote(result);
		}
		sendJs(successCallback, result);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see JsonResultListener#onArrayResult(org.json.JSONArray)
	 */
	@Override
	public void onArrayResult(JSONArray result) {
		sendJs(successCallback, result.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see JsonResultListener#onObjectError(org.json.JSONObject)
	 */
	@Override
	public void onObjectError(JSONObject result) {
		sendJs(errorCallback, result.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see JsonResultListener#onStringError(java.lang.String)
	 */
	@Override
	public void onStringError(String result) {
		if (!TextUtils.isEmpty(result)) {
			result = JSONObject.quote(result);
		}
		sendJs(errorCallback, result);
	}
	
	/**
	 * A failure on this second attempt is only logged, so the page receives no reply.
	 */
	private class EvaluateJsRunnable implements Runnable {
		private final String js;

		public EvaluateJsRunnable(String js) {
			super();
			this.js = js;
		}

		@Override
		public void run() {
			Logger.debug(
					"PPGapPluginCallback.sendCallback - A WebView method was called outside the UI thread. "
					+ "The call was posted on webview - executing js [ " 
					+ js + " ] in callback for command [ " + command + " ]");
			try {
				webView.loadUrl(js);
			} catch (Exception e) {
				Logger.warn("PPGapPluginCallback.sendCallback - Exception sending callback - js [ " 
						+ js + " ] in callback for command [ " + command + " ]");
			}
		}
	}

}
