/*
 * Hosts the PDF issue reader: an intent or saved state names a publication and issue (or the last
 * saved one is read back from a JSON file), and loadIssue records that choice in the background
 * and calls openIssue. openIssue resets the shared page cache, takes a new document handle and
 * asks the issue builder to download the issue. When the builder reports the issue ready,
 * showIssue stores it, hands it to the reader view and toolbar controller, and overlays saved
 * highlight rectangles and notes. The class is also the page data source for the page adapters and
 * panels, mapping zero-based adapter positions to one-based pages and fetching thumbnails
 * asynchronously. Download progress arrives through onScrolled, and lifecycle callbacks zoom,
 * recycle bitmaps and register or remove the download listener.
 */
package com.ralsavia.reader.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.pdf.PlugPdfEngine;
import com.ralsavia.reader.PageView;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.ReaderView;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.activity.TopBarMode;
import com.ralsavia.reader.advertising.AdvertisingBanner;
import com.ralsavia.reader.advertising.AdBannerLoader;
import com.ralsavia.reader.advertising.EmptyAdvertisingListener;
import com.ralsavia.reader.advertising.service.AdvertisingController;
import com.ralsavia.reader.advertising.service.AdvertisingService;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.IdentifiedItem;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.PPAnnotation;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.issue.PPPage;
import com.ralsavia.reader.model.notes.Note;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.pdf.adapter.PhonePageAdapter;
import com.ralsavia.reader.pdf.adapter.TabletPageAdapter;
import com.ralsavia.reader.pdf.annotations.AnnotationUrlHandler;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.PageScrollListener;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.cache.IssueDownloader;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.cache.StreamCallback;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.webview.JsInvoker;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.ui.ReaderPanelListener;
import com.ralsavia.readers.ui.ReaderToolbarController;
import com.ralsavia.readers.ui.TocFragment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPPdfReaderActivity
	extends BaseReaderActivity
	implements JsInvoker, ReaderView, IssueContent, StreamCallback, PageScrollListener, ReaderPanelListener {
	
	/**
	 * Set to this activity in onCreate and again in onResume, and cleared in onDestroy only while
	 * it still points at this activity.
	 */
	private static PPPdfReaderActivity currentInstance;
	
	private ImageView nextButton;
	private ImageView previousButton;
	private ImageView textExtractionButton;
	private ImageView menuButton;
	private View navigationButtonView;
	private View menuButtonsView;
	/**
	 * Cache keys of thumbnail renders already requested and not yet answered, so repeated lookups
	 * for the same page and size start only one asynchronous render.
	 */
	private final List<String>	pendingRequests = new ArrayList<>();
	
	IssueBuilder issueManager;
	BitmapDrawableLoader imageCache;
	ImageLoader bookmarks;

	@Override
	public PPIssue getIssue() {
		return issue;
	}
	
	@Override
	protected boolean isNavigationEnabled() {
		// Navigation is enabled only once an issue is open and that issue reports itself as a
		// folio.
		return (issue != null && issue.isFolio());
	}

	private ReaderSession readerController;
	
	private PPIssue issue;
	private BaseAdapter pagerAdapter;
	private String purchaseReason;
	private IssueDownloader issueController;
	private boolean issueLoaded;
	private PageSection part;
	
	private final AdBannerLoader annotationsCache = new AdBannerLoader();
	private AdvertisingBanner advertisingBanner = new EmptyAdvertisingListener();

	/**
	 * Shows the banner through the delivered controller unless that service reports an overlay
	 * already shown.
	 */
	@Override
	public void onResult(AdvertisingController listener) {
		super.onResult(listener);
		if (!((AdvertisingService)listener).isOverlayShown()) {
			listener.showBanner(this);
		}
	}

	/**
	 * Reopening the issue already shown skips the download: the view scrolls to the requested page
	 * and the loading dialog is hidden. A different issue invalidates the current pages,
	 * reconfigures the issue builder, resets the shared page cache and takes a fresh document
	 * handle before starting the download. The builder answers through the callback with showIssue
	 * on success or showLoadError on failure.
	 */
	public void openIssue(String publicationId, String issueId, int pageNumber,
			String category, boolean purchased, boolean preview, int[] tags) {
		Logger.debug("SetIssue - " + publicationId + "/" + issueId + "/" + pageNumber);
		// Panels are closed before either branch, so a panel left open never covers the page being
		// opened.
		readerController.closePanels(true);
		if (isSameIssue(publicationId, issueId)) {
			// same issue: just scroll to the requested page
			readerContext.scrollToPage(pageNumber, true);
			hideLoadingDialog();
			return;
		} else {
			readerContext.invalidatePages();
			
			issueManager.withIdentifiers(publicationId, issueId, tags).withPurchased(purchased);
			final boolean loggedIn = PPApplication.getInstance().isLoggedIn();
			if (loggedIn) {
				PPInterstitialAdActivity.maybeShowInterstitial(this, true);
			}

			// issueLoaded is cleared only when the issue is not yet on the device; onResume then
			// re-registers for progress, and onScrolled sets it again at 100 percent.
			if (!PPApplication.getInstance().getIssueModel().isIssueDownloaded(publicationId, issueId, Boolean.valueOf(purchased))) {
				issueLoaded = false;
			}
			
			// update control state 
			readerController.resetToolbar();
			final Activity activity = this;
	
			// reset the page cache and take a new document handle
			PdfPageCache pdfPageCache = PdfPageCache.getInstance();
			// Clearing first keeps pages of the previous issue out of the cache that the new
			// handle reads from.
			pdfPageCache.clear();
			issueController = pdfPageCache.getDocumentHandle(getApplication());
			// Registers this activity for download progress; onScrolled removes the listener once
			// progress reaches 100.
			issueController.addListener((PageScrollListener) this);

			// A preview open is passed to the builder as a non-reading download.
			final boolean read = !preview;
			issueManager.downloadNotifying(new CacheCallback() {

						@Override
						public void onIssueReady(PPIssue issue) {
							showIssue(issue, pageNumber, category);
						}

						@Override
						public void onFailure(Exception e) {
							showLoadError(e, loggedIn, activity);
						}
					}, read);
		}
	}
	
	/**
	 * The order matters: issue is assigned before the host, reader view and controller are given
	 * it, and applyPageRects and applyPageAnnotations run last because they look pages up through
	 * issue.getPage. An issue already on the device dismisses the download panel and stops the
	 * download; otherwise an issue-open event is tracked. prepareAndDownload is called in both
	 * cases.
	 */
	private void showIssue(PPIssue openedIssue, int pageNumber, String category) {
		hideLoadingDialog();
		invalidateOptionsMenu();
		issue = openedIssue;
		ReaderHost host = (ReaderHost)getApplication();
		host.setIssue(issue);
		storeIssueParams(issue.getPublicationId(), issue.getIssueId(),
				issue.getPageSizes(), pageNumber, 
				issue.getThumbnailUrl(), issue.getDownloadUrl(), issue.getAspectRatio());
		super.showIssue(issue, "pdf");
		issue.setCategory(category);
		readerContext.setIssue(this.issue, pageNumber);
		readerController.showIssueDownloadPanel();
		readerController.refreshPanels();
		readerController.setupUi();
		if (PPApplication.getInstance().getIssueModel().isIssueDownloaded(issue.getPublicationId(), issue.getIssueId(), Boolean.valueOf(issue.isLoaded()))) {
			readerController.dismissDownloadPanel();
			stopIssueDownload();
		} else {
			// send analytics about the issue opening
			trackingHandler.trackIssueOpen(openedIssue);
		}
		issueController.prepareAndDownload(openedIssue);
		setupFlipButtons();
		applyPageRects();
		applyPageAnnotations();
	}

	/**
	 * Chooses the online or offline error text from whether the user was logged in when the open
	 * began, then shows an alert that finishes the activity when dismissed.
	 */
	private void showLoadError(Exception e, final boolean loggedIn, final Activity activity) {
		hideLoadingDialog();
		int message = loggedIn ? R.string.reader_loadingError : R.string.reader_loadingErrorWhileOffline;
		RalsaviaUtilities.showFinishingAlert(activity, message, R.string.sp_exit);
		Log.e("Ralsavia", "PPPdfReaderActivity.issueLoad: onIssueError - " + (e != null ? e.getMessage() : "Unknown error"));
	}
	
	private boolean isSameIssue(String publicationId, String issueId) {
		// Ids are compared ignoring case, so "Mag" and "mag" count as the same publication; no
		// issue open means never the same.
		return (issue != null && publicationId.equalsIgnoreCase(issue.getPublicationId()) && issueId.equalsIgnoreCase(issue.getIssueId()));
	}
	
	/**
	 * Stored highlight rectangles are keyed by zero-based page index as a string, so each key is
	 * shifted to a one-based page: key "2" places its rectangles on page 3. A key that is not a
	 * number makes parseInt throw NumberFormatException.
	 */
	private void applyPageRects() {
		ReaderHost application = PPApplication.getInstance();
		for (Map.Entry<String, ArrayList<Rect>> entry : application.getDownloadQueue()
				.findOrCreate(issue.getPublicationId(), issue.getIssueId()).getRectsByPage().entrySet()) {
			for (Rect r : entry.getValue()) {
				issue.getPage(1 + Integer.parseInt(entry.getKey())).addHighlight(r);
			}
		}
	}
	
	/**
	 * Same key scheme as applyPageRects: notes stored under key "0" are added, with their
	 * rectangle and text, to page 1.
	 */
	private void applyPageAnnotations() {
		ReaderHost application = PPApplication.getInstance();
		for (Map.Entry<String, ArrayList<Note>> entry : application.getReaderSettings()
				.findOrCreate(issue.getPublicationId(), issue.getIssueId()).getNotesByPage().entrySet()) {
			for (Note n : entry.getValue()) {
				issue.getPage(1 + Integer.parseInt(entry.getKey())).addNote(n.getRect(), n.getText());
			}
		}
	}

	@Override
	public void onViewerReady() {
		readerContext.recalculateLayout();
	}

	/**
	 * Hides the system UI first if the action bar is up, then scrolls to the computed page. When
	 * the full-page interstitial option is on and one is showing, it is hidden without animation
	 * before showFullPageInterstitial is asked about the new page.
	 */
	private void flipPage(boolean next) {
		if (readerController.isActionBarShowing()) {
			readerController.hideSystemUi();
		}
		
		final int targetPage = computeTargetPage(next);
		readerContext.scrollToPage(targetPage, true);
		if (PPConfiguration.getInstance().getConfigurationBooleanWithDefault("advertising-interstitial-fullpage-enable-pdf", "true")
				&& isInterstitialShown()) {
			hideInterstitial(false);
		}
		showFullPageInterstitial(next);
	}

	@Override
	public void goToPreviousPage() {
		flipPage(false);
	}

	/**
	 * The step is 1 unless the reader view reports zooming, in which case it is 2, except when the
	 * step would run past an edge. Going back from page 2 steps 1; going forward from the
	 * second-to-last page steps 1. Example with 10 pages while zooming: page 5 forward gives 7,
	 * page 9 forward gives 10, page 2 back gives 1. Without zooming every step is 1.
	 */
	private int computeTargetPage(boolean next) {
		int currentPage = getCurrentPage();
		int increment = !readerContext.isZooming() || currentPage == 2 ? 1 : 2;
		int targetPage;
		if (next) {
			increment = !readerContext.isZooming() || currentPage == getPageCount() -1 ? 1 : 2;
			targetPage = currentPage + increment;
		} else {
			targetPage = currentPage - increment;
		}

		return targetPage;
	}

	/**
	 * Wires the next, previous and menu buttons, and the text extraction button only while
	 * isActive is false. Each button becomes visible only if its image is found, see setupButton.
	 * Final placement waits for layout, since positionFlipButton reads view heights that are zero
	 * before the first layout pass.
	 */
	private void setupFlipButtons() {
		
		// next button
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipPage(true);
			}
		};
		setupButton(nextButton, "ui-page-flip-button-next", onClickListener);
		
		// previous button
		onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipPage(false);
			}
		};
		setupButton(previousButton, "ui-page-flip-button-previous", onClickListener);
		
		// menu button
		onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearPages();
			}
		};
		setupButton(menuButton, "ui-page-flip-button-menu", onClickListener);
		
		if (!isActive()) {
			// text extraction button
			onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openTextExtraction();
				}
			};
			setupButton(textExtractionButton, "text_extraction", onClickListener);
		}
		
		// position the buttons once their views have been laid out
		ViewTreeObserver viewTreeObserver = navigationButtonView.getViewTreeObserver();
		// The listener removes itself on its first call so the buttons are positioned once; the
		// removal method was renamed at API level 16, hence the version check.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					navigationButtonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					navigationButtonView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				positionFlipButton(navigationButtonView, getResources().getConfiguration().orientation);
			}
		});
		
		viewTreeObserver = menuButtonsView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					menuButtonsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					menuButtonsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				positionFlipButton(menuButtonsView, getResources().getConfiguration().orientation);
			}
		});
	}
	
	/**
	 * give the user a way to see the annotations for this page
	 */
	private void openTextExtraction() {
		AnnotationUrlHandler handler = new AnnotationUrlHandler(trackingHandler);
		// The reader view's page views are zero-based, so the current one-based page is reduced by
		// one.
		handler.openAnnotations(this, readerContext.getPageView(getCurrentPage() - 1), getIssue());
	}
	
	/**
	 * A button whose image cannot be loaded keeps its layout visibility and gets no click
	 * listener.
	 */
	private void setupButton(ImageView button, String id, View.OnClickListener onClickListener) {
		BitmapDrawable drawable = imageCache.load(id, -1);
		if (drawable != null) {
			button.setImageDrawable(drawable);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(onClickListener);
		}
	}
	
	@Override
	public void onInterstitialShow() {
		// The flip buttons are hidden while an interstitial shows unless configuration asks to
		// keep them, and hideInterstitial makes them visible again.
		if (!PPConfiguration.getInstance().getConfigurationBooleanWithDefault("advertising-interstitial-fullpage-show-flipbuttons","false")) {
			navigationButtonView.setVisibility(View.INVISIBLE);
		}
		super.onInterstitialShow();
	}
	
	@Override
	public void hideInterstitial(boolean animate) {
		navigationButtonView.setVisibility(View.VISIBLE);
		super.hideInterstitial(animate);
	}
	
	/**
	 * Shows the progress bar while the visible page, or in landscape either of the two visible
	 * pages, has not finished drawing, and centres the bar on the display. Example: a 1080x1920
	 * portrait display with a 100x100 bar gives margins left 540-50=490 and top 960-50-60=850;
	 * landscape uses a correction of 20 instead of 60. Nothing happens until the view reports a
	 * page number above 0.
	 */
	@Override
	public void updatePageLoadingIndicator() {
		int lastDrawnIndex = readerContext.getPageNumber();
		if (lastDrawnIndex > 0) {
			boolean waitingForPage = false;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// portrait
				View currentPageView = ((ViewGroup) readerContext).getChildAt(lastDrawnIndex -1);
				com.ralsavia.reader.pdf.PageView pageView = (com.ralsavia.reader.pdf.PageView)currentPageView;
				waitingForPage = pageView != null && !pageView.isPageDrawn();
			} else {
				// landscape
				View leftCurrentPageView = ((ViewGroup) readerContext).getChildAt(lastDrawnIndex -1);
				View rightCurrentPageView = ((ViewGroup) readerContext).getChildAt(lastDrawnIndex);
				boolean leftWaitingForPage = false; 
				boolean rightWaitingForPage = false;
				// The landscape state is changed only when both children are page views; otherwise
				// waitingForPage stays false and the bar is hidden.
				if (leftCurrentPageView instanceof com.ralsavia.reader.pdf.PageView && rightCurrentPageView instanceof com.ralsavia.reader.pdf.PageView) {
					leftWaitingForPage = !((com.ralsavia.reader.pdf.PageView)leftCurrentPageView).isPageDrawn();
					rightWaitingForPage = !((com.ralsavia.reader.pdf.PageView)rightCurrentPageView).isPageDrawn();
					waitingForPage = leftWaitingForPage || rightWaitingForPage;
				}
			}
			int visibility = waitingForPage ? View.VISIBLE : View.GONE;
			
			ProgressBar pb = (ProgressBar)findViewById(R.id.reader_activity_progress_bar);
			if (pb != null) {
				pb.setVisibility(visibility);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				Display display = getWindowManager().getDefaultDisplay();
				final int width = display.getWidth();
				final int height = display.getHeight();
				int heightCorrection = 20;
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					heightCorrection = 60;
				}
				lp.setMargins(width / 2 - pb.getWidth() / 2, height / 2 - pb.getHeight() / 2 - heightCorrection, 0, 0);
				pb.setLayoutParams(lp);
			}
		}
	}
	
	@Override
	public void goToPage(int page) {
		goToPage(page, true);
	}

	/**
	 * Closes open panels before scrolling so the target page is not covered.
	 */
	public void goToPage(int page, boolean animate) {
		readerController.closePanels(true);
		readerContext.scrollToPage(page, animate);
	}
	
	@Override
	public String getCurrentTitle() {
		return issue != null ? issue.getPublicationId() : null;
	}
	
	@Override
	public String getSubtitle() {
		return issue != null ? issue.getThumbnailUrl() : null;
	}
	
	@Override
	public List<IdentifiedItem> getIssues() {
		return issue != null ? issue.getArticles() : new ArrayList<IdentifiedItem>();
	}

	@Override
	public String getCoverName() {
		return issue != null ? issue.getArchiveUrl() : null;
	}

	@Override
	public String getPageTitle(int position) {
		return issue != null ? issue.getDownloadUrl() : "";
	}

	@Override
	public String getPageName(int position) {
		return getCurrentTitle();
	}

	@Override
	public String getPageLabel(int position) {
		return getString(R.string.sp_page) + " " + (position + 1);
	}

	@Override
	public String getPageNumber(int position) {
		return "";
	}

	@Override
	public int getPageCount() {
		// Unlike most accessors here, this dereferences issue directly and so requires an open
		// issue.
		return issue.getPageCount();
	}
	
	/**
	 * Converts the zero-based adapter position to a one-based page. When the issue is loaded the
	 * page is capped at the number of highlighted pages: with 3 highlighted pages, position 5
	 * becomes page 6 and is then clamped to 3.
	 */
	@Override
	public Object getPageBlock(int position) {
		position++;
		if (isActive() && position > issue.getHighlightedPages().size()) {
			position = issue.getHighlightedPages().size();
		}
		return issue.getPage(position);
	}

	/**
	 * A preview image already in the issue cache is used directly; otherwise a 70x70 thumbnail is
	 * requested, and the result is null until that render exists on disk.
	 */
	@Override
	public Uri getPageImageUri(int position) {
		Uri uri;
		int pageNumber;
		// Before the pages are laid out the position is negative (no page): no preview page is looked up for it.
		if (isActive() && position >= 0) {
			// When loaded, the position indexes the list of highlighted pages, whose entry is the
			// actual page number.
			pageNumber = issue.getHighlightedPages().get(position);
		} else {
			pageNumber = position + 1;
		}
		File file = getPreviewFile(pageNumber);
		if (file.exists()) {
			uri = Uri.fromFile(file);
		} else {
			getThumbnailUri(pageNumber);
			// The fallback thumbnail for a missing preview uses a fixed 70x70 box; like
			// getThumbnailUri, none is asked for before the issue is loaded.
			int[] dimensions = new int[] { 70, 70 };
			uri = issue != null ? requestThumbnail(pageNumber, dimensions[1], dimensions[0]) : null;
		}
		return uri;
	}

	/**
	 * Builds the cached preview path for the page with a three-digit number, so page 7 maps to
	 * ".../thumbs/007.jpg". If the cache lookup throws NullPointerException, the placeholder file
	 * is returned so callers fall through to a thumbnail request.
	 */
	private File getPreviewFile(int pageNum) {
		File file = new File("");
		try {
			PageCache c = PageCache.getInstance();
			String path = c.getIssueCacheDir(issue) + "thumbs" + String.format("/%03d.jpg", pageNum);
			file = new File(path);
		} catch (NullPointerException e) {
			Logger.debug(String.format(
					"PPPdfReaderActivity.getPreviewFileForPage - no preview available for page %d", pageNum));
		}
		return file;
	}

	/**
	 * Returns a file URI when a rendered thumbnail for this page and size is already cached;
	 * otherwise starts at most one asynchronous render per cache key and returns null. On success
	 * the key is dropped and the panels are refreshed, so they ask again and now find the file; on
	 * error only the key is dropped, so a later lookup can retry.
	 */
	private Uri requestThumbnail(int pageNumber, int width, int height) {
		final PdfPageCache docCache = PdfPageCache.getInstance();
		final PageCache bitmapCache = PageCache.getInstance();
		// The cache key includes title, issue id, metadata file name, page and both dimensions, so
		// different sizes of one page are cached and deduplicated separately.
		final String fileName = docCache.buildPageKey(getCurrentTitle(), getIssueName(),
				getEncodedMetadataUrl(), pageNumber, width, height, null);
		File file = bitmapCache.getIssueFile(fileName, issue);
		Uri uri;
		if (file == null || !file.exists()) {
			if (!pendingRequests.contains(fileName)) {
				pendingRequests.add(fileName);
				bitmapCache.getPageBitmapAsync(getCurrentTitle(), getIssueName(), getEncodedMetadataUrl(), pageNumber, height, width,
						new CacheCallback() {
							
							@Override
							public void onFile(String key, File file) {
								pendingRequests.remove(fileName);
								readerController.refreshPanels();
							}
							
							@Override
							public void onFileError(String key, Exception e) {
								pendingRequests.remove(fileName);
								
							}
						}, issue.getPageSizes());
			}
			uri = null;
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}
	
	public String getEncodedMetadataUrl() {
		// With no issue the literal string "null" is used, which keeps buildPageKey and the async
		// render call from receiving a null name.
		return issue != null ? issue.getMetadataFileName() : "null";
	}
	
	
	/**
	 * Same page mapping as getPageImageUri, but a missing preview falls back to a thumbnail sized
	 * to the page's proportions by getThumbnailUri. Here the position is mapped through the
	 * highlighted pages without a negative-position check.
	 */
	@Override
	public Uri getPageThumbUri(int position) {
		
		Uri uri;
		int pageNumber;
		if (isActive()) {
			pageNumber = issue.getHighlightedPages().get(position);
		} else {
			pageNumber = position + 1;
		}
		File file = getPreviewFile(pageNumber);
		if (file.exists()) {
			uri = Uri.fromFile(file);
		} else {
			uri = getThumbnailUri(pageNumber);
		}
		return uri;
	}

	/**
	 * Returns Uri.EMPTY when no issue is open, and null from requestThumbnail while a render is
	 * pending. The computed size is passed with dimensions[1], the height, in the width argument
	 * and dimensions[0] in the height argument.
	 */
	private Uri getThumbnailUri(int pageNumber) {
		Uri uri = Uri.EMPTY;
		if (null != this.issue) {
			final PPPage page = this.issue.getPage(pageNumber);
			final int widthPix = 125;
			final int heightPix = 166;
			int []dimensions = computeThumbnailSize(widthPix, heightPix, page);
			uri = requestThumbnail(pageNumber, dimensions[1], dimensions[0]);
		}
		return uri;
	}

	/**
	 * @return thumbnail width and height, adjusted to the page proportions
	 */
	private int[] computeThumbnailSize(int widthPix, int heightPix, PPPage page) {
		int [] dimensions = new int[2];
		if (null != page) {
			Rect bounds = page.getBounds();
			
			final int bitmapWidth = bounds.width();
			final int bitmapHeight = bounds.height();
			
			if (bitmapWidth > bitmapHeight) {
				widthPix = (int) ((heightPix / (float) bitmapHeight) * (float) bitmapWidth);
			} else {
				heightPix = (int) (((widthPix / (float) bitmapWidth) * bitmapHeight));
			}

			dimensions[0] = widthPix;
			dimensions[1] = heightPix;
		}
		return dimensions;
	}

	@Override
	public int getPageWidth(int position) {
		return position;
	}

	@Override
	public int getIssueCount() {
		return issue != null ? issue.getPageCount() : 0;
	}

	@Override
	public Object getPageData(int position) {
		// Adapter positions are zero-based and issue pages one-based.
		return this.issue.getPage(position + 1);
	}

	@Override
	public Uri getPageLinkUri(int position) {
		return getPageImageUri(position);
	}

	@Override
	public String getPageHtml(int position) {
		return getPageTitle(position);
	}

	@Override
	public String getPageText(int position) {
		return getPageLabel(position);
	}

	@Override
	public String getIssueName() {
		return issue != null ? issue.getIssueId() : null;
	}

	@Override
	public boolean isActive() {
		// Loaded here means the issue object reports isLoaded; several mappings switch to the
		// highlighted-pages list when this is true.
		return this.issue != null && this.issue.isLoaded();
	}

	@Override
	public String getLanguage() {
		return issue != null ? issue.getDownloadUrl() : null;
	}

	@Override
	public Uri getCoverUri() {
		return issue != null ? issue.getGalleryUri() : null;
	}

	@Override
	public Uri getArchiveUri() {
		return issue != null ? issue.getCdnUri() : null;
	}
	
	/**
	 * Both resets drop the issue and cancel downloads for this activity on the document handle, so
	 * handle must already exist.
	 */
	@Override
	protected void clearIssueState() {
		issue = null;
		issueController.resetDownloads(this, null);
	}
	
	@Override
	protected void resetReader() {
		issue = null;
		issueController.resetDownloads(this, null);
	}
	
	@Override
	protected boolean isSameIssue(String publicationId, String issueId,
			boolean preview) {
		// Matches when the ids match and the preview flag differs from the issue's loaded flag.
		return isSameIssue(publicationId, issueId) && preview != issue.isLoaded();
	}
	
	@Override
	public void openIssue(String publicationId, String issueId, int pageNumber,
			String category, boolean purchased, int[] tags) {
		// Opening from the base class always passes true for the last flag of loadIssue.
		loadIssue(publicationId, issueId, Integer.valueOf(pageNumber), category, purchased, true, tags);
	}

	@Override
	public ReaderSession getViewerDelegate() {
		return this.readerController;
	}

	@Override
	public IssueContent getReaderState() {
		return this;
	}
	
	/**
	 * Created lazily and reused; onConfigurationChanged and onPanelOpened replace it with a fresh
	 * adapter for the current display.
	 */
	@Override
	public BaseAdapter createPageAdapter() {
		if (pagerAdapter == null) {
			pagerAdapter = createAdapter(RalsaviaUtilities.getDisplayType(this));
		}
		return pagerAdapter;
	};
	
	@Override
	public int getCurrentPage() {
		// Returns -1 before the reader view exists, so getCurrentPosition then gives -2.
		return this.readerContext != null ? this.readerContext.getPageNumber() : -1;
	}

	private Configuration pendingConfiguration;

	/**
	 * Views and the toolbar controller are set up before the issue is loaded, because loadIssue
	 * reaches openIssue, which uses readerController and readerContext at once. Saved state takes
	 * precedence over the launch intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		currentInstance = this;

		accountHandler = PlugPdfEngine.create(this);
		GestureRegistry.register(this);
		
		// The fixed top-bar mode uses the plain layout; every other mode uses the overlay layout.
		TopBarMode topBarMode = createToolbarStyle("pdf");
		if (topBarMode == TopBarMode.TOPFIXED) {
			setContentView(R.layout.reader_activity);
		} else {
			setContentView(R.layout.reader_activity_overlay);
		}

		readerContext = (PPReaderView) findViewById(R.id.reader_view);
		readerController = new ReaderToolbarController(ReaderSession.ReaderType.TYPE_PDF, topBarMode, this, this, this, readerModel);
		
		navigationButtonView = findViewById(R.id.issue_navigation_button);
		menuButtonsView = findViewById(R.id.issue_menu_buttons);
		nextButton = (ImageView)findViewById(R.id.ui_page_flip_button_next);
		previousButton = (ImageView)findViewById(R.id.ui_page_flip_button_prev);
		textExtractionButton = (ImageView)findViewById(R.id.text_extraction);
		menuButton = (ImageView)findViewById(R.id.ui_page_flip_button);

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			readIntent(getIntent());
		}
	}
	
	/**
	 * Builds the visible page label: on the first position or in portrait a single one-based
	 * number ("1"); in landscape while the view is scrolling, the page under the screen centre;
	 * otherwise a spread, so position 3 gives "4-5".
	 */
	@Override
	protected String getShownPages() {
		final int position = getCurrentPosition();
		String result;
		if (position == 0 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			result = String.valueOf(position + 1);
		} else {
			if (readerContext.isScrolling()) {
				final PointF screenCenter = getScreenCenter();
				result = String.valueOf(readerContext.getPageAtPoint(screenCenter));
			} else {
				result = (position + 1) + "-" + (position + 2) ;
			}
		}
		return result;
	}

	/**
	 * Centre of the full display in pixels, e.g. (540, 960) on a 1080x1920 display.
	 */
	public PointF getScreenCenter() {
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
		final PointF screenCenter = new PointF(metrics.widthPixels / 2, metrics.heightPixels / 2);
		return screenCenter;
	}

	/**
	 * A missing page extra defaults to 0. The purchase reason is kept in a field and is returned
	 * later by getPublicationTitle.
	 */
	private void readIntent(Intent intent) {
		String publicationId = intent.getStringExtra("READER_INTENT_PUBLICATION_ID");
		String issueId = intent.getStringExtra("READER_INTENT_ISSUE_ID");
		int[] tags = intent.getIntArrayExtra("READER_INTENT_TAGS");
		int pageNumber = intent.getIntExtra("READER_INTENT_PAGE_NUMBER", 0);
		purchaseReason = intent.getStringExtra("READER_INTENT_PURCHASE_REASON");
		boolean preview = intent.getBooleanExtra("READER_INTENT_ISSUE_PREVIEW", false);
		loadIssue(publicationId, issueId, Integer.valueOf(pageNumber), purchaseReason, preview, false, tags);
	}

	private void restoreState(Bundle savedInstanceState) {
		String publicationId = savedInstanceState.getString("publicationId");
		String issueId = savedInstanceState.getString("isseuId");
		int pageNumber = savedInstanceState.getInt("pageNumber");
		String category = savedInstanceState.getString("purchaseReason");
		boolean preview = savedInstanceState.getBoolean("issuePreview");
		int[] tags = savedInstanceState.getIntArray("tags");
		loadIssue(publicationId, issueId, Integer.valueOf(pageNumber), category, preview, false, tags);
	}
	
	private boolean	ignoreResume = false;
	
	/**
	 * With neither id given, the last issue is read back from infoReader.json; a JSON error leaves
	 * the values read so far in place. With ids given, the ids, page and tags are written to that
	 * file on a background task, tags serialised as a JSON array: {4, 7} becomes "[4,7]" and null
	 * or empty tags become "[]". ignoreResume is set afterwards so the next onResume skips its
	 * zoomOut.
	 */
	private void loadIssue(String publicationId, String issueId, Integer pageNumber, String category,
			boolean purchased, boolean preview, int[] tags) {
		if (PPApplication.getInstance().isLoggedIn()) {
			setupAdvertising();
		}
		
		Logger.verbose("- @" + Integer.toHexString(hashCode()) + ", " + publicationId + "/" + issueId + "/" + pageNumber);
		
		if (publicationId == null && issueId == null) {
			// no issue given: read the last saved one
			File fileInfo = new FileHelper((Context) PPApplication.getInstance()).getDirectory("Reader", "infoReader.json");
			String infoReader = RalsaviaUtilities.readFileUtf8(fileInfo.getAbsolutePath());
			JSONObject jobject;
			try {
				jobject = new JSONObject(infoReader);
				publicationId =  jobject.getString("READER_INTENT_PUBLICATION_ID");
				issueId = jobject.getString("READER_INTENT_ISSUE_ID");
				pageNumber = jobject.getInt("READER_INTENT_PAGE_NUMBER");
	
				JSONArray jTagsArray = jobject.getJSONArray("READER_INTENT_TAGS");
				// Tags are replaced only when the saved array has entries; an empty saved array
				// keeps the tags passed in.
				if(null != jTagsArray && jTagsArray != JSONObject.NULL && jTagsArray.length() > 0) {
					int lenght = jTagsArray.length();
					tags = new int[lenght];
					for(int i=0; i < lenght; i++) {
						tags[i]= jTagsArray.getInt(i);
					}
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			
		} else {
			// save the issue so that it can be reopened later
			StringBuilder array = new StringBuilder();
			array.append("[");
			if (tags != null && tags.length > 0) {
				int length = tags.length;
				for(int i = 0; i < length; i++) {
					array.append(tags[i]);
					if (i + 1 < length) {
						array.append(",");
					}
				}
			}
			array.append("]");
			String [] array2 = new String [] { publicationId, issueId, pageNumber.toString(), array.toString()};
			new SaveInfoTask().execute(array2);
		}
		
		openIssue(publicationId, issueId, pageNumber, category, purchased, preview, tags);
		ignoreResume = true;
	}
	
	/**
	 * Reads banner settings from the query string of the configured banner URL. width, height and
	 * refresh are parsed first; a missing one makes parseInt throw, and values parsed before the
	 * failure are kept, so with only refresh missing the banner still shows with a refresh of 0.
	 * interval defaults to 0, padding to 5, vertical background padding to 0, and a background
	 * colour value gets a "#" prefix.
	 */
	private void setupAdvertising() {
		PPConfiguration conf = PPConfiguration.getInstance();
		debug.assertion.Assertions.assertNotNull(conf);
		final String adUrl = conf.getConfiguration("advertising-banner-url");
		if (adUrl != null) {
			String backgroundColor = "";
			int backgroundVerticalPadding=0;
			int width, height, refreshInterval, bannerBottomPadding, onAppearInterval;
			width=height=0;
			refreshInterval=bannerBottomPadding=onAppearInterval=0;
			try {
				width = Integer.parseInt(RalsaviaUtilities.getQueryParameter(adUrl, "width"));
				height = Integer.parseInt(RalsaviaUtilities.getQueryParameter(adUrl, "height"));
				refreshInterval = Integer.parseInt(RalsaviaUtilities.getQueryParameter(adUrl, "refresh"));
				onAppearInterval = RalsaviaUtilities.getQueryParameter(adUrl, "interval") == null ? 0 : Integer.parseInt(RalsaviaUtilities.getQueryParameter(adUrl, "interval"));
				bannerBottomPadding = RalsaviaUtilities.getQueryParameter(adUrl, "padding") == null ? 5 : Integer.parseInt(RalsaviaUtilities.getQueryParameter(adUrl, "padding"));
				backgroundColor = RalsaviaUtilities.getQueryParameter(adUrl, "backgroundcolor") == null ? "" : String.format("#%s", RalsaviaUtilities.getQueryParameter(adUrl, "backgroundcolor")); 
				backgroundVerticalPadding = RalsaviaUtilities.getQueryParameter(adUrl, "backgroundverticalpadding") == null ? 0 : Integer.parseInt(RalsaviaUtilities.getQueryParameter(adUrl, "backgroundverticalpadding"));
			} catch (Exception e) {
				Log.e("Ralsavia", "PPPdfReaderActivity.setupAdvertising() - error in banner url params: ", e);
				backgroundVerticalPadding=0;
			}
			
			// A banner appears only with a positive width and height; its loader is chosen by the
			// URL scheme. The reader view reserves padding on both sides plus the banner height,
			// e.g. padding 5 and height 50 reserve 60 pixels.
			if (width > 0 && height > 0) {
				final String scheme = Uri.parse(adUrl).getScheme();
				RelativeLayout parent = (RelativeLayout) findViewById(R.id.reader_root);
				this.advertisingBanner = annotationsCache.forScheme(scheme);
				advertisingBanner.showBannerWithParams(this, parent, adUrl, width, height, bannerBottomPadding, 5, refreshInterval, onAppearInterval, backgroundColor, backgroundVerticalPadding);
				int bottomBorderHeight = bannerBottomPadding * 2 + height;
				readerContext.setBottomBannerHeight(bottomBorderHeight);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (null != readerContext) {
			readerContext.zoomIn();
		}
	}
	
	
	/**
	 * Stops listening for download progress and drops queued page requests before the bitmaps are
	 * recycled, so pending renders are not delivered to this stopped activity.
	 */
	@Override
	protected void onStop() {
		this.advertisingBanner.onCreate(this);

		PPApplication.scheduleBackgroundPause(this);

		issueController.removeListener(this);
		PdfPageCache.getInstance().clearRequests();
		if (issue != null) {
			final String publicationId = issue.getPublicationId();
			final String issueId = issue.getIssueId();
			final int pg = readerContext != null ? readerContext.getPageNumber() : -1;
			Log.v("Ralsavia", "PPPdfReaderActivity.onPause - @" + Integer.toHexString(hashCode()) + ", " + publicationId + "/" + issueId + "/" + pg);
		}
		
		readerContext.zoomIn();
		PdfPageCache.getInstance().recycleBitmaps();
		super.onStop();
	}
	
	
	/**
	 * ignoreResume skips the zoomOut once, right after loadIssue ran during creation or restore,
	 * and is then cleared. If the download has not finished and the issue is not cached, this
	 * activity listens for progress again; if it is cached, the issue is shown, the download
	 * stopped and progress reported as 100 percent, which sets issueLoaded.
	 */
	@Override
	protected void onResume() {
		this.advertisingBanner.onDestroy(this);

		PPApplication.activityResumed((FragmentActivity) this);
		
		currentInstance = this;
		
		if (!ignoreResume && readerContext != null) {
			readerContext.zoomOut();
		}
		ignoreResume = false;
		
		Logger.verbose("- @" + Integer.toHexString(hashCode()) + ", " + getCurrentTitle() + "/" + getIssueName() + "/" + getCurrentPage());
		
		IssueArchive issueArchive = PPApplication.getInstance().getIssueModel();
		boolean issueCached = issue != null && issueArchive.isIssueDownloaded(issue.getPublicationId(), issue.getIssueId(), Boolean.valueOf(issue.isLoaded()));
		
		if (!issueLoaded && !issueCached) {
			issueController.addListener((PageScrollListener) this);
		} else if (issue != null && issueCached) {
			showIssue(issue, "pdf");
			stopIssueDownload();
			onScrolled(100, 0.0f, 0.0f);
		}

		// Immersive mode is entered only while the action bar is hidden.
		if (!readerController.isActionBarShowing()) {
			enterImmersiveMode();
		}

		if (readerContext != null) {
			readerContext.resetZoom();
		}
		
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open panel; the activity handles it only when no panel was open.
		if (!readerController.closeOpenPanels()) {
			super.onBackPressed();
		}
	}
	
	
	/**
	 * currentInstance is cleared only if it still points here, since a newer reader may already
	 * have replaced it.
	 */
	@Override
	protected void onDestroy() {
		PdfPageCache.getInstance().recycleBitmaps();
		PdfPageCache.getInstance().onIssueChanged(issue);
		PPApplication.stopAudio();

		if (readerContext != null) {
			readerContext.fitToWidth();
		}

		super.onDestroy();
		if (currentInstance == this) {
			currentInstance = null;
		}
	}
	
	/**
	 * Only the page position is written here. When the loaded issue is at its last position it is
	 * stepped back one: with 10 pages, position 9 is saved as 8.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		int position = getCurrentPosition();
		if (this.issue != null && issue.isLoaded() && position >= issue.getPageCount() - 1) {
			position -= 1;
		}
		outState.putInt("pageNumber", position);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back while the view is scrolling resets the zoom to 1.0 and is consumed instead of
		// leaving the reader.
		if (keyCode == KeyEvent.KEYCODE_BACK && readerContext != null && readerContext.isScrolling()) {
			readerContext.computeZoom(1.0f, true, 200);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		positionFlipButton(navigationButtonView, newConfig.orientation);	// reposition the flip buttons
		positionFlipButton(menuButtonsView, newConfig.orientation);			// reposition the menu button 
		if (readerContext != null) {
			int pageNumber = readerContext.getPageNumber();
			// With a page shown, the view is told to snap back to it after relayout, its zoom
			// reset, and a new adapter is built for the new display.
			if (pageNumber > 0) {
				readerContext.setSnapToPageOnLayoutChanged(pageNumber);
				readerContext.computeZoom(1.0f, false, 1);
				readerContext.requestLayout();
				pagerAdapter = createAdapter(RalsaviaUtilities.getDisplayType(this));
			}
		}
		// The controller can throw IllegalStateException when the configuration arrives while
		// fragments cannot be changed; the configuration is then kept and replayed in
		// onResumeFragments.
		try {
			readerController.onConfigurationChanged(newConfig);
		} catch (IllegalStateException e) {
			pendingConfiguration = newConfig;
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * A positive configured value is the percentage of display height where the buttons sit.
	 * Example: height 1920 and value 50 give buttonsBottom 960; with a 100 pixel next button and a
	 * 300 pixel container the bottom margin is 1920-(960+300-50) = 710. Otherwise 20dp is added to
	 * the current bottom margin in portrait and subtracted in landscape, so the result is relative
	 * to the margin the view already has.
	 */
	private void positionFlipButton(View flipButton, int orientation) {
		PPConfiguration conf = PPConfiguration.getInstance();
		int configurationInteger = conf.getConfigurationInteger("ui-reader-page-flip-buttons-position");
		if (configurationInteger > 0) {
			Display display = getWindowManager().getDefaultDisplay();
			int height;
			if (Build.VERSION.SDK_INT >= 13) {
				Point size = new Point();
				display.getSize(size);
				height = size.y;
			} else {
				@SuppressWarnings("deprecation")
				int h = display.getHeight();
				height = h;
			}
			int buttonsBottom = height * configurationInteger / 100;
			View button = findViewById(R.id.ui_page_flip_button_next);
			int buttonHeight = button.getHeight();
			int bottomMargin = height - (buttonsBottom + flipButton.getHeight() - buttonHeight / 2);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)flipButton.getLayoutParams();
			layoutParams.bottomMargin = bottomMargin;
			flipButton.setLayoutParams(layoutParams);
		} else {
			int bottomMargin = PPApplication.dpToPx(20);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				bottomMargin = - bottomMargin;
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)flipButton.getLayoutParams();
			layoutParams.bottomMargin = layoutParams.bottomMargin + bottomMargin;
			flipButton.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Phones get the phone adapter; any other display type gets the tablet adapter, which is given
	 * the display height in pixels.
	 */
	private BaseAdapter createAdapter(PPApplication.DisplayType displayType) {
		Display display = getWindowManager().getDefaultDisplay();
		int screenHeight;
		screenHeight = display.getHeight();
		BaseAdapter adapter;
		if (displayType == PPApplication.DisplayType.DISPLAY_PHONE) {
			adapter = new PhonePageAdapter(this, this);
		} else {
			adapter = new TabletPageAdapter(this, this, screenHeight);
		}
		return adapter;
	}
	
	/**
	 * Positions from the panels are zero-based; the reader scrolls without animation to the
	 * matching one-based page and then closes the panels.
	 */
	@Override
	public void onPositionChanged(int position, boolean animate) {
		goToPage(position + 1, false);
		readerController.closePanels(animate);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (this.pendingConfiguration != null) {
			readerController.onConfigurationChanged(pendingConfiguration);
			pendingConfiguration = null;
		}
	}

	@Override
	public int getCurrentPosition() {
		return getCurrentPage() - 1;
	}

	@Override
	public void setTouchListener(TocFragment listener) {
		//no op
	}

	@Override
	public void onPanelOpened() {
		if (null != this.issue) {
			readerController.refreshThumbnails();
			pagerAdapter = createAdapter(RalsaviaUtilities.getDisplayType(this));
		}
	}

	/**
	 * Tracks reading progress for the open issue, cancels this activity's downloads and finishes
	 * the activity; issue must be set.
	 */
	@Override
	public void onPanelClosed() {
		String userId = PPApplication.getInstance().getConnectionType();		
		final long timeShown = this.issue.getTimestamp() * 1024;			

		trackingHandler.trackIssueProgressDetail(this.issue, (int)(timeShown), userId);
		issueController.resetDownloads(this, null);
		
		finish();
	}

	/**
	 * A tap is simulated only while the action bar is hidden.
	 */
	@Override
	public void clearPages() {
		if (!readerController.isActionBarShowing()) {
			readerController.onTap();
		}
	}

	/**
	 * Passes the percentage and the byte position converted to megabytes to the download panel,
	 * e.g. 5242880 becomes 5.0. At 100 percent the listener is removed and issueLoaded set, which
	 * onResume checks before registering again.
	 */
	@Override
	public void onScrolled(int percent, float dx, float pos) {
		readerController.updateDownloadProgress(percent, pos / (1024 * 1024));
		if (percent == 100) {
			issueController.removeListener(this);
			issueLoaded = true;
		}
	}

	@Override
	public void onFinish() {
		readerController.dismissDownloadPanel();
	}
	
	/**
	 * Previous is hidden on page 1, next on the last page, and text extraction shown only when the
	 * page has items; hidden buttons stay INVISIBLE so the layout keeps their space.
	 */
	private void updateButtons(int position) {
		boolean infoIsZooming = readerContext.isZooming() && !readerContext.isScrolling();
		boolean zooming = infoIsZooming;
		setButtonVisible(previousButton, position != 1);
		setButtonVisible(nextButton, position != getPageCount());
		setButtonVisible(textExtractionButton, hasTextForPage(position));
		
	}

	private boolean hasTextForPage(int pageNumber) {
		return !getIssue().getPageItems(pageNumber).isEmpty();
	}

	private void setButtonVisible(View button, boolean visibile) {
		button.setVisibility(visibile ? View.VISIBLE : View.INVISIBLE);
	}

	public void refreshReader() {
	}

	@Override
	public void setSwipeEnabled(boolean enabled) {
		// no op
	}

	@Override
	public void bindPage(PPAnnotation annotation, PageView pageView) {
		//no op
	}

	/**
	 * Records the selected page and updates the flip and text buttons for it.
	 */
	@Override
	public void onPageSelected(int position) {
		storePageId(position);
		updateButtons(position);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * When a bookmarks URL is configured it is opened instead of the panel; otherwise the
	 * controller gets the one-based current page before the bookmarks panel is toggled.
	 */
	@Override
	protected void openBookmarks() {
		if (!openExternalUrl("bookmarks-url")) {
			int currentPosition = getCurrentPosition();
			
			readerController.onBookmarksChanged(currentPosition + 1);
			readerController.toggleBookmarks();
		}
		
	}

	@Override
	protected void openSearch() {
		if (!openExternalUrl("search-url")) {
			readerController.toggleSearch();
		}
	}

	@Override
	protected void openEdit() {
		if (!openExternalUrl("edit-url")) {
			readerController.showEditPopup();
		}
	}

	@Override
	protected void openTableOfContents() {
		if (!openExternalUrl("toc-url")) {
			readerController.toggleTableOfContents();
		}
	}

	/**
	 * The thumbnails event is tracked whether the panel or an external URL was opened.
	 */
	@Override
	protected void openThumbnails() {
		if (!openExternalUrl("thumbnails-url")) {
			readerController.toggleThumbnails();
		}
		trackThumbnailsOpened();
	}

	/**
	 * A configured, non-empty URL for the key is opened and reported as handled; the open methods
	 * fall back to their in-app panel only when this returns false.
	 */
	private boolean openExternalUrl(String key) {
		final String url = PPConfiguration.getInstance().getConfiguration(key);
		boolean external = !TextUtils.isEmpty(url);
		if (external) {
			PPApplication.openUrl(this, url);
		}
		return external;
	}

	/**
	 * Expects four parameters in order: publication id, issue id, page number as decimal text and
	 * tags as JSON array text. They are written as the same keys loadIssue reads back from
	 * infoReader.json.
	 */
	static class SaveInfoTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			JSONObject infoReader = new JSONObject();
			try {
				FileHelper fileHelper = new FileHelper((Context) PPApplication.getInstance());
				infoReader.put("READER_INTENT_PUBLICATION_ID", params[0]);
				infoReader.put("READER_INTENT_ISSUE_ID", params[1]);
				// parseInt throws NumberFormatException for non-numeric text; only JSONException
				// is caught here.
				infoReader.put("READER_INTENT_PAGE_NUMBER", Integer.parseInt(params[2]));
				JSONArray jsonArray = new JSONArray(params[3]);
				infoReader.put("READER_INTENT_TAGS", jsonArray);
				fileHelper.writeString(infoReader.toString(), "Reader", "infoReader.json");
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return null;
		}

	}
	
	/**
	 * Fills the placeholders in the analytics label with the ids, spaces replaced by underscores:
	 * publication "My Mag" becomes "My_Mag". The issue must be open.
	 */
	private void trackThumbnailsOpened() {
		Resources resources = getResources();
		String thumbnailsOpenEventId = resources.getString(R.string.analytics_open_thumbnails_id);
		String thumbnailsOpenEventLabel = resources.getString(R.string.analytics_open_thumbnails);
		
		String issueId = this.issue.getIssueId();
		String publicationId =  this.issue.getPublicationId();
				
		thumbnailsOpenEventLabel = thumbnailsOpenEventLabel.replace("{publicationId}", publicationId.replace(" ", "_"));
		thumbnailsOpenEventLabel = thumbnailsOpenEventLabel.replace("{issueId}", issueId.replace(" ", "_"));
		
		this.trackingHandler.trackUserProperty(thumbnailsOpenEventId, thumbnailsOpenEventLabel);
	}

	public void requestPartUpdate() {
		updatePartOnEngine();
	}

	@Override
	public void reset() {
		accountHandler.closeDocument();
	}

	/**
	 * Finds the section holding the current zero-based position and makes sure the engine has that
	 * section's document; a missing section is only logged.
	 */
	public void updatePartOnEngine() {
		Logger.debug("PPPdfReaderActivity.updatePartOnEngine()");
		part = issue.getSectionForPage(getCurrentPosition());
		if (part == null) {
			Logger.warn("PPPdfReaderActivity.updatePartOnEngine() - current part null");
		} else {
			String title = part.getTitle();
			loadDocument(title);
		}
	}
	
	/**
	 * When the engine already holds a document for this title nothing is loaded; otherwise the
	 * section's stream is fetched asynchronously and delivered to accept.
	 */
	private void loadDocument(String title) {
		if (accountHandler.isDocumentSet(title)) {
			Logger.debug("PPPdfReaderActivity.updatePartOnEngine() - document ");
		} else {
			PdfPageCache.getInstance().loadPartStreamAsync(part.getTitle(), this);
		}
	}

	@Override
	public void accept(InputStream t, String originalFileName) {
		// Receives the stream requested by loadDocument and hands it to the engine synchronously.
		accountHandler.setPdfDocSync(t, originalFileName, true);
	}

	@Override
	public String getPublicationTitle() {
		return purchaseReason;
	}

	/**
	 * Nothing is requested without an issue or while the reader view is missing, in which case
	 * getCurrentPage returns -1.
	 */
	@Override
	protected void capturePageBitmap(ImageLoader.BitmapCallback callback) {
		PPIssue issue = getIssue();
		if (issue != null) {
			int currentPosition = getCurrentPage();
			if (currentPosition != -1) {
				String pageId = issue.getIssueId();
				String issueName = issue.getPublicationId();
				bookmarks.loadBitmap(pageId, issueName, currentPosition, callback);
			}
		}
	}

	@Override
	protected String getIssueTitle() {
		return "pdf";
	}
	
	/**
	 * Results for request code 1 can carry the last page viewed; the reader jumps there without
	 * animation, or stays on the current page when the extra is absent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1
				&& data != null) {
			int currentPage = getCurrentPage();
			currentPage = data.getIntExtra("last.article.viewed.page", currentPage);
			readerContext.scrollToPage(currentPage, false);
		}
	}
}
