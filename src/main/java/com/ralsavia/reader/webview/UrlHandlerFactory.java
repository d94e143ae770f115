package com.ralsavia.reader.webview;

import android.webkit.WebView;

/**
 * Factory of <code>UrlHandler</code> instances.
 * @see UrlHandler
 */
public interface UrlHandlerFactory {

	/**
	 * Creates the <code>UrlHandler</code> bound to the given WebView.
	 * @param webView The WebView bound to the <code>UrlHandler</code> instance.
	 * @return The <code>UrlHandler</code> for the WebView.
	 * @see UrlHandler
	 */
	public UrlHandler createUrlHandler(WebView webView);

}
