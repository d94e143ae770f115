/*
 * Shows a text-input dialog requested from JavaScript and replies with a JSON object holding the
 * pressed button code and the entered text. run unpacks the arguments, and showPrompt builds an
 * EditText and opens a DialogHelper on the UI thread. Each hook dismisses the dialog and sends
 * buttonIndex 0 for cancel, 1 negative, 2 neutral or 3 positive.
 */
package com.ralsavia.gap.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.ralsavia.reader.support.DialogHelper;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Prompt dialog plugin
 *
 */
public class PromptPlugin implements JsCommand {
	
	private void showPrompt(final JsonResultListener jrl, final Activity context, final String message,
	    final String title, final JSONArray labels, final String promptText) {
		// create edit text
		final String defaultText = promptText;
		// The default text becomes only the hint, so the field starts empty.
		final EditText input = new EditText(context);
		input.setHint(defaultText);
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// create pair for return values
				final JSONObject result = new JSONObject();
				// read button labels
				final String[] buttonLabels = {null, null, null};
				try {
					// A label that cannot be read leaves its slot, and every later one, null; the
					// dialog still opens.
					for (int i = 0; i < labels.length() && i < buttonLabels.length; i++) {
						buttonLabels[i] = labels.getString(i);
					}
				} catch (JSONException e) {
					// dialog will be created with an empty label if label have not been retrieved
				}
        // Labels reach DialogHelper in the order third, first, second, unlike ConfirmPlugin, which
        // passes them in array order.
        new DialogHelper(context, title, input, true, buttonLabels[2], buttonLabels[0], buttonLabels[1]) {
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
          
          private void dismissAndSend(AlertDialog dialog, String btnIndex) {
            dialog.dismiss();
            // set return parameter
            try {
              result.put("buttonIndex", btnIndex);
              // A blank entry falls back to the default text. For example, with default "abc" and
              // input "  ", the positive button replies {buttonIndex:"3", input1:"abc"}.
              if (input.getText().toString().trim().length() == 0) {
              	result.put("input1", defaultText);
              } else {
              	result.put("input1", input.getText());
              }
            } catch (JSONException e) {
            	ThrowableExtension.printStackTrace(e);
            }
            jrl.onObjectResult(result);
          }
        }.show();
			}
		});
	}
	
	@Override
	public void run(Context context, JSONArray jsonArray, final JsonResultListener jrl) {
		if(context instanceof Activity) {
			final Activity activity = (Activity) context;
      try {
      	// The labels argument is a JSON array encoded as a string, such as ["OK","Cancel"], and is
      	// parsed again here. The default text is the fourth argument, or an empty string when only
      	// three are given.
      	showPrompt(jrl, activity, jsonArray.getString(0), jsonArray.getString(1), new JSONArray(
            jsonArray.getString(2)), (jsonArray.length() > 3 ? jsonArray.getString(3) : ""));
      } catch (JSONException e) {
      	ThrowableExtension.printStackTrace(e);
      	jrl.onStringError("Wrong parameters");
      }
		}
	}
}
