package com.ralsavia.reader.webview;

/**
 * A <code>UrlHandler</code> can handle a given URL.
 * @see UrlHandlerFactory
 */
public interface UrlHandler {

	/**
	 * Handles the given URL.
	 * @param url The URL to handle.
	 */
	public void handleUrl(String url);
}
