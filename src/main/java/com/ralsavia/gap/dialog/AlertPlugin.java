/*
 * Shows a one-button alert dialog requested from JavaScript and reports back with an empty string
 * once the user confirms or cancels it. The arguments are message, title and button label. The
 * dialog is built on the UI thread through DialogHelper, whose onPositive and onCancel hooks both
 * close it and notify the listener.
 */
package com.ralsavia.gap.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.ralsavia.reader.support.DialogHelper;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Alert dialog plugin
 *
 */
public class AlertPlugin implements JsCommand {
	
	@Override
	public void run(Context context, JSONArray jsonArray, final JsonResultListener listener) {
		// Only an Activity can host the dialog; for any other context, run returns without calling
		// the listener.
		if(context instanceof Activity) {
			final Activity activity = (Activity) context;
	    try {
				final String message = jsonArray.getString(0);
				final String title = jsonArray.getString(1);
				final String confirmButton = jsonArray.getString(2);
				// When the activity is finishing, no dialog is shown and the listener is not
				// called.
				if (activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						
	          @Override
	          public void run() {
		          new DialogHelper(activity, title, message, true, confirmButton, null, null) {
		            @Override
		            public void onPositive(AlertDialog dialog) {
		              // dismiss dialog and send back confirmation
		              dismissAndNotify(listener, dialog);
		            }
		            
		            @Override
		            public void onCancel(AlertDialog dialog) {
		              // dismiss dialog and send back confirmation
		              dismissAndNotify(listener, dialog);
		            }
		            
		            private void dismissAndNotify(JsonResultListener jrl, AlertDialog dialog) {
		              dialog.dismiss();
		              if (jrl != null) {
			              jrl.onStringResult("");
		              }
		            }
		          }.show();
	          }
          });
				}
      } catch (JSONException e) {
      	// send a generic error
	      ThrowableExtension.printStackTrace(e);
      	// A missing message, title or label ends here, before any dialog is created.
      	listener.onStringError("Wrong Parameters");
      }
		}
	}
}
