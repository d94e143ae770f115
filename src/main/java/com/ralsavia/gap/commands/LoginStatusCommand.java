package com.ralsavia.gap.commands;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginStatusCommand extends UrlCommand implements JsCommand {

	@Override
	public void run(Context context, JSONArray args, JsonResultListener listener) {
		try {
			openLoginStatus(context, args.getString(0), listener);
		} catch(JSONException e) {
			ThrowableExtension.printStackTrace(e);
			// Only JSON read errors land here; openUrl reports a logged-out state as an object
			// error instead.
			listener.onStringError("Invalid Arguments");
		}
	}
	
	private void openLoginStatus(Context context, String url, JsonResultListener listener){
		String loginStatusUrl = "ralsavia://loginStatus/"+url;
		openUrl(context, loginStatusUrl, listener);
	}

}
