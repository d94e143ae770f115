/*
 * Decides what happens when a link in an HPUB page is followed. shouldOverrideUrlLoading logs a
 * tracking event, then lets ReaderWebViewClient try; if that declines and the link is not the
 * page's start URL, .pdf paths go to the page listener, file: URLs are matched against the book's
 * contents or checked on disk, and other URLs are routed by their ref or referrer query
 * parameters. Each handler returns true when it has taken the link, and false lets the WebView
 * load it. Chapter, modal, pdf and external actions go to the PageEventListener taken from the web
 * view.
 */
package com.ralsavia.hpubreader.hpub.view.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.hpubreader.HpubReaderInjector;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPBrowserActivity;
import com.ralsavia.reader.activity.PPHeaderActivity;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.readers.ReaderWebViewClient;
import com.ralsavia.simplepdfrendering.PPSimplePDFActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HpubPageWebViewClient extends ReaderWebViewClient {

	public static final String TAG = HpubPageWebViewClient.class.getSimpleName();

	private HpubSinglePageWebView webView;
	private String startUrl;
	/**
	 * Package-private so PageWebViewClientBinder can set it; it must be set before the first link
	 * is followed, since shouldOverrideUrlLoading uses it first.
	 */
	EventTracker tracker;
	private PageEventListener pageEventListener;
	private final FragmentActivity activity;
	private final String hpubName;
	private final String issueId;
		
	public HpubPageWebViewClient(String issueId, String hpubName, HpubSinglePageWebView webView, FragmentActivity activity, String startUrl) {
		super(activity, webView, webView.getContext());
		HpubReaderInjector.inject(this);
		this.activity = activity;
		this.hpubName = hpubName;
		this.issueId = issueId;
		this.webView = webView;
		this.startUrl = startUrl;
		// Read once here; initPage assigns the listener before it builds this client.
		this.pageEventListener = webView.getListener();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		tracker.trackIssueEventDetail(new PPIssue(issueId, hpubName), "hpub", "url", null);
		// Stays true when the superclass handled the url or it is the start URL, so the WebView
		// does not load it.
		boolean result = true;
		URL validUrl = null;

		if (!super.shouldOverrideUrlLoading(view, url) && !url.equals(startUrl)) {
			if (isPdfLink(url)) {
				pageEventListener.showPdf(Uri.parse(url).getPath());
			} else {
				try {
					validUrl = new URL(url);
					
					if (validUrl.getProtocol().equals("file")) {
						result = handleFileUrl(url, validUrl);
					} else {
						result = handleQueryLink(url, validUrl);
					}
					
				} catch (MalformedURLException exception) {
					Logger.debug("HPubSinglePageWebClient - URL_DATA " + exception.getMessage());
					result = false;
				}
			}
		}

		return result;
	}
	
	private boolean handleQueryLink(String url, URL validUrl) {
		boolean result = false;
		String query = validUrl.getQuery();
		
		if (query != null) {
			Map<String, String> parsedQuery = parseQuery(query);
			// A ref=hl link opens as a modal; only when it is not one are referrer values checked.
			if (handleHighlightRef(parsedQuery, url, query)
					|| handleReferrerLink(parsedQuery, url, validUrl)) {
				result = true;
			}
		}
		
		return result;
	}

	private boolean handleHighlightRef(Map<String, String> parsedQuery, String url, String query) {
		boolean result = false;
		String linkToHighlight = parsedQuery.get("ref");

		if (!TextUtils.isEmpty(linkToHighlight) && linkToHighlight.toLowerCase().equals("hl")) {
			String queryString = buildQueryString(parsedQuery);
			// Example: page.html?ref=hl&a=1 with query ref=hl&a=1 becomes page.html?a=1; if ref
			// was the only parameter the replacement is empty and the url ends at page.html.
			String newUrl = url.replace("?" + query, queryString);
			pageEventListener.openModal(newUrl);
			result = true;
		}

		return result;
	}

	private boolean handleReferrerLink(Map<String, String> parsedQuery, String url, URL validUrl) {
		// Starts true so each known referrer case only has to launch; an unknown or missing
		// referrer sets it to false.
		boolean result = true;
		String referralUrl = parsedQuery.get("referrer");
		Uri uri = Uri.parse(url);

		if (!TextUtils.isEmpty(referralUrl)) {
			switch (referralUrl.toLowerCase()) {
			case "header":
				launchActivity(uri, PPHeaderActivity.class);
				break;
			case "baker":
				launchActivity(uri, PPBrowserActivity.class);
				break;
			case "safari":
				Intent linksIntent = new Intent(Intent.ACTION_VIEW);
				linksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				linksIntent.setData(uri);
				activity.startActivity(linksIntent);
				pageEventListener.openExternal(url);
				break;
			default:
				result = false;
				break;
			}
		} else {
			result = false;
		}

		return result;
	}

	private String buildQueryString(Map<String, String> parsedQuery) {
		// Changes the caller's map; keys and values are written back decoded, in their original
		// order.
		parsedQuery.remove("ref");
		String newQuery = "";

		for (Map.Entry<String, String> tempParam : parsedQuery.entrySet()) {
			newQuery += tempParam.getKey() + "=" + tempParam.getValue() + "&";
		}

		if (!newQuery.isEmpty()) {
			newQuery = "?" + newQuery.substring(0, newQuery.length() - 1);
		}

		return newQuery;
	}

	private boolean handleFileUrl(String url, URL validUrl) {
		Uri uri = Uri.parse(url);
		// A file whose name is in the book contents opens as a chapter even if it is not on disk;
		// any other file must exist.
		return handleChapterLink(uri) || handleLocalFile(url, validUrl, uri);
	}

	private boolean handleChapterLink(Uri uri) {
		boolean result = false;
		int indexToLoad = findChapterIndex(uri);

		if (indexToLoad != -1) {
			String fragment = uri.getFragment();
			pageEventListener.openChapter(indexToLoad, fragment);

			result = true;
		}

		return result;
	}

	private int findChapterIndex(Uri uri) {
		// Example: /data/book/page3.html gives page3.html, and its position in getContents() is
		// the chapter index, or -1 when absent. Only the file name is compared, so a file in
		// another directory with the same name also matches.
		String fileName = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1);
		int indexToLoad = webView.getBookJson().getContents().indexOf(fileName);
		Log.d(TAG, "Index to load: " + indexToLoad + ", page: " + fileName);
		return indexToLoad;
	}
	
	private boolean handleLocalFile(String url, URL validUrl, Uri uri) {
		boolean result = false;

		// Missing files return false, so the WebView tries to load them itself.
		if (new File(validUrl.getPath()).exists()) {
			if (RalsaviaUtilities.isVideoUrl(url)) {
				openVideo(uri);
				result = true;
			} else {
				// Existing non-video files are taken only with referrer=baker; all others load
				// normally in the WebView.
				result = handleBakerLink(validUrl, uri);
			}
		}

		return result;
	}

	private boolean handleBakerLink(URL validUrl, Uri uri) {
		boolean result = false;
		String referralUrl = getReferrer(validUrl);

		if (referralUrl != null
				&& !TextUtils.isEmpty(referralUrl)
				&& referralUrl.toLowerCase().equals("baker")) {
			launchActivity(uri, PPBrowserActivity.class);
			result = true;
		}

		return result;
	}

	private void launchActivity(Uri uri, final Class activityClass) {
		if (activity != null) {
			Intent intent = new Intent(activity, activityClass);
			intent.setData(uri);
			PPApplication.startIntentFromContext(activity, intent);
		}
	}

	private String getReferrer(URL validUrl) {
		return getQueryReferrer(validUrl.getQuery());
	}

	private String getQueryReferrer(String query) {
		Map<String, String> parsedQuery = parseQuery(query);
		return parsedQuery.get("referrer");
	}

	private void openVideo(Uri uri) {
		Context context = webView.getContext();

		Intent intent = new Intent(context, PPFolioVideoPlayerActivity.class);
		intent.setData(uri);

		context.startActivity(intent);
	}

	private boolean isPdfLink(String url) {
		String path = Uri.parse(url).getPath();
		return path != null && path.toLowerCase().endsWith(".pdf");
	}

	/**
	 * Example: a=1&b&c=x%3Dy gives {a=1, c=x=y}: pairs without '=' are dropped, only the first '='
	 * splits, and a repeated key keeps its first position with its last value. A null or empty
	 * query gives an empty map.
	 */
	private Map<String, String> parseQuery(String query) {
		// preserves order
		Map<String, String> queryParts = new LinkedHashMap<String, String>();

		Log.d(TAG, "URL QUERY RAW: " + query);
		if (query != null && !query.isEmpty()) {
			String[] queryPartsArray = query.split("&");
			Log.d(TAG, "URL QUERY PAIRS COUNT: " + queryPartsArray.length);
			if (queryPartsArray.length > 0) {
				for (String pair : queryPartsArray) {
					Log.d(TAG, "SPLITTING URL QUERY PAIR " + pair);
					int firstEqualsIndex = pair.indexOf("=");
					if (firstEqualsIndex > -1) {
						try {
							queryParts.put(URLDecoder.decode(pair.substring(0, firstEqualsIndex), "UTF-8"),
									URLDecoder.decode(pair.substring(firstEqualsIndex + 1), "UTF-8"));
						} catch (UnsupportedEncodingException uee) {
							ThrowableExtension.printStackTrace(uee);
						}
					}
				}
			}
		}
		return queryParts;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The cast relies on initPage attaching this client only to an HpubSinglePageWebView;
		// markLoaded then lets pending page animations run.
		HpubSinglePageWebView specialView = (HpubSinglePageWebView) view;
		specialView.markLoaded();
	}

	
	@Override
	protected boolean openPdf(WebView view, URI uri) {
		String referrer = getQueryReferrer(uri.getQuery());
		
		// referrer=baker opens the standalone pdf activity; anything else shows the pdf through
		// the page listener, and both paths report the link as handled.
		if (referrer != null && !TextUtils.isEmpty(referrer) && referrer.toLowerCase().equals("baker")) {
			PPSimplePDFActivity.start(activity, uri.getPath());
		} else {
			String url = uri.getPath();
			
			pageEventListener.showPdf(url);
		}
		
		return true;
	}
}
