/*
 * Exposes a web view, its state context, and a release hook.
 */
package com.ralsavia.reader.advertising.service;

import android.webkit.WebView;

public interface AdvertisingWebHolder {

	WebView getWebView();
	WebViewStateContext getStateContext();
	void release();

}
