package com.ralsavia.reader.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.lifecycle.StateHost;
import com.ralsavia.reader.model.lifecycle.VoidState;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.File;
import java.util.List;

/**
 * The Ralsavia WebViewClient
 */
public class FragmentWebViewClient extends WebViewClient {

	/**
	 * Package-visible so WebViewClientBinder can assign it; it is read only in the constructor,
	 * where a null value throws.
	 */
	UrlHandlerFactory urlHandlerFactory;

	private final String tag; // Tag for log filtering.

	private final Activity activity;
	private final UrlHandler urlHandler;
	private final StateHost callback;
	private final WebView webView;
	private final boolean finishOnClose;
	private final String closeUrl = "ralsavia://close";
	/**
	 * Default close behaviour, which the six-argument constructor replaces outright. It pauses the
	 * WebView on API 11 and later, blanks the page and removes the view from its parent, but the
	 * WebView instance stays alive.
	 */
	private Runnable closeAction = new Runnable() {
		@Override
		public void run() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.onPause();
			
			// Load a blank page, then detach the WebView from its parent
			webView.loadUrl("about:blank");
			
			ViewParent vg = webView.getParent();
			if(vg != null && vg instanceof ViewGroup) {
				((ViewGroup)vg).removeView(webView);
			}
		}
	};

	/**
	 * @param activity The activity finished on close, if requested.
	 * @param callback The state host set to a void state when a URL is opened externally.
	 * @param webView The view in which to initialize the PPWebViewClient.
	 * @param tag Tag for log filtering; the WebView's string form is used when empty.
	 * @param finishOnClose Whether a close URL finishes the activity.
	 */
	public FragmentWebViewClient(Activity activity, StateHost callback,
			WebView webView, String tag,
			boolean finishOnClose) {
		super();
		
		// Runs before any field is set and just before the factory is read, so whatever Dispatcher
		// does with this client happens before the UrlHandler exists.
		Dispatcher.dispatch(this);

		this.activity = activity;
		this.callback = callback;
		this.webView = webView;
		// A null or empty tag falls back to the WebView's toString, so log lines still identify
		// the view.
		this.tag = TextUtils.isEmpty(tag) ? webView.toString() : tag;
		this.urlHandler = urlHandlerFactory.createUrlHandler(webView);
		this.finishOnClose = finishOnClose;
	}

	/**
	 * @param activity The activity finished on close, if requested.
	 * @param fragment The state host set to a void state when a URL is opened externally.
	 * @param webView The view in which to initialize the PPWebViewClient.
	 * @param tag Tag for log filtering.
	 * @param finishOnClose Whether a close URL finishes the activity.
	 * @param closeAction Action run to close the WebView.
	 */
	public FragmentWebViewClient(Activity activity, StateHost fragment,
			WebView webView, String tag,
			boolean finishOnClose, Runnable closeAction) {
		this(activity, fragment, webView, tag, finishOnClose);
		this.closeAction = closeAction;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean result;

		Logger.debug("PPFragmentWebViewClient.shouldOverrideUrlLoading - [" + tag + "] " + url);

		if (url != null) {
			if (isCloseUrl(url)) { // close window
				if (finishOnClose && activity != null) {
					activity.finish();
				} else {
					closeWebView();
				}
				result = true;
			} else if (url.startsWith("ralsavia://gap/")) { // native api
				urlHandler.handleUrl(url);
				result = true;
			} else if (RalsaviaUtilities.isSpecialUrl(url) || url.contains("ppbt=")) { // open url in browser
				// The state host is put into a VoidState before the URL leaves the app. Either
				// step is skipped when its reference is null, yet the URL is still reported
				// handled.
				if (callback != null)
					callback.setState(new VoidState(callback));
				if (activity != null) {
					PPApplication.openUrl(activity, url);
				}
				result = true;
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
		} else {
			result = super.shouldOverrideUrlLoading(view, url);
		}

		return result;
	}

	private boolean isCloseUrl(String url) {
		boolean result = closeUrl.equalsIgnoreCase(url);
		Uri uri = Uri.parse(url);
		if (!result && uri.isHierarchical()) {
			final List<String> pathSegments = uri.getPathSegments();
			result = (pathSegments.size()>=3
					&& "openUrl".equalsIgnoreCase(pathSegments.get(0))
					&& closeUrl.equalsIgnoreCase(pathSegments.get(1)));
		}
		return result;
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		Logger.debug("PPFragmentWebViewClient.onLoadResource - [" + tag + "] " + url);

		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		Logger.debug("PPFragmentWebViewClient.onReceivedError: [" + tag + "] " +
				"Error code=" + errorCode + " Description=" + description + " URL=" + failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.debug("PPFragmentWebViewClient.onPageStarted - [" + tag + "] Started page loading: " + url);

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.debug("PPFragmentWebViewClient.onPageFinished - [" + tag + "] Finished page loading: " + url);

		// The script is reread on every finished page, so edits take effect on the next load; its
		// whole text runs as a javascript: URL.
		String scriptPath = RalsaviaUtilities.getHomeFolderPath() + "/webview.js";
		if (new File(scriptPath).exists()) {

			view.loadUrl("javascript:" + RalsaviaUtilities.readFileAsString(scriptPath, "UTF-8"));
		}

		super.onPageFinished(view, url);
		// resumeTimers acts on all WebViews in the process, not just this one.
		view.resumeTimers();
	}

	/**
	 * Closes the WebView by posting the close action to it.
	 */
	private void closeWebView() {
		// post defers the close to the WebView's message queue, so it runs after
		// shouldOverrideUrlLoading has returned rather than inside the navigation callback.
		webView.post(closeAction);
	}

}
