package com.ralsavia.gap.commands;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCommand implements JsCommand {

	@Override
    public void run(Context context, JSONArray args, JsonResultListener listener) {
        try {
            int length = args.length();
            if (length == 2) {         
                String title = args.getString(0);
                String url = args.getString(1);
                shareItem(context, title, url, listener);
            } else if (length == 1) {
            	
            	// This path returns without calling the listener. It also skips UrlCommand's login
            	// check, because ShareCommand does not extend it.
            	String uri = "ralsavia://share/" + args.getString(0);
            	PPApplication.openUrl(context, uri);
            	
            } else {
                listener.onStringError("Invalid Arguments");
            }
            
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            listener.onStringError("Invalid Arguments");
        }
    }

    private void shareItem(Context context, final String title, String url, final JsonResultListener listener) {
        ShareResultListener shareListener = new ShareResultListener() {

            @Override
            public void onSuccess(String json) {
                // The json string passed in is not forwarded; the caller always sees just an
                // object with result "success".
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("result", "success");
                } catch (JSONException e) {
                    // Do nothing
                }
                listener.onObjectResult(jsonObj);
            }
            
            @Override
         	public void onError(String error) {
         		// An error "timeout" reaches the caller as an object with result "error" and error
         		// "timeout".
         		JSONObject jsonObj = new JSONObject();
         		try {
         			jsonObj.put("result", "error");
         			jsonObj.put("error", error);
         		} catch (JSONException e) {
         			// Do nothing
         		}
         		listener.onObjectError(jsonObj);
			}            

        };
        ReaderHost app = PPApplication.getInstance();
        app.openViewer(context, title, url, shareListener);
    }
}
