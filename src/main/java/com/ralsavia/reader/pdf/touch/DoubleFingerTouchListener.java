/*
 * Classifies a two-finger move as a zoom, a vertical swipe or a curving rotate stroke and acts on
 * it while the reader view sends events here. Each two-pointer ACTION_MOVE reduces both fingers to
 * their midpoint. In UNKNOWN state trackSpread watches three samples and picks ZOOMING or SWIPING.
 * SWIPING feeds trackRotation, whose curvature sums can switch the state to ROTATING. ZOOMING
 * scales from the pinch start span and zoom kept on the reader view. When a lift leaves fewer than
 * two pointers, reset clears every tracker and calls restoreTouchListener, so the next gesture
 * starts again from UNKNOWN.
 */
package com.ralsavia.reader.pdf.touch;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.pdf.PPReaderView;
import com.ralsavia.reader.pdf.PageView;
import com.ralsavia.reader.view.touch.TouchListener;

/**
 * Two-finger touch listener that tells zooming, swiping and rotating gestures apart.
 */
public class DoubleFingerTouchListener implements TouchListener {
	private final float factor = 0.5f;
	private final PPReaderView readerView;

	private final int sampleLimit = 4;
	private final float undoThreshold = 40f;
	private final float minZoomSpan = 20;

	private GestureState state = GestureState.UNKNOWN;

	private enum GestureState {
		ZOOMING, SWIPING, ROTATING, UNKNOWN
	}

	private final PointF origin = new PointF();
	private PointF pointTwoBack = origin;
	private PointF previous = origin;
	private PointF current = origin;
	private float rotationPositive;
	private float rotationNegative;
	private int sampleCount;

	private final float rotationMargin = 10f;
	private PointF lastPoint;
	private int touchCount;
	private float accumulatedDelta = 0;

	private PointF[] lastPoints = new PointF[2];
	private PointF[] initialPoints = new PointF[2];

	private final int minDelta = 20;
	private long firstEventTime;
	private long lastEventTime;

	private float initialSpread;

	public DoubleFingerTouchListener(PPReaderView pdfReaderView) {
		this.readerView = pdfReaderView;
	}

	/**
	 * Handles two-finger movements; when fingers are lifted and fewer than two remain, the gesture state is reset.
	 */
	@Override
	public void onTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final int index = this.readerView.getPageNumber();
		if (index >= 0) {
			// The page number is used as a one-based child position, hence the minus one; this
			// view is only passed on to reset and rotatePage.
			final PageView pageView = (PageView) this.readerView.getChildAt(index - 1);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
				// Switch back to standard touch listener if only one finger:
				if (event.getPointerCount() < 2) {
					// On ACTION_POINTER_UP the pointer count still includes the finger being
					// lifted, so going from two fingers to one gives a count of 2 and the reset
					// waits for the final ACTION_UP.
					reset(pageView);
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				if (event.getPointerCount() == 2) {
					PointF mp = midpoint(event);

					switch (state) {
					case SWIPING:
						trackRotation(mp);
						triggerUndoRedo();
						float delta = 0f;
						// A lastY of -1 marks that there is no earlier sample, so the first swipe
						// step yields a delta of zero.
						if (lastY == -1) {
							lastY = mp.y;
						}
						delta = lastY - mp.y;
						lastY = mp.y;
						break;
					case ROTATING:
						trackRotation(mp);
						rotatePage(pageView);
						break;
					case ZOOMING:
						// A start span of zero means there is no pinch baseline, since the touch
						// listeners zero it on ACTION_POINTER_UP. Example: start span 200, start
						// zoom 1.5 and current span 300 give 300 / 200 * 1.5 = 2.25, and spans
						// under 20 count as 20.
						if (readerView.getOnTouchPinchingStartSpan() > 0) {
							accumulatedDelta = 0;
							// Set zoom factor proportional to the point span relative to the zoom base point span
							final float zoom = Math.max(minZoomSpan, readerView.getPinchSpan(event))
									/ readerView.getOnTouchPinchingStartSpan() * readerView.getOnTouchPinchingStartZoom();
							readerView.setZoomAt(zoom, mp);
						}
						break;
					case UNKNOWN:
						// The span passed is the signed vertical gap between the fingers (second y
						// minus first y), not their distance, so only a vertical spread change
						// counts as a pinch.
						trackSpread(mp, verticalDelta(new PointF(event.getX(0), event.getY(0)),
								new PointF(event.getX(1), event.getY(1))));
					}
					final PointF pa = new PointF(event.getX(0), event.getY(0));
					final PointF pb = new PointF(event.getX(1), event.getY(1));
					// The first two-finger move after a reset fixes the starting points and time;
					// reset swaps in fresh arrays so this check fires again for the next gesture.
					if (initialPoints[0] == null) {
						initialPoints[0] = pa;
						initialPoints[1] = pb;
						firstEventTime = event.getEventTime();
					}

					lastPoints[0] = pa;
					lastPoints[1] = pb;
					lastEventTime = event.getEventTime();
				}
			} else {
				Log.e("Ralsavia", "PPDoubleFingerTouchListener.onTouchEvent - action: " + action);
			}
		}
	}

	/**
	 * Returns every tracker to its starting value and hands touch handling back through
	 * restoreTouchListener; pageView is not read.
	 */
	public void reset(PageView pageView) {
		pointTwoBack = origin;
		previous = origin;
		current = origin;
		rotationPositive = 0;
		rotationNegative = 0;
		sampleCount = 0;

		lastPoint = null;
		touchCount = 0;
		accumulatedDelta = 0;
		this.readerView.restoreTouchListener();
		state = GestureState.UNKNOWN;
		lastY = -1;

		initialPoints = new PointF[2];
		lastPoints = new PointF[2];

	}

	/**
	 * Slides a three-midpoint window and, once it is filled, adds how sharply the path bends to
	 * one of two leaky sums that triggerUndoRedo reads.
	 */
	private void trackRotation(PointF mp) {
		pointTwoBack = previous;
		previous = current;
		current = mp;

		// The first four calls only count, so the sums change from the fifth midpoint on, when the
		// window holds real samples instead of the origin.
		if (sampleCount > 3) {
			// Determinant for calculating the size of the area of the triangle spanned by the points.
			// Corresponds with twice the area.
			float det = (pointTwoBack.x * previous.y - pointTwoBack.y * previous.x + pointTwoBack.y * current.x
					- pointTwoBack.x * current.y + previous.x * current.y - current.x * previous.y);
			// The vertical distance can be zero for a purely horizontal move; deltaDet is then
			// taken as zero.
			float distance = verticalDelta(pointTwoBack, previous) + verticalDelta(previous, current);
			// Negative determinant corresponds with clockwise position of the three points.
			float deltaDet = distance != 0f ? det / distance : 0f;

			// Each sum gains the signed bend, loses the margin of 10 and is clamped at zero, so
			// only a steady bend makes it grow. Example: a deltaDet of 25 on every step gives 15,
			// 30, 45 and passes the threshold of 40 on the third step; a deltaDet of 8 never grows
			// it.
			float positive = rotationPositive + deltaDet - rotationMargin;
			float negative = rotationNegative - deltaDet - rotationMargin;

			rotationPositive = positive > 0 ? positive : 0f;
			rotationNegative = negative > 0 ? negative : 0f;
		} else {
			sampleCount++;
		}
	}

	private float lastY = -1;

	private void triggerUndoRedo() {
		// This fires once per gesture, because ROTATING moves go through a branch that does not
		// call this method again until reset.
		if (rotationNegative > undoThreshold || rotationPositive > undoThreshold) {
			readerView.useZoomGestures();
			state = GestureState.ROTATING;

			String msg = "Undo / Redo";
			Toast.makeText(PPApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void rotatePage(PageView pageView) {
	}

	/**
	 * Pass a new mid point value as p for gesture tracking.
	 */
	private void trackSpread(PointF p, float span) {
		// The first call only records the midpoint and the starting spread; each later call adds
		// the absolute vertical move of the midpoint to accumulatedDelta.
		if (lastPoint != null) {
			float delta = verticalDelta(p, lastPoint);
			touchCount++;

			accumulatedDelta += Math.abs(delta);

			// The decision comes on the third counted call, after which the state leaves UNKNOWN.
			// Example: midpoints drift 2 px in total while the spread goes from 100 to 115, so 2 <
			// 4 and 115 > 110 pick ZOOMING; a 6 px drift picks SWIPING whatever the spread.
			if (touchCount == 3) {
				if (accumulatedDelta < sampleLimit && (span > initialSpread + 10f || span < initialSpread - 10f)) {
					readerView.useZoomGestures();
					state = GestureState.ZOOMING;
				} else {
					state = GestureState.SWIPING;
				}
			}
		}
		// touchCount is still zero only on the first call, so initialSpread keeps the first
		// sample's spread.
		if (touchCount == 0) {
			initialSpread = span;
		}
		lastPoint = p;
	}

	/**
	 * @return Change in y coordinate.
	 */
	private float verticalDelta(PointF old, PointF current) {
		if (old != null && current != null) {
			return current.y - old.y;
		} else {
			return 0f;
		}
	}

	private PointF midpoint(MotionEvent event) {
		// Reads pointers 0 and 1 only; the caller has already checked that exactly two are down.
		float x = (event.getX(0) + event.getX(1)) / 2.0f;
		float y = (event.getY(0) + event.getY(1)) / 2.0f;
		return new PointF(x, y);
	}
}
