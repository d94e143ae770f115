/*
 * Displays an issue as a horizontal strip of page views inside a zoomable, pannable ViewGroup,
 * with optional HTML overlay containers placed over annotated areas of pages. A single offset and
 * zoom factor, shared by every child, feed getPageBounds; onLayout first sizes one page from the
 * issue's aspect ratio and applies any pending snap-to-page, then positions all children from
 * those bounds. Touch events go to the active gesture detector and, when it does not consume them,
 * to the active touch listener, both built around this view, while the touch-state getters and
 * setters hold per-gesture data such as drag locks and pinch span. Animated zoom and pan run
 * through two Scrollers stepped by runnables posted to the view, with host swiping disabled until
 * they finish. setIssue must come first: while issue is null, layout, touch and page lookups do
 * nothing or return defaults.
 */
package com.ralsavia.reader.pdf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.PageView;
import com.ralsavia.reader.PagedView;
import com.ralsavia.reader.ReaderView;
import com.ralsavia.reader.exceptions.MissingConfigKeyException;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.model.IssueCatalog;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.issue.PPAnnotation;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.issue.PPPage;
import com.ralsavia.reader.pdf.touch.ZoomGestureListener;
import com.ralsavia.reader.pdf.touch.ReaderGestureListener;
import com.ralsavia.reader.pdf.touch.DoubleFingerTouchListener;
import com.ralsavia.reader.pdf.touch.GalleryTouchListener;
import com.ralsavia.reader.pdf.touch.PdfTouchListener;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.view.PPWebView;
import com.ralsavia.reader.view.AnimationCallback;
import com.ralsavia.reader.view.touch.TouchListener;

import debug.assertion.Assertions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The hosting Context is cast to ReaderView in the constructor, so this view can only be inflated
 * inside an activity of that type; page views occupy child indexes 0 to n-1 and overlay containers
 * follow them.
 */
@SuppressLint("LogConditional")
public class PPReaderView extends ViewGroup implements PagedView {

	/**
	 * Pixel height reserved at the bottom, converted from dp by setBottomBannerHeight; it enlarges
	 * the bottom margin in computeLayout and shifts vertical centering in clampOffset.
	 */
	private int bottomBannerHeight;
	/**
	 * Receives loading, swipe-enable, page-selection and page-index callbacks; it is the same
	 * object as the Context.
	 */
	private final ReaderView host;
	/**
	 * Null until setIssue and again after invalidatePages; onLayout, onTouchEvent, getPageNumber
	 * and getPageAt check it before doing any work.
	 */
	private PPIssue issue = null;
	/**
	 * Screen dpi from application state divided by 100, e.g. 320 gives 3.2; computeLayout turns it
	 * into maxZoom = 2 * density, here 6.4.
	 */
	private float density = 0;

	/**
	 * Asked first by handleUrlLoad whether a link from an overlay web view is opened inside the
	 * app.
	 */
	@Inject
	UrlOpenHandler urlHandler;
	
	/**
	 * Receives page progress, zoom, article-open and overlay-load events.
	 */
	@Inject
	EventTracker analytics;

	// the current page number (1-base)
	private int currentPage = -1;

	/**
	 * Unzoomed size in pixels of one page, recomputed on each layout; it stays 0 until the first
	 * layout with an issue, and getPageBounds multiplies it by zoom.
	 */
	private int pageWidth;
	private int pageHeight;

	/**
	 * Ties one layer annotation to the page view it sits on; an instance is the tag of each
	 * overlay container, so layoutChildViews can place the container and findViewWithTag can find
	 * it again, matching tags with equals, which this class does not override.
	 */
	private class PageAnnotationTag {
		private final PPAnnotation annotation;
		private final com.ralsavia.reader.pdf.PageView page;

		PageAnnotationTag(final com.ralsavia.reader.pdf.PageView page, final PPAnnotation annotation) {
			this.page = page;
			this.annotation = annotation;
		}

		public com.ralsavia.reader.pdf.PageView getPageView() {
			return page;
		}

		PPAnnotation getAnnotation() {
			return annotation;
		}
	}

	/**
	 * One entry per overlay container created by addAnnotationViews; updateAnnotationLayers scans
	 * it to find the container belonging to an annotation.
	 */
	private final ArrayList<PageAnnotationTag> annotationViews = new ArrayList<PageAnnotationTag>();
	/**
	 * Opaque black, used when the configured color string has the wrong format.
	 */
	private final String defaultBackgroundColor = "#FF000000";
	/**
	 * On each received broadcast it redraws only page views that carry annotations; postInvalidate
	 * is used because it may be called off the UI thread. resetZoom registers it and zoomIn
	 * unregisters it.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(final Context context, final Intent intent) {
			for (int i = 0; i < getChildCount(); i++) {
				final View v = getChildAt(i);
				if (v instanceof com.ralsavia.reader.pdf.PageView) {
					final com.ralsavia.reader.pdf.PageView page = (com.ralsavia.reader.pdf.PageView) v;
					if (page.getAnnotations().size() > 0) {
						v.postInvalidate();
					}
				}
			}

		}
	};

	/**
	 * The index is a child index, so page number n is at index n - 1; overlay containers and
	 * out-of-range indexes give null.
	 */
	@Override
	public PageView getPageView(int index) {
		return getPdfPageView(index);
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	/**
	 * Page height at the current maxZoom, e.g. 700 * 6.4 = 4480.
	 */
	public int getMaxPageHeight() {
		return (int) (pageHeight * maxZoom);
	}

	public int getPageInset() {
		return pageInset;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for strings it cannot read; that is caught
	 * and logged, and the previous background stays.
	 */
	private void setBackgroundColorFromConfigurationString(final String color) {

		// verify if the color format is correct. if it is return it, if it's
		// not return the
		// default background color since the color format is incorrect.
		String backgroundColor = RalsaviaUtilities.getColorOrDefault(color, defaultBackgroundColor);

		// now we are sure to have a correctly formatted color
		if (!TextUtils.isEmpty(backgroundColor)) {
			try {
				int c = Color.parseColor(backgroundColor);
				setBackgroundColor(c);
				Log.d("Ralsavia", "PPWebActivity.onCreate - backgroundcolor: " + backgroundColor);
			}
			catch (IllegalArgumentException e) {
				Log.d("Ralsavia", e.getMessage());
			}
		}
	}

	// time the redraw timer was started, 0 when it is stopped
	long lastRedrawTime = 0;
	/**
	 * Created on the thread that builds the view, so redrawRunnable and the redraw timer run on
	 * that thread's looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * Reposts itself every second until fitToWidth removes it; each run is a no-op unless zoom is
	 * above 1, because loadNearbyPages checks isScrolling.
	 */
	private final Runnable redrawRunnable = new Runnable() {

		@Override
		public void run() {
			// periodically preload the pages around the current one
			loadNearbyPages(true);

			handler.postDelayed(this, 1000);
		}
	};

	// page to snap to on the next layout
	private int snapToPageOnLayout = -1;

	// page to snap to on the next layout that changes the size
	private int snapToPageOnLayoutChanged = -1;

	// Maximum zooming enabled
	private float maxZoom = 4;

	// Current zoom
	private float zoom = 1;
	/**
	 * 5dp in pixels: the margin on the left, right and top of the view in computeLayout and the
	 * gap between page pairs in getPageBounds.
	 */
	private final int pageInset;

	// documents offsets
	private PointF offset = new PointF(0, 0);

	// last page the preload window was computed for
	private int preloadedPage = -1;

	private final int defaultPreloadCount;

	// touch gesture tracking
	private final PointF touchStart = new PointF();
	/**
	 * Copy of offset taken at startTouch, so a drag can be measured from the position the pages
	 * had when the finger went down.
	 */
	private final PointF startOffset = new PointF();
	/**
	 * Both locks are cleared at every startTouch and set only through the setOnTouchDragLocked
	 * setters.
	 */
	private boolean dragLockedHorizontally = false;
	private boolean dragLockedVertically = false;
	/**
	 * Finger distance and zoom captured when a pinch begins; both return to 0 at startTouch.
	 */
	private float pinchStartSpan = 0;
	private float pinchStartZoom = 0;
	private boolean pinchingStarted = false;

	/**
	 * Time of the last invalidateVisiblePages pass, used to skip passes closer than 200 ms.
	 */
	private long lastInvalidateTime = 0;
	/**
	 * Read once from the "enable-html5-overlay" configuration key; when true, every layout runs
	 * updatePrecacheWindow to add or remove overlay web views.
	 */
	private boolean html5OverlayEnabled;

	/**
	 * Three fixed listeners; activeListener starts as the PdfTouchListener and, after
	 * construction, changes only through enableDoubleFingerMode and restoreTouchListener.
	 */
	private final TouchListener singleFingerListener;
	private final TouchListener doubleFingerListener;
	private final TouchListener zoomListener;
	private TouchListener activeListener;
	
	/**
	 * Null until saveTouchListener runs; restoreTouchListener copies it back as it is.
	 */
	private TouchListener savedTouchListener;
	
	/**
	 * onTouchEvent offers each event to activeGestureDetector first; the zoom and double-finger
	 * detectors each wrap their own ZoomGestureListener instance.
	 */
	private final GestureDetectorCompat defaultGestureDetector;
	private final GestureDetectorCompat zoomGestureDetector;
	private final GestureDetectorCompat doubleFingerGestureDetector;
	private GestureDetectorCompat activeGestureDetector;

	/**
	 * Scroller works in ints, so zoom and positions are scaled by 100 before animating and divided
	 * by 100 on each frame, keeping two decimal places, e.g. zoom 2.5 animates as 250.
	 */
	private final Scroller zoomScroller;
	private final Scroller offsetScroller;

	/**
	 * Float.parseFloat throws when screenDpi is missing or not numeric, so the application state
	 * must hold a numeric value before this view is created.
	 */
	public PPReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		GestureRegistry.register(this);
		
		org.json.JSONObject state = ApplicationState.getInstance().buildFullState();
		String screenDpiStr = RalsaviaUtilities.getJsonString(state, "screenDpi");
		density = Float.parseFloat(screenDpiStr) / 100;
		defaultPreloadCount = 20;
		pageInset = PPApplication.dpToPx(5);

		// Throws ClassCastException when the view is inflated by a Context that is not a
		// ReaderView.
		host = (ReaderView) context;

		singleFingerListener = new GalleryTouchListener(this);
		doubleFingerListener = new DoubleFingerTouchListener(this);
		zoomListener = new PdfTouchListener(this);
		defaultGestureDetector = new GestureDetectorCompat(context, new ReaderGestureListener(this));
		zoomGestureDetector = new GestureDetectorCompat(context, new ZoomGestureListener(this));
		doubleFingerGestureDetector = new GestureDetectorCompat(context, new ZoomGestureListener(this));
		// Until enableDoubleFingerMode or the detector switches run, touches go to the default
		// detector and then the PdfTouchListener.
		activeListener = zoomListener;// default touch listener
		activeGestureDetector = defaultGestureDetector;

		// get background color from configuration and set the background color
		// of the reader.
		PPConfiguration configuration = PPConfiguration.getInstance();
		
		html5OverlayEnabled = configuration.getConfigurationBooleanWithDefault("enable-html5-overlay", "false");
		
		// A missing key or an unreadable color only prints the stack trace and leaves the view's
		// existing background.
		try {
			int backgroundcolor = configuration.getColorOrThrow("ui-background-color");
			setBackgroundColor(backgroundcolor);
			Log.d("Ralsavia", "PPWebActivity.onCreate - backgroundcolor: " + backgroundcolor);
		}
		catch (MissingConfigKeyException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		};

		// Accelerate-decelerate interpolation makes both zoom and pan animations ease in and out.
		zoomScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
		offsetScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
	}

	/**
	 * lastRedrawTime doubles as a running flag: once non-zero, later calls do nothing.
	 * removeCallbacks keeps at most one pending run; the first run comes after 100 ms and the
	 * runnable then repeats every second.
	 */
	public synchronized void startRedrawTimer() {
		if (lastRedrawTime == 0) {
			lastRedrawTime = System.currentTimeMillis();
			handler.removeCallbacks(redrawRunnable);
			handler.postDelayed(redrawRunnable, 100);
		}
	}

	/**
	 * Stops the redraw timer and zeroes the flag so the next startRedrawTimer can start it again;
	 * synchronized together with startRedrawTimer.
	 */
	@Override
	public synchronized void fitToWidth() {
		lastRedrawTime = 0;
		handler.removeCallbacks(redrawRunnable);
	}

	/**
	 * Base count is 4 pages in landscape and 2 in portrait, possibly raised by countPrecachePages;
	 * nothing is requested when no page lies under the probe point and getPageNumber returns -1.
	 */
	public void preCacheCurrentPage() {
		int currentPage = getPageNumber();
		if (currentPage > 0) {
			int orientation = getResources().getConfiguration().orientation;
			boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
			int cachedPages = countPrecachePages(landscape ? 4 : 2, landscape ? "landscape" : "portrait");
			precachePages(currentPage, cachedPages);
		}
	}

	/**
	 * Takes half of the bitmap count the cache reports for the first page view's pixel area, e.g.
	 * 12 bitmaps give 6 pages, and returns the larger of that and the base count; any exception,
	 * such as a missing first page view, keeps the base count.
	 */
	private int countPrecachePages(int numberOfPortraitPages, String orientationLabel) {
		int result = numberOfPortraitPages;
		try {
			com.ralsavia.reader.pdf.PageView firstPageView = getPdfPageView(0);
			PdfPageCache pdfPageCache = PdfPageCache.getInstance();
			int width = firstPageView.getWidth();
			int heigth = firstPageView.getHeight();
			int numberOfLandscapePages = pdfPageCache.computeBitmapCount((long) (heigth * width)) / 2;
			if (numberOfLandscapePages > numberOfPortraitPages) {
				result = numberOfLandscapePages;
			}
			Log.i("Ralsavia", "PPReaderView.getMaxNumberOfImagesToPreCache() - n " + orientationLabel + ": " + numberOfLandscapePages);
		}
		catch (Exception e1) {
		}
		Log.i("Ralsavia", "PPReaderView.getMaxNumberOfImagesToPreCache() - Number of pages, " + orientationLabel + ": " + result);
		return result;
	}

	/**
	 * Example: current page 5 with 2 cached pages asks for child indexes 3 to 6, which are pages 4
	 * to 7.
	 */
	private void precachePages(int currentPage, int cachedPages) {
		// The window covers child indexes [current - n, current + n). Indexes out of range make
		// getPdfPageView return null, and the resulting exception is swallowed.
		for (int i = currentPage - cachedPages; i < currentPage + cachedPages; i++) {
			try {
				com.ralsavia.reader.pdf.PageView pageView = getPdfPageView(i);
				pageView.requestPageBitmap();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Every page is visited so overlays outside the window of current index ±2 lose their web view
	 * and overlays inside get one, e.g. page 7 of 10 gives index 6 and window 4 to 8. Before any
	 * current page is set, currentPage is -1, so endIndex becomes -4 and every overlay is cleared.
	 */
	private void updatePrecacheWindow() {
		int i = 0;
		int pageCount = issue.getPageCount();
		if (pageCount == 1 && getPdfPageView(0) != null) {
			updateAnnotationLayers(0, 0, 0);
		}
		else {
			int range = 2;
			int currentIndex = currentPage - 1;
			int startIndex = (((currentIndex - range)) >= 0) ? (currentIndex - range) : 0;
			int endIndex = (((currentIndex + range)) <= (pageCount - 1)) ? (currentIndex + range) : (pageCount - 1);
			while (i < pageCount) {
				updateAnnotationLayers(startIndex, i, endIndex);
				i++;
			}
		}
	}

	/**
	 * Compares every layer annotation of this page with every tag, so the cost grows with
	 * annotations times overlay containers.
	 */
	private void updateAnnotationLayers(int startIndex, int currentIndex, int endIndex) {
		com.ralsavia.reader.pdf.PageView pageView = getPdfPageView(currentIndex);
		if (pageView != null) {
			for (PPAnnotation annotation : pageView.getLayerAnnotationsAnnotations()) {
				for (PageAnnotationTag tag : annotationViews) {
					updateAnnotationLayer(startIndex, currentIndex, endIndex, annotation, tag);
				}
			}
		}
	}

	/**
	 * findViewWithTag finds the container by tag identity; media type "layer" loads a cached local
	 * bundle, "live" loads the remote URL, and any other type leaves the container unchanged.
	 */
	private void updateAnnotationLayer(int startIndex, int currentIndex, int endIndex, PPAnnotation annotation, PageAnnotationTag tag) {
		if (tag.getAnnotation().equals(annotation)) {
			LinearLayout view = (LinearLayout) findViewWithTag(tag);
			if (view != null) {
				if (currentIndex < startIndex || currentIndex > endIndex) {
					// should not have view, clear it
					clearLayoutView(view);
				}
				else {
					// just add view
					String url = annotation.getUrl();
					if (!TextUtils.isEmpty(url)) {
						String mediaType = annotation.getMediaType();
						if (mediaType.equalsIgnoreCase("layer")) {
							addLayerWebView(url, view);
						}
						else if (mediaType.equalsIgnoreCase("live")) {
							addLiveWebView(url, view);
						}
					}
				}
			}
		}
	}

	/**
	 * Removes only the first child, which is enough because both add paths add a web view only
	 * when the container has no child yet.
	 */
	private void clearLayoutView(LinearLayout view) {
		View childAt = view.getChildAt(0);
		if (childAt != null) {
			view.removeViewAt(0);
		}
	}

	/**
	 * While zoomed in, it requests zoomed images for the page under the probe point and its two
	 * neighbours, e.g. page 5 asks for child indexes 4, 3 and 5, which are pages 5, 4 and 6.
	 * getChildCount also counts overlay containers, and the null checks skip any index that is not
	 * a page view.
	 */
	public void loadNearbyPages(boolean animated) {

		// only while zoomed in
		if (isScrolling()) {
			int pageNumber = getPageNumber();

			if (pageNumber > 0) {
				com.ralsavia.reader.pdf.PageView pageView = getPdfPageView(pageNumber - 1);
				if (pageView != null) {
					pageView.requestZoomedImage(animated, host);
				}
				if (pageNumber > 1) {
					pageView = getPdfPageView(pageNumber - 2);
					if (pageView != null) {
						pageView.requestZoomedImage(animated, host);
					}
				}
				if (pageNumber < getChildCount()) {
					pageView = getPdfPageView(pageNumber);
					if (pageView != null) {
						pageView.requestZoomedImage(animated, host);
					}
				}
			}
		}
	}

	/**
	 * getChildAt gives null for an index out of range and instanceof is false for null and for
	 * overlay containers, so both cases return null.
	 */
	public com.ralsavia.reader.pdf.PageView getPdfPageView(int index) {
		View view = getChildAt(index);
		if (view instanceof com.ralsavia.reader.pdf.PageView) {
			return (com.ralsavia.reader.pdf.PageView) view;
		}
		return null;
	}

	/**
	 * Offset and zoom are reset before the page views are rebuilt, so the first layout starts from
	 * an unzoomed origin; the requested page is then applied as a snap on that layout, and the
	 * progress for that page is recorded straight away.
	 */
	@Override
	public void setIssue(PPIssue i, int page) {
		Log.d("Ralsavia", "PPReaderView.setIssue - " + i + ", pageNumber: " + page);

		this.issue = i;
		offset = new PointF(0, 0);
		zoom = 1;

		createPageViews();
		
		// Runs a single time after the next layout pass and removes itself there, so overlay
		// containers are added once per setIssue.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver vto = getViewTreeObserver();
				// removeOnGlobalLayoutListener exists from API 16; older devices need the
				// deprecated name.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					vto.removeOnGlobalLayoutListener(this);
				} else {
					vto.removeGlobalOnLayoutListener(this);
				}
				addAnnotationViews();
				
			}
		});

		setSnapToPageOnLayout(page);
		requestLayout();
		updatePreloadWindow(page);
	}

	/**
	 * The containers are added after all page views, so child indexes 0 to n-1 stay page views.
	 * Each starts empty; getCachedUrlAsync with a null callback only starts fetching the URL, and
	 * web views are added later by updatePrecacheWindow.
	 */
	private void addAnnotationViews() {
		int pageCount = issue.getPageCount();
		for (int i = 0; i < pageCount; i++) {
			com.ralsavia.reader.pdf.PageView pageView = getPdfPageView(i);
			if (pageView != null) {
				for (PPAnnotation annotation : pageView.getLayerAnnotationsAnnotations()) {
					String url = annotation.getUrl();
					if (!TextUtils.isEmpty(url)) {
						PageCache.getInstance().getCachedUrlAsync(url, (CacheCallback) null);
						LinearLayout view = new LinearLayout(getContext());
						// set some tag on the linear layout
						PageAnnotationTag pageAnnotationTag = new PageAnnotationTag(pageView, annotation);
						view.setTag(pageAnnotationTag);
						annotationViews.add(pageAnnotationTag);
						addView(view);
					}
				}
			}
		}
	}

	/**
	 * The web view in the container is reused when present; a new one starts GONE and
	 * onPageFinished makes it visible. Loading happens only for a logged-in user while the view is
	 * still GONE, so a page that has finished is not reloaded on later layouts.
	 */
	private void addLiveWebView(String url, LinearLayout view) {
		PPWebView webView = (PPWebView) view.getChildAt(0);
		if(webView == null) {
			webView = new PPWebView(getContext());

			WebSettings webSettings = webView.getSettings();
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webView.setVisibility(View.GONE);

			view.addView(webView);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d("Ralsavia", "PPReaderView - setWebViewSettings/shouldOverrideUrlLoading url: " + url);
					return handleUrlLoad(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.d("Ralsavia", "PPReaderView - addLiveWebViewToLinearLayout/" + "onReceivedError: " + description + " failingUrl "
							+ failingUrl + " errorCode " + errorCode);

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d("Ralsavia", "PPReaderView - addLiveWebViewToLinearLayout/onPageFinished" + " url "
							+ url);
					view.setVisibility(View.VISIBLE);
					// Reports the loaded URL with the issue's publication and issue ids, or nulls
					// when no issue is set.
					analytics.trackErrorDetail(issue != null ? issue.getPublicationId() : null, issue != null ? issue.getIssueId() : null, url);
				}
			});
		}
		final com.ralsavia.reader.ReaderHost app = PPApplication.getInstance();
		if (app.isLoggedIn() && webView.getVisibility() == View.GONE) {
			webView.loadUrl(url);
		}
		
	}

	/**
	 * Always returns true, so the WebView never navigates by itself; URLs the handler declines are
	 * sent as a local broadcast with the URL and a "ppbt" extra of "browser". The host must also
	 * be a FragmentActivity for the cast.
	 */
	private boolean handleUrlLoad(WebView view, String url) {
		// let the url handler try the url first
		boolean overridden = urlHandler.shouldOpenUrl((FragmentActivity) this.host, url);

		// if the handler did not take the url, broadcast it so that it
		// gets opened in the browser
		if (!overridden) {
			Intent intent = new Intent("com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver");
			intent.putExtra("url", url);
			intent.putExtra("ppbt", "browser");
			LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
		}

		// the url is always overridden
		return true;
	}

	/**
	 * Nothing happens once the container has a child. The query, or the fragment when there is no
	 * query, is cut from the URL before fetching and re-attached to index.html, e.g.
	 * bundle.zip?page=2 fetches the stripped URL and loads index.html?page=2; a null fragment adds
	 * nothing.
	 */
	private void addLayerWebView(final String url, final LinearLayout container) {
		final View childAt = container.getChildAt(0);
		if (childAt == null) {
			final WebView webView = createWebView();
			final Uri uri = Uri.parse(url);
			String query = uri.getQuery();

			final String fragmentQuery;
			String fileToLoad;
			if (TextUtils.isEmpty(query)) {
				fragmentQuery = uri.getFragment();
				fileToLoad = RalsaviaUtilities.stripFragment(url);
			}
			else {
				fragmentQuery = query;
				fileToLoad = RalsaviaUtilities.stripQuery(url);
			}

			PageCache.getInstance().getCachedUrlAsync(fileToLoad, new CacheCallback() {

				@Override
				public void onFile(String filePath, File file) {
					// Layout can call addLayerWebView again before this callback arrives, so
					// several fetches may be pending; the child count check lets only the first
					// result add the web view.
					if (file.isDirectory()) {
						// just add the webiew to the linear layout and
						// load the
						// file the first time
						if (container.getChildCount() == 0) {

							container.addView(webView);
							String pathToIndex = "file://" + file.getAbsolutePath() + "/index.html";
							if (fragmentQuery != null) {
								pathToIndex += "?" + fragmentQuery;
							}
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							}
							webView.loadUrl(pathToIndex);
							// WebView.resumeTimers resumes JavaScript timers for every WebView in
							// the process, not only this one.
							webView.resumeTimers();
							analytics.trackErrorDetail(issue != null ? issue.getPublicationId() : null, issue != null ? issue.getIssueId() : null, filePath);
						}
					}
					else {
						Log.d("Ralsavia", "PPReaderView - setWebViewSettings: the file is not a directory. There was an error, please check it.");
					}
				}

				@Override
				public void onFileError(String filePath, Exception e) {
					Log.d("Ralsavia", "PPReaderView - setWebViewSettings/onUrlError: " + "there was an error, please check it: "
							+ (e == null ? "null" : e.getMessage()));
				}
			});
		}

	}

	/**
	 * Fills its container and uses wide-viewport overview mode so the page fits the container
	 * width; links go through handleUrlLoad, and unlike the live web view it is visible from the
	 * start.
	 */
	private WebView createWebView() {
		PPWebView webView = new PPWebView(getContext());

		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("Ralsavia", "PPReaderView - setWebViewSettings/shouldOverrideUrlLoading url: " + url);
				return handleUrlLoad(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("Ralsavia", "PPReaderView - setWebViewSettings/onReceivedError: " + description + " failingUrl " + failingUrl
						+ " errorCode " + errorCode);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("Ralsavia", "PPReaderView - setWebViewSettings/onPageFinished" + " url " + url);
			}
		};
		webView.setWebViewClient(webViewClient);

		return webView;
	}

	@Override
	public void setBottomBannerHeight(int bottomPadding) {
		// Takes dp and stores pixels; the new margin applies at the next layout.
		this.bottomBannerHeight = PPApplication.dpToPx(bottomPadding);
	}

	/**
	 * Aspect ratio is height divided by width. A ratio below 1, pages wider than tall, gives true;
	 * a ratio of 1 or more gives false only in landscape orientation; a null issue gives false.
	 * computeLayout gives each page the full available width when true and half of it when false.
	 */
	public boolean fitsTwoPages() {
		boolean fitsTwoPages = true;
		if (issue == null) {
			fitsTwoPages = false;
		}
		else if (issue.getAspectRatio() < 1) {
			// The issue format is portrait
			fitsTwoPages = true;
		}
		else {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The issue format is landscape or square and we are looking
				// at the landscape orientation
				fitsTwoPages = false;
			}
		}
		return fitsTwoPages;
	}

	public void setSnapToPageOnLayout(int page) {
		snapToPageOnLayout = page;
	}

	@Override
	public void setSnapToPageOnLayoutChanged(int page) {
		snapToPageOnLayoutChanged = page;
	}

	public void hideLoading() {
		host.hideLoading();

	}

	/**
	 * Pages are numbered from 1 and added in order; a null page is skipped, so child index i
	 * matches page i + 1 only when every page is present. removeAllViews also drops any overlay
	 * containers from a previous issue.
	 */
	private void createPageViews() {
		DebugChecks.assertNotNull(issue);
		DebugChecks.assertTrue(issue.isAccessible());
		if (issue != null && issue.isAccessible()) {
			removeAllViews();
			int numPages = issue.getPageCount();
			for (int i = 1; i <= numPages; i++) {
				PPPage page = issue.getPage(i);
				DebugChecks.assertNotNull(page);
				if (page != null) {
					com.ralsavia.reader.pdf.PageView v = new com.ralsavia.reader.pdf.PageView(getContext(), null);
					v.setActivity(host);
					v.setPage(page);
					addView(v);
				}
			}
		}
	}

	/**
	 * Order matters: sizes and snap offsets must be computed before children are placed, the
	 * precache reads the first page view's laid-out size, and the current page is found from the
	 * fresh bounds.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (issue != null) {
			computeLayout(changed, left, top, right, bottom);
			layoutChildViews();

			if (changed) {
				if (isScrolling()) {
					loadNearbyPages(false);
				}
				else {
					preCacheCurrentPage();
				}
			}
			if(html5OverlayEnabled){
				updatePrecacheWindow();
			}
			updateCurrentPage();
		}
	}

	/**
	 * The bottom margin is the larger of the inset and the banner height. maxZoom is recomputed
	 * from density on every layout, replacing its initial 4. A plain snap applies on any layout,
	 * the size-change snap only when changed is true, and if both are pending the size-change snap
	 * wins.
	 */
	private void computeLayout(boolean changed, int left, int top, int right, int bottom) {
		final float pageAspectRatio = issue.getAspectRatio();
		int availableWidth = right - left - pageInset - pageInset;
		int availableHeight = bottom - top - pageInset - Math.max(pageInset, bottomBannerHeight);
		final float pageWidth = fitsTwoPages() ? availableWidth : availableWidth / 2;
		// The width that fits the available height (height / aspect
		// ratio). The page takes the smaller of the two widths. For example, with availableWidth
		// 1000, availableHeight 700 and ratio 1.4: 700/1.4 = 500, so the page is 500x700.
		final float pageWidthForHeight = Math.round(availableHeight / pageAspectRatio);
		final float fittedPageWidth = Math.min(pageWidth, pageWidthForHeight);
		// The page is found by choosing the minimum width based on either the
		// screen width or the screen height

		this.pageWidth = Math.round(fittedPageWidth);
		this.pageHeight = Math.round(fittedPageWidth * pageAspectRatio);
		// the maximum zoom depends on the screen density
		maxZoom = 2 * density;

		// Apply layout changes
		if (snapToPageOnLayout != -1) {
			offset = getOffsetForPage(snapToPageOnLayout);
			snapToPageOnLayout = -1;
		}
		if (changed && snapToPageOnLayoutChanged != -1) {
			offset = getOffsetForPage(snapToPageOnLayoutChanged);
			snapToPageOnLayoutChanged = -1;
		}
	}

	/**
	 * Page views are placed from the 1-based bounds of page i + 1. An overlay's annotation
	 * rectangle is relative to its page, so it is shifted by that page's bounds origin; every
	 * LinearLayout child must carry a PageAnnotationTag, and its web view is sized to fill the
	 * container.
	 */
	private void layoutChildViews() {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView instanceof com.ralsavia.reader.pdf.PageView) {
				com.ralsavia.reader.pdf.PageView pageView = (com.ralsavia.reader.pdf.PageView) childView;
				// Layout the image within the cell
				RectF bounds = getPageBounds(i + 1);
				pageView.layout((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
			}
			else if (childView instanceof LinearLayout) {
				LinearLayout linearLayout = (LinearLayout) childView;
				PageAnnotationTag pageViewTag = (PageAnnotationTag) linearLayout.getTag();
				com.ralsavia.reader.pdf.PageView pageView = pageViewTag.getPageView();
				Rect annotationBounds = pageView.getAnnotationRect(pageViewTag.getAnnotation());
				RectF pageBounds = getPageBounds(pageView.getPage().getIndex());
				int left = annotationBounds.left + (int) pageBounds.left;
				int top = annotationBounds.top + (int) pageBounds.top;
				int bottom = annotationBounds.bottom + (int) pageBounds.top;
				int right = annotationBounds.right + (int) pageBounds.left;
				linearLayout.layout(left, top, right, bottom);
				WebView wv = (WebView) linearLayout.getChildAt(0);
				if (wv != null) {
					wv.layout(0, 0, right - left, bottom - top);
				}
			}
		}
	}

	/**
	 * A result of -1, when the probe point falls in a gap, leaves currentPage unchanged, so only a
	 * real change of page triggers the handlers.
	 */
	private void updateCurrentPage() {
		int pageNumber = getPageNumber();
		if (pageNumber > 0 && pageNumber != currentPage) {
			checkEndOfIssue(pageNumber);
			onPageChanged(pageNumber);

		}
	}

	/**
	 * Only folio issues show the loading indicator at their last page, and not on the first
	 * detection, when currentPage is still -1, e.g. when the issue opens directly on its last
	 * page.
	 */
	private void checkEndOfIssue(int pageNumber) {
		if (issue.isFolio() && pageNumber >= issue.getPageCount()) {
			// Show the spinner on the last page
			if (currentPage > -1) {
				// Show a progress bar while retrieving the last page
				host.showLoading();
			}
		}
	}

	/**
	 * In landscape the following page also plays its icon animation, since two pages can be on
	 * screen; the host receives the 1-based page number.
	 */
	private void onPageChanged(int pageNumber) {
		this.currentPage = pageNumber;
		com.ralsavia.reader.pdf.PageView pageView = getPdfPageView(pageNumber - 1);
		pageView.playIconAnimation();
		if (pageNumber < issue.getPageCount()) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				pageView = getPdfPageView(pageNumber);
				pageView.playIconAnimation();
			}
		}
		((ReaderView) getContext()).setPageIndex(currentPage);
	}

	@Override
	public float getZoom() {
		return zoom;
	}

	/**
	 * Used across the class as the zoomed-in test: true only above zoom 1.
	 */
	@Override
	public boolean isScrolling() {
		return (zoom > 1) ? true : false;
	}

	@Override
	public float computeZoom(float toZoom, boolean animated, int duration) {
		// Zooms about the view's center point.
		PointF newZoomCenter = new PointF(getWidth() / 2, getHeight() / 2);
		return zoomAt(toZoom, newZoomCenter, animated, duration);
	}

	public float zoomAt(float toZoom, PointF newZoomCenter, boolean animated, int duration) {
		return animateZoom(toZoom, newZoomCenter, animated, false, duration, new NoOpAnimationCallback());
	}

	/**
	 * The target is clamped to 1..maxZoom, e.g. 10 becomes 6.4 with maxZoom 6.4 and 0.5 becomes 1.
	 * A target equal to the current zoom returns without calling the callback, which runs only on
	 * the close-enough shortcut. For an animated request the return value is the zoom before the
	 * animation, because the frames run later.
	 */
	private float animateZoom(float toZoom, final PointF newZoomCenter, boolean animated, final boolean keepFocusPoint, int duration, final AnimationCallback callback) {

		Assertions.assertFalse(toZoom == Float.NaN);

		float result = zoom;

		// Zoom can not be greater than maximum or smaller than minimum zoom
		final float targetZoom = Math.min(maxZoom, Math.max(1, toZoom));

		if (zoom == targetZoom) { // Already at requested zoom, nothing to do
			return zoom;
		}
		// For an animated request, a change under 0.2 is applied without animation, and the
		// callback still fires so callers can finish.
		if (animated && Math.abs(zoom - targetZoom) < .2) { // Close enough
			// Animating a step this small would end almost at once, so it is applied in one go.
			setZoomAt(targetZoom, newZoomCenter);
			callback.onFinished();
			return zoom;
		}

		if (animated) {

			final PointF zoomMapCenter = newZoomCenter;

			// Stop scrolling
			zoomScroller.forceFinished(true);
			offsetScroller.forceFinished(true);

			// Start scrolling
			int currentZoom = (int) (zoom * 100);
			int currentX = (int) (zoomMapCenter.x * 100);
			int currentY = (int) (zoomMapCenter.y * 100);
			// Make sure the pointer is in the center of the screen
			int currentDX = (int) (getWidth() / 2f * 100 - currentX);
			// The offset scroller moves the zoom center toward the middle of the view, 10dp below
			// center, but frames read it only when keepFocusPoint is true, and zoomAt always
			// passes false.
			int currentDY = (int) ((getHeight() / 2f + PPApplication.dpToPx(10)) * 100) - currentY;
			zoomScroller.startScroll(currentZoom, 0, (int) (targetZoom * 100 - currentZoom), 0, duration);
			// Swiping is disabled for the animation and enabled again when the zoom scroller
			// finishes.
			host.setSwipeEnabled(false);
			offsetScroller.startScroll(currentX, currentY, currentDX, currentDY, duration);

			post(new Runnable() {

				@Override
				public void run() {
					// Compute new zoom level and center offset
					zoomScroller.computeScrollOffset();
					float newZoom = zoomScroller.getCurrX() / 100f;
					// Each frame applies its zoom without animation about the same center, so the
					// point under the center stays fixed.
					setZoomAt(newZoom, newZoomCenter);

					// move the zoom center along with the animation
					if (keepFocusPoint) {
						offsetScroller.computeScrollOffset();
						float currX = offsetScroller.getCurrX() / 100f;
						float currY = offsetScroller.getCurrY() / 100f;

						PointF newOffset = new PointF(currX - newZoomCenter.x + offset.x, currY - newZoomCenter.y + offset.y);

						offset = newOffset;
						requestLayout();
						newZoomCenter.x = currX;
						newZoomCenter.y = currY;

					}

					// Check if the animation is done
					if (!zoomScroller.isFinished()) {
						// We are not done animating, keep going
						post(this);
					}
					else {
						// The animation is complete
						if (zoom == 1) {
							// When done zooming out, snap back to the
							// current page
							refreshCurrentPage(false);
						}
						// When zoom is back at 1 the redraw timer stops; otherwise it starts.
						updateRedrawTimer();
						host.setSwipeEnabled(true);
					}
				}
			});
		}
		else {
			// The content point under the center is (screen - offset) / zoom, and the new offset
			// keeps it at the same screen spot: center x 540, offset 0, zoom 1 to 2 gives content
			// 540 and offset 540 - 1080 = -540.
			final float zoomMapCenterX = (newZoomCenter.x - offset.x) / zoom;
			final float zoomMapCenterY = (newZoomCenter.y - offset.y) / zoom;

			// The offset specified will be the screen-relative location of the
			// zooming point
			// The scale will be taken into account
			float currX = newZoomCenter.x - (zoomMapCenterX * targetZoom);
			float currY = newZoomCenter.y - (zoomMapCenterY * targetZoom);

			// zoom is set before the offset so clampOffset measures page bounds at the new zoom.
			zoom = targetZoom;
			PointF newOffset = new PointF(currX, currY);
			PointF mOffsetBefore = new PointF(offset.x, offset.y);
			setOffsetDirect(newOffset, false);
			// Page sizes change with zoom even when the clamped offset does not, so layout is
			// still requested.
			if (mOffsetBefore.equals(offset)) {
				// Offset has not changed, however we still may have changed the
				// resolution and want to
				// reposition, so make sure layout is refreshed
				requestLayout();
			}
		}
		result = zoom;

		return result;
	}

	// Set's the zoom value directly (does not do any animation)
	public void setZoomAt(float toZoom, PointF newZoomCenter) {
		zoomAt(toZoom, newZoomCenter, false, 0);
	}

	// Sets the position of the document, optionally animated
	public PointF setOffset(PointF proposedOffset, boolean allowOverScroll, boolean animated, int duration) {

		// The target is clamped first; an animated pan moves from the current offset to it in
		// hundredths of a pixel, and each frame is clamped again with the same overscroll setting.
		final PointF offset = clampOffset(proposedOffset, allowOverScroll);

		if (animated) {
			// Perform scrolling animation

			// Stop scrolling
			offsetScroller.forceFinished(true);

			// Start scrolling
			int currentX = (int) (this.offset.x * 100);
			int currentY = (int) (this.offset.y * 100);
			int currentDX = (int) ((offset.x - this.offset.x) * 100);
			int currentDY = (int) ((offset.y - this.offset.y) * 100);
			// When the clamped target equals the current offset, no animation starts and swiping
			// is left as it was.
			if (currentDX != 0 || currentDY != 0) {
				Log.v("Ralsavia", "PPReaderView.setOffset - animated offset dx: " + currentDX + ", dy: " + currentDY);

				offsetScroller.startScroll(currentX, currentY, currentDX, currentDY, duration);
				host.setSwipeEnabled(false);

				post(new Runnable() {

					@Override
					public void run() {
						// Compute the new offset
						offsetScroller.computeScrollOffset();
						float newX = offsetScroller.getCurrX() / 100f;
						float newY = offsetScroller.getCurrY() / 100f;
						PointF offsetNew = new PointF(newX, newY);
						setOffsetDirect(offsetNew, allowOverScroll);
						// Check if the animation is done
						if (!offsetScroller.isFinished()) {
							// We are not done animating, keep going
							post(this);
						}
						else {
							// At zoom 1 the page views near the center are invalidated and the
							// center page, and in landscape the next one, play their icon
							// animations.
							if (zoom == 1) {
								invalidateVisiblePages();

								int pageNumber = getPageNumber();
								if (pageNumber > 0) {
									com.ralsavia.reader.pdf.PageView pageView = getPdfPageView(pageNumber - 1);
									pageView.playIconAnimation();
									if (pageNumber < issue.getPageCount()) {
										if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
											pageView = getPdfPageView(pageNumber);
											pageView.playIconAnimation();
										}
									}
								}
							}
							host.setSwipeEnabled(true);
						}
					}
				});

			}
		}
		else if (!this.offset.equals(offset.x, offset.y)) {
			Log.d("Ralsavia", "PPReaderView.setOffset - apply new offset: mOffset: " + this.offset + " offset: " + offset + " proposedOffset: "
					+ proposedOffset);
			this.offset = offset;
			// Layout any pages that need to be layed out
			requestLayout();
		}

		// For an animated pan this is still the starting offset, since the frames have not run
		// yet.
		return this.offset;
	}

	public void setOffsetDirect(PointF offset, boolean allowOverScroll) {
		this.setOffset(offset, allowOverScroll, false, 0);
	}

	/**
	 * The offset is the screen position of the union of all pages. When the pages fit an axis they
	 * are centered on it; otherwise the offset is kept between limits. Without an issue the union
	 * is null and the proposal is returned unchanged.
	 */
	private PointF clampOffset(PointF proposedOffset, boolean allowOverScroll) {

		PointF offset = proposedOffset;

		RectF bounds = getPagesBoundsInView();
		if (bounds != null) {
			final float boundsHeight = bounds.height();
			final float boundsWidth = bounds.width();
			final int viewWidth = getWidth();
			final int viewHeight = getHeight();

			// Clip to bounds vertically
			float minY = 0;
			float maxY = 0;

			// When everything fits vertically the pages are centered in the height left above the
			// banner.
			if (boundsHeight < viewHeight) {
				// The document fits on the screen, keep the pages centered
				minY = maxY = (viewHeight - boundsHeight - bottomBannerHeight) / 2;
			}
			else {
				// The document doesn't fit in, constrain to edge of screen if
				// necessary to show all content
				minY = pageInset;
				maxY = viewHeight - boundsHeight - pageInset;
			}

			float minX = 0;
			float maxX = 0;
			if (boundsWidth < viewWidth) {
				// The document is entirely fit on the screen
				minX = maxX = (viewWidth - boundsWidth) / 2;
			}
			else {
				// The document doesn't fit in, constrain to edge of screen if
				// necessary
				minX = (viewWidth - pageWidth) / 2f;
				maxX = minX + pageWidth - boundsWidth;
			}

			// minX is the larger limit, so min and max are applied in this order.
			float x = Math.min(minX, Math.max(maxX, offset.x));
			float y = Math.min(minY, Math.max(maxY, offset.y));

			// Overscroll adds a quarter of the distance past the limit, e.g. a proposal of 390
			// against minX 290 gives 315; vertical overscroll applies only while zoomed.
			if (allowOverScroll) {
				// If the user can over scroll slightly, afford it (prevents
				// abrupt stops when scrolling)
				x = x + ((proposedOffset.x - x) / 4f);
				if (isScrolling()) {
					y = y + ((proposedOffset.y - y) / 4f);
				}
			}

			offset = new PointF(x, y);

		}
		return offset;
	}

	@Override
	public int getPageNumber() {
		// Returns -1 without an issue or when the probe point at 45% of the width and half the
		// height falls in a gap between pages; the scan checks pages in order and stops at the
		// first match.
		int result = -1;

		if (issue != null) {
			// The center point for looking at pages
			final int vx = (int) (this.getWidth() * 0.45f);
			final int vy = (int) (this.getHeight() * 0.50f);

			// Find the page number that spans the center point
			for (int i = 1; i <= issue.getPageCount(); i++) {
				RectF bounds = getPageBounds(i);
				if (bounds.contains(vx, vy)) {
					result = i;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public int getPageAt(float x, float y) {
		// Unlike getPageNumber, this returns 1, not -1, when no page contains the point or there
		// is no issue; coordinates are truncated to ints.
		int result = 1;

		if (issue != null) {
			// Find the page number that spans the given point
			for (int i = 1; i <= issue.getPageCount(); i++) {
				RectF bounds = getPageBounds(i);
				if (bounds.contains((int) x, (int) y)) {
					result = i;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * The page number is clamped to 1..page count; a centered single page or a spread is chosen
	 * depending on isZooming and the page's position, and the result keeps the current vertical
	 * offset before clamping.
	 */
	private PointF getOffsetForPage(int pageNumber) {
		int pageNum = Math.max(1, Math.min(issue.getPageCount(), pageNumber));

		float newScrollX = offset.x;
		if (isZooming() && pageNum > 1 && pageNum < issue.getPageCount()) {

			// Paired page offset calculation
			pageNum = pageNum - pageNum % 2;
			RectF bounds = getPageBounds(pageNum);
			if (bounds != null) {
				newScrollX = getWidth() / 2 - bounds.right + offset.x;
			}

		}
		else {
			// Normal offset calculation
			RectF bounds = getPageBounds(pageNum);
			if (bounds != null) {
				newScrollX = (getWidth() - bounds.width()) / 2 - bounds.left + offset.x;
			}
		}

		PointF offset = new PointF(newScrollX, this.offset.y);
		offset = clampOffset(offset, false);
		return offset;
	}

	@Override
	public void scrollToPage(int pageNumber, boolean animated) {
		Assertions.assertNotNull(issue);

		// The host is told first, even when nothing can move because no page is under the probe
		// point.
		host.onPageSelected(pageNumber);

		if (getZoom() > 1) {
			int currentPageNumber = getPageNumber();
			if (currentPageNumber > 0) {
				int i = pageNumber - currentPageNumber;
				// A jump of more than one page resets zoom at once and snaps to the target page
				// without animation.
				if (Math.abs(i) > 1) {
					// New page scrolling is handled directly
					computeZoom(1, false, 0);
					setOffsetDirect(getOffsetForPage(pageNumber), false);
				}
				else {
					// An adjacent page zooms out to 1 around a point off the view, e.g. with
					// pageWidth 500 the next page uses x -500 and the previous page x 750.
					int direction = (i > 0) ? -(i * getPageWidth()) : -(i * (getPageWidth() + getPageWidth() / 2));
					PointF newZoomCenter = new PointF(direction, getHeight() / 2);
					zoomAt(1, newZoomCenter, animated, 200);
				}
			}
		}
		else {
			setOffset(getOffsetForPage(pageNumber), false, animated, 200);
		}

		// These are child indexes, covering pages pageNumber + 1 down to pageNumber - 2; indexes
		// without a child are logged by invalidatePage.
		invalidatePage(pageNumber);
		invalidatePage(pageNumber - 1);
		invalidatePage(pageNumber - 2);
		invalidatePage(pageNumber - 3);

		updatePreloadWindow(pageNumber);
	}

	/**
	 * The argument is a child index; getChildAt returns null when it is out of range, and the
	 * resulting NullPointerException is caught and logged.
	 */
	public void invalidatePage(int page) {

		try {
			View v = getChildAt(page);
			v.invalidate();
		}
		catch (NullPointerException e) {
			Log.e("Ralsavia", "Error, trying to invalidate page: " + page + "and the count is: " + getChildCount());
		}

	}

	@Override
	public void recalculateLayout() {
		// Invalidates the center page and the two following children; nothing happens when no page
		// is under the probe point.
		int pageNumber = getPageNumber();
		if (pageNumber > 0) {
			pageNumber--;
			invalidatePage(pageNumber);
			invalidatePage(pageNumber + 1);
			invalidatePage(pageNumber + 2);
		}
	}

	/**
	 * Repeats for the last recorded page are skipped. With spreads at zoom 1 and a page above 1,
	 * both pages of the even-odd pair are reported, e.g. page 7 after page 4 reports 6 and 7
	 * against 4 and 5; after zoomOut, -1 / 2 * 2 gives 0.
	 */
	private void updatePreloadWindow(int aPageNumber) {
		boolean preload = false;
		if (aPageNumber != preloadedPage) {
			if (isZooming() && !isScrolling() && aPageNumber > 1) {
				preload = true;
			}
			if (preload) {
				int initialPageNumber = preloadedPage / 2 * 2;
				int secondPageNumber = aPageNumber / 2 * 2;
				preloadPages(secondPageNumber, aPageNumber, initialPageNumber);
				preloadPages(secondPageNumber + 1, aPageNumber, initialPageNumber + 1);
			}
			else {
				preloadPages(aPageNumber, aPageNumber, preloadedPage);
			}
		}
	}

	private void preloadPages(int aPageNumber, int aCurrentPage, int aPreloadedPage) {

		// Pages outside 1..page count, or a null issue, are ignored; otherwise two analytics
		// events are sent and aCurrentPage becomes the last recorded page, the same value for both
		// calls of a pair.
		if ((issue != null) && (aPageNumber > 0) && (aPageNumber <= issue.getPageCount())) {
			analytics.trackIssuePage(issue, aPreloadedPage);
			analytics.trackIssueProgressDetail(issue, aPageNumber, null);

			preloadedPage = aCurrentPage;
		}
	}

	public void refreshCurrentPage(boolean animated) {
		// When no page is under the probe point, getOffsetForPage clamps the -1 to page 1.
		scrollToPage(getPageNumber(), animated);
	}

	@Override
	public boolean isZooming() {
		// True when two unzoomed pages fit side by side, e.g. width 1080 with pageWidth 500 gives
		// true and with 600 gives false.
		return pageWidth * 2 < getWidth();
	}

	@Override
	public RectF getPageBounds(int pageNumber) {
		float width = pageWidth * zoom;
		float height = pageHeight * zoom;
		// Integer division adds one gap before every even page, so pages pair up as 1 | 2 3 | 4 5:
		// with pageWidth 500, inset 15, zoom 1 and offset 0, pages 1 to 4 start at 0, 515, 1015
		// and 1530, and pages 2 and 3 touch.
		float x = (offset.x + (pageNumber - 1) * width + pageInset * zoom * (pageNumber / 2));
		float y = offset.y;
		return new RectF(x, y, x + width, y + height);
	}

	/**
	 * Union of all page bounds, null without an issue; union mutates the first RectF, which
	 * getPageBounds creates fresh on each call.
	 */
	private RectF getPagesBoundsInView() {
		RectF rect = null;
		if (issue != null) {

			for (int i = 1; i <= issue.getPageCount(); i++) {
				RectF bounds = getPageBounds(i);
				if (rect == null) {
					rect = bounds;
				}
				else {
					rect.union(bounds);
				}
			}
		}
		return rect;
	}

	// touch handling
	public void startTouch(float startX, float startY) {
		// Records the touch origin and the current offset so later moves are measured from them,
		// and clears the drag locks and pinch state of the previous gesture.
		this.touchStart.x = startX;
		this.touchStart.y = startY;

		this.startOffset.x = offset.x;
		this.startOffset.y = offset.y;

		this.dragLockedHorizontally = false;
		this.dragLockedVertically = false;
		this.pinchingStarted = false;
		this.pinchStartSpan = 0f;
		this.pinchStartZoom = 0f;
	}

	public void invalidateVisiblePages() {
		// Invalidate the pages around the current one
		long now = System.currentTimeMillis();
		// At most one pass per 200 ms; the loop walks child indexes pageNumber - 5 to pageNumber +
		// 5, moves a negative start to 0 and stops at the child count, and that early return also
		// skips updating lastInvalidateTime.
		if ((now - lastInvalidateTime) > 200l) {
			int pageNumber = getPageNumber();
			if (pageNumber > 0) {
				for (int i = pageNumber - 5; i <= pageNumber + 5; i++) {
					if (i >= getChildCount()) {
						return;
					}
					if (i < 0) {
						i = 0;
					}
					View v = getChildAt(i);
					if (v instanceof com.ralsavia.reader.pdf.PageView) {
						com.ralsavia.reader.pdf.PageView pageView = (com.ralsavia.reader.pdf.PageView) v;
						pageView.invalidate();
					}
				}
				lastInvalidateTime = now;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;

		// Without an issue the event is not consumed; otherwise every event is consumed, and the
		// touch listener sees it only when the gesture detector does not handle it.
		if (issue != null) {
			result = true;
			if (!activeGestureDetector.onTouchEvent(ev)) {
				activeListener.onTouchEvent(ev);
			}
			// Checked after every event so the redraw timer runs exactly while zoom is above 1.
			updateRedrawTimer();
		}
		return result;
	}
	
	public void updateRedrawTimer() {
		// Starting an already running timer does nothing; below or at zoom 1 the timer stops.
		if (isScrolling()) {
			startRedrawTimer();
		}
		else {
			fitToWidth();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("Ralsavia", "PPReaderView.onKeyDown - keyCode: " + keyCode);
		boolean isKeyDownSendToSystem = true;
		// Back while zoomed animates zoom to 1 over 200 ms and consumes the key; every other key
		// stops the redraw timer and goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.getZoom() > 1) {
			// Reset zoom level
			computeZoom(1, true, 200);
		}
		else {
			this.fitToWidth();
			isKeyDownSendToSystem = super.onKeyDown(keyCode, event);
		}
		return isKeyDownSendToSystem;
	}

	/**
	 * Depth-first search: the point is converted into each child's coordinates, a page view
	 * matches when its own bounds contain the point, and other ViewGroups are searched
	 * recursively; null when nothing matches.
	 */
	public com.ralsavia.reader.pdf.PageView findPageViewAt(ViewGroup views, PointF point) {
		for (int i = 0; i < views.getChildCount(); i++) {
			View v = views.getChildAt(i);
			PointF childPt = convertPointToChild(views, v, point);
			if (v instanceof com.ralsavia.reader.pdf.PageView) {
				com.ralsavia.reader.pdf.PageView view = (com.ralsavia.reader.pdf.PageView) v;
				if (view.getPageBoundsInView().contains((int) childPt.x, (int) childPt.y)) {
					// This is the view we are looking for
					return view;
				}
			}
			else if (v instanceof ViewGroup) {
				ViewGroup view = (ViewGroup) v;
				com.ralsavia.reader.pdf.PageView subview = findPageViewAt(view, childPt);
				if (subview != null) {
					return subview;
				}
			}
		}
		return null;
	}

	@Override
	public int getPageAtPoint(PointF point) {
		// Returns the index of the page under the point, or 0 when the point is outside every
		// page.
		com.ralsavia.reader.pdf.PageView view = findPageViewAt(this, point);
		int pageNumber = getPageNumberOfView(view);
		return pageNumber;
	}

	public int getPageNumberOfView(com.ralsavia.reader.pdf.PageView view) {
		if (view != null) {
			PPPage page = view.getPage();
			if (page != null) {
				int pageNumber = page.getIndex();
				Log.v("Ralsavia", "PPReaderView.getPageNumberAtPoint - page: " + pageNumber);
				return pageNumber;
			}
		}
		Log.v("Ralsavia", "PPReaderView.getPageNumberAtPoint - clicked outside a page");
		return 0;
	}

	public PPAnnotation getAnnotationAt(PointF currentTouch) {
		// Returns null when the point is not over a page view or that page has no annotation
		// there; the point is converted from this view into the page view's coordinates.
		com.ralsavia.reader.pdf.PageView view = findPageViewAt(this, currentTouch);
		PPAnnotation annotation = getAnnotationInView(currentTouch, view);
		return annotation;
	}

	public PPAnnotation getAnnotationInView(PointF point, com.ralsavia.reader.pdf.PageView aView) {
		PPAnnotation annotation = null;
		if (aView != null) {
			PointF converted = convertPointToChild(this, aView, point);
			annotation = aView.annotationAt(converted);
		}
		return annotation;
	}

	/**
	 * A zero-size rectangle is shifted into the descendant's coordinates, e.g. point (600, 300)
	 * with a child at left 515 and top 0 becomes (85, 300); the inputs are truncated to ints
	 * first.
	 */
	public PointF convertPointToChild(ViewGroup source, View dest, PointF point) {
		int x = (int) point.x;
		int y = (int) point.y;
		Rect offset = new Rect(x, y, x, y);
		source.offsetRectIntoDescendantCoords(dest, offset);
		return new PointF(offset.left, offset.top);
	}

	/**
	 * Distance between pointers 0 and 1, so the event must carry at least two pointers, e.g. (100,
	 * 100) and (400, 500) give 500.
	 */
	public float getPinchSpan(MotionEvent ev) {
		float x = ev.getX(1) - ev.getX(0);
		float y = ev.getY(1) - ev.getY(0);
		return (float) (Math.sqrt(x * x + y * y));
	}

	public PointF getPinchCenter(MotionEvent ev) {
		float x = (ev.getX(0) + ev.getX(1)) / 2f;
		float y = (ev.getY(0) + ev.getY(1)) / 2f;
		return new PointF(x, y);
	}

	public boolean isPinching() {
		return pinchingStarted;
	}

	public PointF getOffset() {
		return this.offset;
	}

	public PointF getTouchStart() {
		return this.touchStart;
	}

	public float getOnTouchPinchingStartSpan() {
		return this.pinchStartSpan;
	}

	public void setOnTouchPinchingStartSpan(float pinchStartSpan) {
		this.pinchStartSpan = pinchStartSpan;
	}

	public void setOnTouchPinchingStartZoom(float pinchStartZoom) {
		this.pinchStartZoom = pinchStartZoom;
	}

	public float getOnTouchPinchingStartZoom() {
		return this.pinchStartZoom;
	}

	public boolean isDragLockedHorizontally() {
		return this.dragLockedHorizontally;
	}

	public void setOnTouchDragLockedHorizontally(boolean dragLockedHorizontally) {
		this.dragLockedHorizontally = dragLockedHorizontally;
	}

	public void setOnTouchDragLockedVertically(boolean dragLockedVertically) {
		this.dragLockedVertically = dragLockedVertically;
	}

	public boolean isDragLockedVertically() {
		return this.dragLockedVertically;
	}

	public PointF getStartOffset() {
		return this.startOffset;
	}

	public void setOnTouchPinchingStarted(boolean started) {
		this.pinchingStarted = started;
	}

	/**
	 * Switches both the listener and the detector; useDefaultGestures and useZoomGestures later
	 * change only the detector.
	 */
	public void enableDoubleFingerMode() {
		this.activeListener = doubleFingerListener;
		this.activeGestureDetector = doubleFingerGestureDetector;

	}

	/**
	 * Pairs with restoreTouchListener, which puts back the listener saved here.
	 */
	public void saveTouchListener() {
		this.savedTouchListener = activeListener;

	}

	public void restoreTouchListener() {
		this.activeListener = this.savedTouchListener;
	}

	public float getMaxZoom() {
		return this.maxZoom;
	}

	public void useDefaultGestures() {
		this.activeGestureDetector = defaultGestureDetector;
	}

	public void useZoomGestures() {
		this.activeGestureDetector = zoomGestureDetector;
	}

	public TouchListener getDoubleFingerListener() {
		return this.doubleFingerListener;
	}

	public void trackZoomAnalytics() {
		final Resources resources = getResources();
		final String zoomEventId = resources.getString(R.string.analytics_zoom_reader_id);
		final String zoomEventFormat = resources.getString(R.string.analytics_zoom_reader);

		// getPageNumber returns -1 without an issue, so the issue is never null inside this
		// branch; spaces in ids become underscores before filling the placeholders.
		int pageNumber = getPageNumber();
		if (pageNumber >= 0) {
			String data = zoomEventFormat.replace("{pageNumber}", String.valueOf(pageNumber)).replace("{publicationId}",
					issue.getPublicationId().replace(" ", "_")).replace("{issueId}", issue.getIssueId().replace(" ", "_"));
			analytics.trackUserProperty(zoomEventId, data);
		}

	}

	/**
	 * The issue must be set. The URL path needs at least three segments: the first is the section,
	 * and the third with ".xml" removed is the article id, e.g. sport/x/123.xml gives sport and
	 * 123. A shorter path throws, is caught and skips only this event, while the article event
	 * before it and the fragment event after it still run.
	 */
	public void trackArticleOpen(String url) {
		final Resources resources = getResources();

		final IssueCatalog article = issue.getAnnotations(url);

		analytics.trackIssueEventDetail(issue, "article", url, article.getTitle());

		final String openTextExtractionId = resources.getString(R.string.analytics_open_text_extraction_id);
		final String openTextExtractionFormat = resources.getString(R.string.analytics_open_text_extraction);

		try {
			final Uri uri = Uri.parse(url);
			List<String> paths = uri.getPathSegments();
			String section = paths.get(0);
			String articleId = paths.get(2).replace(".xml", "");

			String data = openTextExtractionFormat.replace("{section}", section.replace(" ", "_")).replace("{articleId}",
					articleId.replace(" ", "_")).replace("{pageNumber}", String.valueOf(getPageNumber())).replace("{publicationId}",
					issue.getPublicationId().replace(" ", "_")).replace("{issueId}", issue.getIssueId().replace(" ", "_"));
			analytics.trackUserProperty(openTextExtractionId, data);
		}
		catch (Exception e) {
			Log.w("Ralsavia", String.format("PPReaderView.trackArticleUrl - malformed url. Do not track: %s", url));
		}

		final String path = "article/{url}";
		analytics.trackFragment(path.replace("{url}", url), (FragmentActivity) host);

	}

	public void notifyHostUpdated() {
		host.clearPages();
	}

	@Override
	public void resetZoom() {
		// Starts listening for connectivity changes so annotated pages redraw; zoomIn stops it.
		final IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getContext().registerReceiver(connectivityReceiver, iFilter);
		
	}

	@Override
	public void zoomIn() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// which is caught, so this may run without a prior resetZoom.
		try {
			getContext().unregisterReceiver(connectivityReceiver);
		}
		catch (IllegalArgumentException e) {
			// the receiver was not registered
		}
	}

	@Override
	public void zoomOut() {
		// Clearing preloadedPage makes updatePreloadWindow report the last page again instead of
		// skipping it as a repeat.
		int lastPage = preloadedPage;
		preloadedPage = -1;
		updatePreloadWindow(lastPage);
	}

	public void showHostInterstitial(boolean forward) {
		host.showFullPageInterstitial(forward);
		
	}

	public PPIssue getIssue() {
		return issue;
	}

	@Override
	public void invalidatePages() {
		// After this, layout, touch and page lookups do nothing until setIssue is called again.
		issue = null;
		removeAllViews();
	}
	
	/**
	 * zoomAt passes this callback because its callers need no completion notice.
	 */
	private class NoOpAnimationCallback implements AnimationCallback {

		@Override
		public void onFinished() {
		}

	}


}
