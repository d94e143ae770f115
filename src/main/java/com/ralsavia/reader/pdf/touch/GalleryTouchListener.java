/*
 * Pans the reader view with one finger and hands two-finger gestures over to double-finger mode.
 * ACTION_DOWN records the touch start. Each ACTION_MOVE sets the offset to the start offset plus
 * the finger's travel, locked to one axis once the direction is clear. A second finger saves this
 * listener, turns on double-finger mode and stores the pinch start span and zoom that zooming
 * later scales from. ACTION_UP settles the offset or refreshes the page, then resets the touch
 * origin to (0,0).
 */
package com.ralsavia.reader.pdf.touch;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.ralsavia.reader.pdf.PPReaderView;
import com.ralsavia.reader.view.touch.TouchListener;

/**
 * PPGallery touch listener class to deal with panning.
 */
public class GalleryTouchListener implements TouchListener {
	private final int minSpan = 20;
	private final PPReaderView readerView;

	public GalleryTouchListener(final PPReaderView pPGallery) {
		this.readerView = pPGallery;
	}

	@Override
	public void onTouchEvent(final MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			readerView.useDefaultGestures();
			readerView.startTouch(x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				// Saving first lets reset in the double-finger listener come back here through
				// restoreTouchListener.
				readerView.saveTouchListener();
				readerView.enableDoubleFingerMode();
				// The span is clamped to at least 20, so later zoom ratios never divide by a
				// near-zero span.
				readerView.setOnTouchPinchingStartSpan( Math.max(minSpan, readerView.getPinchSpan(event)) );
				readerView.setOnTouchPinchingStartZoom( readerView.getZoom() );
				readerView.setOnTouchPinchingStarted(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final PointF touchStart = readerView.getTouchStart();
			// (0,0) is the value ACTION_UP leaves behind, so it is read as no start recorded.
			if (touchStart.x == 0f && touchStart.y == 0f) {
				// unlikely, but worth retrying
				readerView.startTouch(x, y);
			}
			if (!readerView.isPinching()) {
				final float xDiff = x - touchStart.x;
				final float xDiffAbs = Math.abs(xDiff);
				final float yDiff = y - touchStart.y;
				final float yDiffAbs = Math.abs(yDiff);
				float newY = yDiff;
				float newX = xDiff;

				// && binds tighter than ||, so an existing horizontal lock wins; otherwise a move
				// counts as horizontal once x travel passes 30 and half the y travel. Example: dx
				// 40 and dy 60 give 40 > 30 and 40 > 30, so the drag locks horizontally and the y
				// change is dropped.
				if (readerView.isDragLockedHorizontally() || xDiffAbs > 30.0f && xDiffAbs > yDiffAbs * 0.5f) {
					// horizontal scrolling
					readerView.setOnTouchDragLockedHorizontally( true );
					readerView.setOnTouchDragLockedVertically( false );
					newY = 0.0f;
				} else if (readerView.isDragLockedVertically() || yDiffAbs > 30.0f && yDiffAbs > xDiffAbs * 0.5f) {
					// vertical scrolling
					readerView.setOnTouchDragLockedHorizontally( false );
					readerView.setOnTouchDragLockedVertically( true );
					newX = 0.0f;
				}

				final PointF startOffset = readerView.getStartOffset();
				final PointF offset = new PointF(newX + startOffset.x, newY + startOffset.y);
				readerView.setOffsetDirect(offset, true);
				readerView.invalidateVisiblePages();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// A zero start span turns off pinch zooming until a new second finger sets it again.
			readerView.setOnTouchPinchingStartSpan(0);
			readerView.setOnTouchPinchingStartZoom(0);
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
