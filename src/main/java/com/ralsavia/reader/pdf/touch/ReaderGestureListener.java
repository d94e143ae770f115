/*
 * Turns detected taps, double taps and flings into reader actions. A confirmed single tap stores
 * the page under the finger in ApplicationState, then either opens the tapped annotation's URL or
 * notifies the host. A double tap zooms out, zooms to an annotation or zooms to the maximum. A
 * fling moves one or two pages and may show interstitials. The URL handler and event tracker are
 * not set by the constructor but through GestureListenerBinder, and openAnnotation reads both.
 */
package com.ralsavia.reader.pdf.touch;

import android.graphics.PointF;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.ReaderActivity;
import com.ralsavia.reader.ReaderView;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.issue.PPAnnotation;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.pdf.PPReaderView;
import com.ralsavia.reader.pdf.PageView;
import com.ralsavia.reader.pdf.GestureRegistry;
import com.ralsavia.reader.pdf.annotations.AnnotationUrlHandler;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;

public class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final PPReaderView readerView;

	/**
	 * These fields are package-private so GestureListenerBinder can set them; analytics must be
	 * set before a video or gallery annotation opens, because it is dereferenced there without a
	 * null check.
	 */
	UrlOpenHandler delegate;
	EventTracker analytics;
	
	public ReaderGestureListener(final PPReaderView readerView) {
		this.readerView = readerView;
		GestureRegistry.register(this);
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		final ReaderActivity activityContext = (ReaderActivity) readerView.getContext();
        final ReaderSession viewerDelegate = activityContext.getViewerDelegate();
		// The session may be absent; when it is present, any touch stops its hide timer.
		if (viewerDelegate != null) {
			viewerDelegate.cancelHideTimer();
		}
		return super.onDown(e);
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent event) {
		// Returning true consumes the tap, and the action waits for onSingleTapConfirmed, which
		// GestureDetector calls only when no second tap follows, so a double tap never also opens
		// an annotation.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent event) {
		final PointF point = new PointF(event.getX(), event.getY());
		Log.v("Ralsavia", "PPReaderView.handleSingleTap - tap: " + point);

		final PageView pageViewAtPoint = readerView.findPageViewAt(readerView, point);
		final int pageNumberInHost = readerView.getPageNumberOfView(pageViewAtPoint);
		// store the page number in the applicationState object
		final ApplicationState applicationState = ApplicationState.getInstance();
		// The page is stored before the annotation check, so even a tap on empty space updates the
		// active page.
		applicationState.putSafely("androidCurrentActivePage", pageNumberInHost);
		final com.ralsavia.reader.model.issue.PPAnnotation annotation = readerView.getAnnotationInView(point, pageViewAtPoint);
		// Annotations without a URL are treated like a tap on empty space.
		if (annotation != null && !TextUtils.isEmpty(annotation.getUrl())) {
			openAnnotation(annotation);
		} else {
			readerView.notifyHostUpdated();
		}
		return true;
	}

	/**
	 * Opens the tapped annotation.
	 * 
	 * - article index - video - audio - nitf article - gallery - other web pages
	 * 
	 * @param annotation
	 *            touched annotation.
	 */
	private void openAnnotation(final PPAnnotation annotation) {
		// A preview issue (loaded, as the archive calls it) opens nothing: its details show instead.
		final PPIssue issue = readerView.getIssue();
		if (issue.isLoaded()) {
			((ReaderView) readerView.getContext()).showLoading();
		} else {
			Log.v("Ralsavia", "PPGallery.handleSingleTap - touched " + annotation.toString());

			String url = annotation.getUrl();
			String mediaType = annotation.getMediaType();
			
			// Audio annotations get a PPAUDIO: prefix on the URL that the handlers and tracking
			// below receive.
			if (mediaType != null && mediaType.contains("audio")) {
				url = "PPAUDIO:" + url;
			}
			
			// split query or fragment from url
			String query = null;
			Uri uri = Uri.parse(url);
			query = uri.getQuery();
			String strippedUrl;
			// The query takes priority; with no query the fragment stands in for it and is
			// stripped instead. Example: for page.html#intro, Uri reports no query and the
			// fragment intro, so query becomes intro.
			if (TextUtils.isEmpty(query)) {
				query = uri.getFragment();
				strippedUrl = RalsaviaUtilities.stripFragment(url);
			} else {
				strippedUrl = RalsaviaUtilities.stripQuery(url);
			}				
			AnnotationUrlHandler handler = new AnnotationUrlHandler(analytics);
			
			// Archive URLs go to the article index with the stripped URL and the query; every
			// other URL is passed in full with the annotation and the issue.
			if (RalsaviaUtilities.isArchiveFile(strippedUrl)) {
				handler.openArticleIndex(readerView.getContext(), strippedUrl, query);

			} else {
				handler.handleAnnotationClick((FragmentActivity) readerView.getContext(), delegate, annotation, url, issue);
			}
			
			// Multimedia types are tracked with the full URL, prefix included.
			if (mediaType != null && (mediaType.contains("video")
					|| mediaType.contains("gallery") || mediaType.contains("onlinevideo"))) {
					analytics.trackScreen("multimedia",url);
			}

			if (RalsaviaUtilities.isNitfUrl(url)) {
				readerView.trackArticleOpen(url);
			}
		}
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent event) {
		return true;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent event) {
		final PointF point = new PointF(event.getX(), event.getY());
		// test - if already zoomed, zoom out
		if (readerView.getZoom() > 1.f) {
			Log.v("Ralsavia", "PPReaderView.handleDoubleTap - " + point.x + "," + point.y + " - zooming out");
			readerView.zoomAt(1.f, point, true, 200);
		}
		// else find annotation
		else {
			final PageView pageView = readerView.findPageViewAt(readerView, point);
			final com.ralsavia.reader.model.issue.PPAnnotation annotation = readerView.getAnnotationAt(point);

			// An annotation counts only when a page view also lies under the tap; otherwise the
			// tap point is zoomed to the maximum with a 500 duration argument.
			if (pageView != null && annotation != null) {
				Log.v("Ralsavia", "PPReaderView.handleDoubleTap - zooming to: " + annotation);
				((ReaderView) readerView.getContext()).bindPage(annotation, pageView);
			}

			// else zoom to max
			else {
				Log.v("Ralsavia", "PPReaderView.handleDoubleTap - " + point.x + "," + point.y + " - zooming to: "
						+ readerView.getMaxZoom());
				readerView.zoomAt(readerView.getMaxZoom(), point, true, 500);
			}
		}
		return true;
	}

	/**
	 * Handles page fling
	 */
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float vx, final float vy) {
		boolean skip = false;
		// if vertical scrolling or pinching, cannot fling
		if (readerView.isScrolling() || readerView.isPinching()) {
			Log.v("Ralsavia", "PPReadingView.onFling - vx: " + vx + ", vy: " + vy + " - scale: " + readerView.getZoom()
					+ ", no fling while pinching or zooming");
			skip = true;
		}
		// proceed
		else {

			final int pageBefore = readerView.getPageNumber();
			if(pageBefore >= 0) {
				int pageAfter = pageBefore;
				// A page turn needs a horizontal speed over 300 and horizontal travel under two
				// thirds of the view width. Example: on a 1080 px wide view the travel must stay
				// under 720 px.
				if (Math.abs(vx) > 300 && Math.abs(e2.getX() - e1.getX()) < readerView.getWidth() / 1.5) {
					// One page per fling unless isZooming reports true, in which case it is two,
					// except from page 2. Example: at page 5 while zooming, vx -800 lands on page
					// 7 and vx 800 lands on page 3.
					int gap = (!readerView.isZooming() || pageBefore == 2 ? 1 : 2);
					pageAfter += (vx > 0.f ? -gap : gap);
				}
				Log.v("Ralsavia", "PPReadingView.onFling - vx: " + vx + ", vy: " + vy + ", page before: " + pageBefore
						+ ", after: " + pageAfter);

				// This runs even when the page did not change, scrolling back to the current page.
				readerView.scrollToPage(pageAfter, true);
				
				PPInterstitialAdActivity.maybeShowInterstitial(readerView.getContext(), false);
				// pdf fullpage advertising
				boolean scrollingDown = (pageBefore < pageAfter);
				// The key defaults to true when the configuration does not set it.
				if (PPConfiguration.getInstance().getConfigurationBooleanWithDefault("advertising-interstitial-fullpage-enable-pdf", "true")) {
					readerView.showHostInterstitial(scrollingDown);
				}
			}
		}

		return !skip;
	}
}
