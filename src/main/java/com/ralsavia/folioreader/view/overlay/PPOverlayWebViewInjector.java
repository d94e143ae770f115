/*
 * Sets the package-private chromeClientFactory from outside the package; call it before the
 * overlay first changes state, because building the chrome client reads that factory.
 */
package com.ralsavia.folioreader.view.overlay;

import com.ralsavia.reader.webview.UrlHandlerFactory;

public final class PPOverlayWebViewInjector {

	public static void setChromeClientFactory(PPOverlayWebView webViewOverlay, UrlHandlerFactory factory) {
		webViewOverlay.chromeClientFactory = factory;
	}
	
}
