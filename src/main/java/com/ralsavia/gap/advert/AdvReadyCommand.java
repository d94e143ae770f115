/*
 * Signals the application's analytics object to resume, then reports success with an empty string.
 */
package com.ralsavia.gap.advert;

import android.content.Context;
import android.util.Log;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;

public class AdvReadyCommand implements JsCommand {

	@Override
	public void run(Context context, JSONArray args, JsonResultListener callback) {
		try{
			PPApplication app = (PPApplication) context.getApplicationContext();
			app.getAnalytics().resume();
		}
		catch(Exception ex){
			Log.d("Ralsavia", "ADVReadyCommand.execute - exception trying to send the adv ready signal to the adv manager: ", ex);
		}
		callback.onStringResult("");
	}
	
}
