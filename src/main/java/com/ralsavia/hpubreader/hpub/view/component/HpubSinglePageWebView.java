/*
 * A WebView that shows one HPUB page file and turns taps and special links into PageEventListener
 * calls. initPage must run before the page is used: it stores the book and listener, sets
 * JavaScript, storage, viewport and zoom settings, attaches HpubPageWebViewClient and
 * HpubChromeClient, and loads the page from its file path. Page-load animations are scheduled by
 * onResume and posted to the handler once markLoaded, called from the web view client, reports the
 * page finished; onPause drops pending posts and closes any fullscreen video.
 */
package com.ralsavia.hpubreader.hpub.view.component;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.readers.LinkOpenListener;
import com.ralsavia.readers.WebViewGestureListener;
import com.ralsavia.reader.logging.Logger;

public class HpubSinglePageWebView extends WebView implements LinkOpenListener {
	public static final String TAG = HpubSinglePageWebView.class.getSimpleName();
	
	private String pagePath;
	private int pageIndex;
	private PageEventListener listener;
	private BookJson bookJson;
	private Handler handler = new Handler();
	private GestureDetector gestureDetector;
	private boolean pageFinished;
	private Runnable pageAnimRunnable = null;
	private HpubChromeClient chromeClient;
	private String currentFragment;

	public HpubSinglePageWebView(Context context) {
		super(context);
		pageFinished = false;
	}

	public HpubSinglePageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pageFinished = false;
		// Only this constructor creates the gesture detector that initPage's touch listener calls.
		this.gestureDetector = new GestureDetector(getContext(), new TapGestureListener(this));
	}

	public void initPage(FragmentActivity activity, String issueId, 
			String hpubName, View rootView, BookJson bookJson, String path, int index, PageEventListener listener) {
		this.bookJson = bookJson;
		this.listener = listener;
		this.pageIndex = index;
		this.pagePath = path;

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;

				// When the detector reports a handled gesture, the event goes straight to
				// onTouchEvent and its result is returned.
				if (gestureDetector.onTouchEvent(event)) {
					result = onTouchEvent(event);
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (!HpubSinglePageWebView.this.bookJson.isZoomable()) {
						}
					}
				}

				return result;
			}

		});

		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAllowContentAccess(true);
		
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);

		// Zoom follows the book's zoomable flag; the on-screen zoom buttons stay hidden either
		// way.
		setZoomEnabled(bookJson.isZoomable());

		// handle navigation links between pages
		setWebViewClient(new HpubPageWebViewClient(issueId, hpubName, this, activity, path));

		// handle console messages and fullscreen video
		chromeClient = new HpubChromeClient(activity, rootView);
		setWebChromeClient(chromeClient);

		// Loaded last so both clients are in place for the first page load.
		loadPageFile();
	}

	private void loadPageFile() {
		loadUrl("file://" + pagePath);
	}
	
	public void loadFragment(String fragmentId) {
		if (fragmentId != null && !TextUtils.isEmpty(fragmentId)) {
			if (currentFragment != null && currentFragment.equals(fragmentId)) {
				// load about:blank first so the same fragment url is loaded again
				loadUrl("about:blank");
			}
			loadUrl("file://" + pagePath + "#" + fragmentId);
			currentFragment = fragmentId;
		}
	}

	private void setZoomEnabled(boolean enable) {
		Logger.debug(TAG + " - Zoom enabled: " + enable);

		getSettings().setSupportZoom(enable);
		getSettings().setBuiltInZoomControls(enable);
		getSettings().setDisplayZoomControls(false);
	}

	private class TapGestureListener extends WebViewGestureListener {

		TapGestureListener(WebView webView) {
			super(webView);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// A tap that the base gesture listener handles as a link tap is consumed; otherwise
			// the page listener decides.
			return handleTapOnLink() ? true : listener.onContentTap();
		}
	}

	private class PageLoadAnimRunnable implements Runnable {

		@Override
		public void run() {
			evaluateNativeJSFunction("onPageLoadAnims(" + pageIndex + ");");
		}

		private void evaluateNativeJSFunction(String function) {

			// evaluateJavascript exists from KitKat on; older versions run the call as a
			// javascript: URL.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				evaluateJavascript(function, null);
			} else {
				loadUrl("javascript:" + function);
			}
		}
	}

	@Override
	public void onLinkOpened(String url, boolean external, boolean popup) {
		if (url != null) {
			if (url.startsWith("navto:")) {
				navigateTo(url);
			} else if (url.startsWith("goto:")) {
				gotoState(url);
			}
		}

	}

	private void navigateTo(String url) {
		String fragment = null;

		// get file name
		String fileName = url.substring("navto://".length());

		// check if there is a fragment
		if (fileName.indexOf('#') != -1) {
			String[] fileNameSplit = fileName.split("#");
			// Only a single '#' splits off the fragment; with none or several, the whole remainder
			// is used as the file name.
			if (fileNameSplit.length == 2) {
				fileName = fileNameSplit[0];
				fragment = fileNameSplit[1];
			}
		}

		// search for contents index
		int contentIndexToOpen = getBookJson().getContents().indexOf(fileName);

		if (contentIndexToOpen >= 0) {
			listener.openChapter(contentIndexToOpen, fragment);
		}
	}

	private void gotoState(String url) {
		String state = url.substring("goto://".length());

		if (!TextUtils.isEmpty(state)) {
			String[] stateArray = state.split("/");

			if (stateArray.length == 2) {
				String group = stateArray[0];
				String stateCode = stateArray[1];

				if (group.equalsIgnoreCase("ApplicationViewState")) {
					switch (stateCode) {
					case "library":
						listener.showLibrary();
						break;
					case "sections":
						listener.showSections();
						break;
					default:
						break;
					}
				} else if (group.equalsIgnoreCase("FolioNavigation") && stateCode.equalsIgnoreCase("lastview")) {
					listener.showLastView();
				}
			}
		}
	}

	public void markLoaded() {
		this.pageFinished = true;
		// The runnable is not cleared after posting, so each later finished load, such as a
		// fragment reload, runs the animations again.
		enableHardwareLayer();
		runPendingAnim();
	}

	private void enableHardwareLayer() {
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	private void runPendingAnim() {
		if (this.pageAnimRunnable != null) {
			handler.post(pageAnimRunnable);
		}
	}

	public PageEventListener getListener() {
		return listener;
	}

	public BookJson getBookJson() {
		return bookJson;
	}

	@Override
	public void onResume() {
		super.onResume();
		schedulePageAnims();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Needs initPage to have set chromeClient; hides any fullscreen video before the page
		// pauses.
		chromeClient.onHideCustomView();
		// Removes pending animation posts; the runnable itself stays set, so the next finished
		// load still posts it.
		handler.removeCallbacksAndMessages(null);
	}

	public void schedulePageAnims() {
		// A fresh runnable replaces any earlier one and reads the current pageIndex when it runs.
		pageAnimRunnable = new PageLoadAnimRunnable();
		// run now only if the page has already finished loading; otherwise markLoaded runs it
		if (pageFinished) {
			runPendingAnim();
		}
	}
}
