/*
 * Answers the page's request for a cached ad URL by passing the first argument and an age in days
 * to the inherited aged-cache lookup, which reports through the callback.
 */
package com.ralsavia.gap.advert;

import android.content.Context;
import android.webkit.WebView;

import com.ralsavia.gap.actions.AgedCachedFileHandler;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.advertising.service.AdvertisingService;
import com.ralsavia.reader.advertising.service.AdvertisingWebListener;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvCachedUrlCommand extends AgedCachedFileHandler implements AdvertisingWebListener, JsCommand {
    private final WebView webView;

    public AdvCachedUrlCommand(WebView webView){
        this.webView = webView;
    }

	@Override
	public void run(Context context, JSONArray jsonArgs, JsonResultListener callback) {
		try{
			int daysOld = 0;
			// The cast expects the application's analytics object to be the AdvertisingService.
			AdvertisingService svc = (AdvertisingService) PPApplication.getInstance().getAnalytics();
			boolean ready = svc.isLoaded();

			// Requests from other web views wait until the advertising service has loaded
			if(svc.getLoaderWebView() != webView && !ready){
				// The request is handed over together with this command as listener, and no lookup
				// runs now.
				svc.enqueueRequest(this, jsonArgs, callback);
			} else {
				// Age example: args ["x","7"] give 7, ["x"] keeps 0, and ["x","seven"] give
				// Integer.MAX_VALUE after a debug assertion.
				if(jsonArgs.length() > 1){
					try{
						daysOld = Integer.parseInt(jsonArgs.getString(1));
					}
					catch(NumberFormatException e){
						daysOld = Integer.MAX_VALUE;
						DebugChecks.assertTrueWithMessage(false, "Wrong aging parameter in configuration");
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

					}
				}
				getAgedCachedFile(jsonArgs.getString(0), daysOld, callback);
			}
		}
		catch(JSONException e){
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			callback.onStringError("Json Exception");
		}
	}

}
