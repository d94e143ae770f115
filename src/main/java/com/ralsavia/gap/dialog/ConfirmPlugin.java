/*
 * Shows a confirm dialog requested through a JavaScript command. It reads the message, title and
 * comma-separated button labels from the JSON arguments, then builds the dialog on the UI thread.
 * It reports which button, or a cancel, closed the dialog to the result listener as a string code.
 * Bad arguments report an error string instead.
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
 * Confirm dialog plugin
 *
 */
public class ConfirmPlugin implements JsCommand {

	@Override
	public void run(Context context, JSONArray jsonArray, final JsonResultListener jrl) {
		// With a context that is not an Activity nothing happens, and the listener is never
		// called.
		if(context instanceof Activity) {
			final Activity activity = (Activity) context;
	    try {
				final String message = jsonArray.getString(0);
				final String title = jsonArray.getString(1);
				final String labels = jsonArray.getString(2);
				// Labels past the third are dropped, and missing ones stay null; for example
				// "OK,No" gives {"OK", "No", null}.
				String[] split = labels.split(",");
				final String[] buttonLabels = {null, null, null};
				for (int i = 0; i < split.length && i < buttonLabels.length; i++) {
					buttonLabels[i] = split[i];
				}
				if (activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						
	          @Override
	          public void run() {
		          // The labels are passed in the order third, first, second; the reply codes are
		          // "1" for negative, "2" for neutral, "3" for positive and "0" for cancel.
		          new DialogHelper(activity, title, message, true, buttonLabels[2], buttonLabels[0], buttonLabels[1]) {
		            @Override
		            public void onNegative(AlertDialog dialog) {
		              // dismiss dialog and send back confirmation
		              dismissAndSend(dialog, "1");
		            }
		            
		            @Override
		            public void onNeutral(AlertDialog alertDialog) {
		              // dismiss dialog and send back confirmation
		              dismissAndSend(alertDialog, "2");
		            }
		            
		            @Override
		            public void onPositive(AlertDialog alertDialog) {
		              // dismiss dialog and send back confirmation
		              dismissAndSend(alertDialog, "3");
		            }
		            
		            @Override
		            public void onCancel(AlertDialog alertDialog) {
		              // dismiss dialog and send back confirmation
		              dismissAndSend(alertDialog, "0");
		            }
		            
		            // The dialog is dismissed before the listener gets the code, so it is already
		            // closed when the caller reacts.
		            private void dismissAndSend(AlertDialog dialog, String position) {
		              dialog.dismiss();
		              jrl.onStringResult(position);
		            }
		          }.show();
	          }
          });
				}
      } catch (JSONException e) {
      	// send a generic error
	      ThrowableExtension.printStackTrace(e);
      	// Reached when any of the first three arguments is absent or cannot be read as a string.
      	jrl.onStringError("Wrong Parameters");
      }
		}
	}
}
