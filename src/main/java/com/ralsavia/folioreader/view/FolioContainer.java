/*
 * getScriptUrl returns a javascript: URL that installs a capturing click handler. The handler
 * walks up to the nearest element with an href; for navto: or goto: links it cancels navigation
 * and calls openLink on the object registered under NAME. The script and the interface name share
 * one constant so they match.
 */
package com.ralsavia.folioreader.view;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.ralsavia.readers.LinkOpenListener;

/**
 * The JavaScript bridge of a web page of a folio: the script sends each tap on a navto: or goto:
 * link to the bridge, which hands the link to the reader on the UI thread.
 */
public class FolioContainer {

	private static final String NAME = "folioContainer";

	private final WebPageView page;

	public FolioContainer(WebPageView page) {
		this.page = page;
	}

	public String getInterfaceName() {
		return NAME;
	}

	public String getScriptUrl() {
		return "javascript:document.addEventListener('click',function(e){var a=e.target;"
				+ "while(a&&!a.href)a=a.parentNode;"
				+ "if(a&&/^(navto|goto):/.test(a.getAttribute('href'))){e.preventDefault();"
				+ NAME + ".openLink(a.getAttribute('href'));}},true);";
	}

	@JavascriptInterface
	public void openLink(final String href) {
		// JavaScript interface methods run off the UI thread, hence the post. The page's context
		// must be an Activity that implements LinkOpenListener, or the casts throw.
		final Activity activity = (Activity) page.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((LinkOpenListener) activity).onLinkOpened(href, false, true);
			}
		});
	}
}
