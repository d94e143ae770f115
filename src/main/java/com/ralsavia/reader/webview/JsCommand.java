package com.ralsavia.reader.webview;

import android.content.Context;

import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;

/**
 * A <code>JsCommand</code> can do something in a given context.
 */
public interface JsCommand {

	/**
	 * @param context The Android {@link Context}.
	 * @param params The JSON array containing additional parameters.
	 * @param resultListener The listener receiving the result.
	 */
	public void run(Context context, JSONArray params, JsonResultListener resultListener);
}
