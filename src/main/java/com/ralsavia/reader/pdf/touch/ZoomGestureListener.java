/*
 * Overrides only onFling. Taps, double taps and the reader view they act on all come from the
 * ReaderGestureListener constructor and methods.
 */
package com.ralsavia.reader.pdf.touch;

import android.view.MotionEvent;

import com.ralsavia.reader.pdf.PPReaderView;

/**
 * Gestures while the reader is zoomed: taps and double taps act as in ReaderGestureListener, but
 * flings are not consumed, so the active touch listener pans the zoomed page instead of turning
 * it.
 */
public class ZoomGestureListener extends ReaderGestureListener {

	public ZoomGestureListener(final PPReaderView readerView) {
		super(readerView);
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float vx, final float vy) {
		// Returns false for every fling, whatever its speed or direction.
		return false;
	}
}
