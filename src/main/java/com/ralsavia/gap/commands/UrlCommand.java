/*
 * Base for commands that open app URLs. openUrl first checks the host's login state. When logged
 * in, it posts the URL opening to the main thread with a wrapping callback; otherwise the caller's
 * listener gets an object error at once.
 */
package com.ralsavia.gap.commands;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UrlCommand {

	protected void openUrl(final Context context, final String url, final JsonResultListener listener){
		// Relays only object results and object errors to the caller's listener; string and array
		// callbacks are dropped.
		final JsonResultListener callback = new JsonResultListener(){
			@Override
			public void onStringResult(String result) {
				
			}
			@Override
			public void onArrayResult(JSONArray result) {
				
			}
			@Override
			public void onObjectResult(JSONObject result) {
				listener.onObjectResult(result);
				
			}
			@Override
			public void onStringError(String error) {
				
			}
			@Override
			public void onObjectError(JSONObject error) {
				listener.onObjectError(error);
				
			}
		};
		
		// network check
		ReaderHost app = PPApplication.getInstance();
        if (app.isLoggedIn()) {
        	PPApplication.postToMain(new Runnable() {
        		
        		@Override
        		public void run() {
        			PPApplication.openUrlWithCallback(context, url, callback);
        		}
        	});
        } else { 
			try {
				// When not logged in, the caller gets an object with error "Network error" and
				// result "error". These are the same keys ShareCommand uses for its errors.
				String errStr = "{\"error\":\"Network error\",\"result\":\"error\"}";
				listener.onObjectError(new JSONObject(errStr));
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
        }
	}
}
