package com.ralsavia.reader.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.AbstractWebActivity;
import com.ralsavia.reader.activity.HomeWebActivity;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * The WebViewClient of the web activities.
 *
 */
public class GapViewClient extends WebViewClient {
	
	/**
	 * Package-visible for GapViewClientBinder; read once, in the constructor.
	 */
	UrlHandlerFactory urlHandlerFactory;
	private final AbstractWebActivity activity;
	private final UrlHandler urlHandler;
	
	/**
	 * @param activity The web activity hosting the view.
	 * @param webView The view in which to initialize the PPWebViewClient.
	 */
	public GapViewClient(AbstractWebActivity activity, WebView webView){
		super();
		Dispatcher.dispatch(this);
		this.activity = activity;
		this.urlHandler = urlHandlerFactory.createUrlHandler(webView);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		boolean result;
		
		Log.d("Ralsavia", "PPWebActivity.shouldOverrideUrlLoading - " + url);
    	if (url != null){
    		// Only the exact close URL matches here; the openUrl path form that
    		// FragmentWebViewClient accepts falls through to the later branches.
    		if ( "ralsavia://close".equalsIgnoreCase(url) ){ // close window
    			activity.finish();
    			result = true;
    		} else if (url.startsWith("ralsavia://gap/")){ // native api
    			urlHandler.handleUrl(url);
    			result = true;
    		} else if (RalsaviaUtilities.isSpecialUrl(url) || url.contains("ppbt=")){ // open url in browser
    			PPApplication.openUrl(activity, url);
    			result = true;
    		} else {
    			result = super.shouldOverrideUrlLoading(view, url);
    		}
    	} else {
    		// A null URL is reported as not handled.
    		result = false;
    	}
    	
    	return result;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("Ralsavia", "PPWebActivity.onPageStarted - " + url);

		if ( activity.getProgressBar() != null ){
			activity.getProgressBar().setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if ( activity.getProgressBar() != null ){
			activity.getProgressBar().setVisibility(View.GONE);
		}
		
		String scriptPath = RalsaviaUtilities.getHomeFolderPath() + "/webview.js";
		if(new File(scriptPath).exists()) {
			view.loadUrl("javascript:" + RalsaviaUtilities.readFileAsString(scriptPath, "UTF-8"));
		}
		
		view.resumeTimers();
	}

	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.e("Ralsavia", "PPWebActivity.GapViewClient.onReceivedError: Error code=" + errorCode + " Description=" + description + " URL=" + failingUrl);
        // On error the home activity's progress bar is left as it is; for other activities the
        // hide is posted to the UI thread.
        if (!(activity instanceof HomeWebActivity) && activity.getProgressBar() != null) {
        	activity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			activity.getProgressBar().setVisibility(View.GONE);
        		}
        	});
        }
    }
    
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = super.shouldInterceptRequest(view, url);
        
        Uri uri = Uri.parse(url);
        if (activity instanceof HomeWebActivity && !PPApplication.getInstance().isLoggedIn() && uri.getScheme().equalsIgnoreCase("http") && !uri.getHost().equalsIgnoreCase("127.0.0.1")) {
        	try {
        	    // Below API 11 the default response is kept, so no blocking happens there.
        	    response = (Build.VERSION.SDK_INT >= 11) ? new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("".getBytes("UTF-8"))) : response;
        	} catch (Exception e) {
        	    Log.w("Ralsavia", String.format("PPWebActivity.GapViewClient.shouldInterceptRequest: Error overriding resource response: %s", "UTF-8"), e);
        	}
        }
        
        return response;
    }
}
