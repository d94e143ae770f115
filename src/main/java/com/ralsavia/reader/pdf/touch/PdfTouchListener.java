/*
 * Pans and pinch-zooms the reader view from raw touch events without switching listeners.
 * ACTION_POINTER_DOWN with two fingers stores the pinch start span and zoom. Each later two-finger
 * ACTION_MOVE scales the zoom from those values around the pinch centre. When not pinching, a move
 * shifts the offset by the finger's travel with axis locking and reports the current page to the
 * activity again. ACTION_POINTER_UP clears the pinch baseline and records zoom analytics, and
 * ACTION_UP settles the offset or refreshes the page.
 */
package com.ralsavia.reader.pdf.touch;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.ralsavia.reader.pdf.PPPdfReaderActivity;
import com.ralsavia.reader.pdf.PPReaderView;
import com.ralsavia.reader.view.touch.TouchListener;

/**
 * PPGallery touch listener class to deal with panning in addition to zooming.
 */
public class PdfTouchListener implements TouchListener {
	private final int minSpan = 20;
	private final PPReaderView readerView;

	public PdfTouchListener(final PPReaderView pPGallery) {
		this.readerView = pPGallery;
	}

	@Override
	public void onTouchEvent(final MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			readerView.startTouch(x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				// Clamping to 20 keeps the zoom ratio on later moves from dividing by a near-zero
				// span.
				readerView.setOnTouchPinchingStartSpan( Math.max(minSpan, readerView.getPinchSpan(event)) );
				readerView.setOnTouchPinchingStartZoom( readerView.getZoom() );
				readerView.setOnTouchPinchingStarted(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final PointF touchStart = readerView.getTouchStart();
			if (touchStart.x == 0f && touchStart.y == 0f) {
				// unlikely, but worth retrying
				readerView.startTouch(x, y);
			}
			// Example: start span 200, start zoom 1 and fingers now 400 apart give 400 / 200 * 1 =
			// 2, and a span below 20 counts as 20. Once POINTER_UP has zeroed the start span, a
			// two-finger move skips this branch.
			if ( event.getPointerCount() == 2 && readerView.getOnTouchPinchingStartSpan() > 0 ) {
				// Set zoom factor proportional to the point span relative to the zoom base point span
				final PointF zoomAt = readerView.getPinchCenter( event );
				final float zoom = Math.max(minSpan, readerView.getPinchSpan(event)) / readerView.getOnTouchPinchingStartSpan() * readerView.getOnTouchPinchingStartZoom();
				readerView.setZoomAt( zoom, zoomAt );
			} else if (!readerView.isPinching()) {
				final float xDiff = x - touchStart.x;
				final float xDiffAbs = Math.abs(xDiff);
				final float yDiff = y - touchStart.y;
				final float yDiffAbs = Math.abs(yDiff);
				float newY = yDiff;
				float newX = xDiff;
				final boolean draggedVertically = readerView.isDragLockedVertically();
				final boolean draggedHorizontally = readerView.isDragLockedHorizontally();

				// Unlike the gallery listener, a fresh horizontal lock is refused while the drag
				// is locked vertically, and the same holds the other way round, so a locked drag
				// keeps its axis.
				if (draggedHorizontally || xDiffAbs > 30.0f && xDiffAbs > yDiffAbs * 0.5f && !draggedVertically) {
					// horizontal scrolling
					readerView.setOnTouchDragLockedHorizontally( true );
					readerView.setOnTouchDragLockedVertically( false );
					newY = 0.0f;
				} else if (draggedVertically || yDiffAbs > 30.0f && yDiffAbs > xDiffAbs * 0.5f && !draggedHorizontally) {
					// vertical scrolling
					readerView.setOnTouchDragLockedHorizontally( false );
					readerView.setOnTouchDragLockedVertically( true );
					newX = 0.0f;
				}

				final PointF startOffset = readerView.getStartOffset();
				final PointF offset = new PointF(newX + startOffset.x, newY + startOffset.y);

				// The view's context must be a PPPdfReaderActivity or the cast throws; the current
				// page is reported on every panning move.
				final PPPdfReaderActivity activity = (PPPdfReaderActivity)readerView.getContext();
				activity.onPageSelected(activity.getCurrentPage());

				readerView.setOffsetDirect(offset, true);
				readerView.invalidateVisiblePages();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			readerView.setOnTouchPinchingStartSpan(0);
			readerView.setOnTouchPinchingStartZoom(0);
			readerView.trackZoomAnalytics();
			break;
		case MotionEvent.ACTION_UP:
			readerView.loadNearbyPages(false);
			if (readerView.isScrolling() || readerView.isPinching()) {
				readerView.setOffset(readerView.getOffset(), false, true, 200);
			} else {
				readerView.refreshCurrentPage(true);
			}
			// reset touch origin
			readerView.startTouch(0.0f, 0.0f);
			break;
		default:
			Log.e("Ralsavia", "PPGallery.onTouchEvent - action: " + action);
			break;
		}
	}
	
}
