package com.ralsavia.gap.commands;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Opens the logout URL built from the first JavaScript argument, through the same path as the
 * other URL commands.
 */
public class LogoutCommand extends UrlCommand implements JsCommand{

	@Override
	public void run(Context context, JSONArray args, JsonResultListener listener) {
		try {
			openLogout(context, args.getString(0), listener);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void openLogout(Context context, String url, JsonResultListener listener){
		String logoutUrl = "ralsavia://logout/"+url;
		openUrl(context, logoutUrl, listener);
	}
}
