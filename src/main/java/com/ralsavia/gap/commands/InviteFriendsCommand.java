package com.ralsavia.gap.commands;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteFriendsCommand extends UrlCommand implements JsCommand {

	@Override
	public void run(Context context, JSONArray args, JsonResultListener listener) {
		try {
			openInviteFriends(context, args.getString(0), listener);
		} catch(JSONException e) {
			ThrowableExtension.printStackTrace(e);
			// Reached when index 0 can't be read, for example with an empty args array; no URL is
			// opened.
			listener.onStringError("Invalid Arguments");
		}
	}
	
	private void openInviteFriends(Context context, String url, JsonResultListener listener){
		String inviteFriendsUrl = "ralsavia://inviteFriends/"+url;
		openUrl(context, inviteFriendsUrl, listener);
	}

}
