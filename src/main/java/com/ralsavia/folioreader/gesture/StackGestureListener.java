package com.ralsavia.folioreader.gesture;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;

import com.ralsavia.folioreader.AssetData;
import com.ralsavia.folioreader.ContentStackData;
import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.content.ContentResource;
import com.ralsavia.folioreader.pager.FolioPagerAdapter;
import com.ralsavia.folioreader.view.ContentStackView;
import com.ralsavia.folioreader.view.StackHorScrollView;
import com.ralsavia.folioreader.view.StackVertScrollView;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.logging.Logger;

import java.util.List;

/**
 * Turns touch, fling, pinch and double-tap events into scroll and zoom calls on the current stack
 * view. The state field lets one gesture block conflicting ones until the next onDown resets it.
 */
public class StackGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {

	public StackGestureListener(AppConfiguration config, ReaderSession reader, FolioPagerAdapter stackViews) {
		this.config = config;
		this.reader = reader;
		this.stackViews = stackViews;
	}


	@Override
	public boolean onDown(MotionEvent e) {
		Logger.debug("folio.touch - onDown()");
		// Every new touch starts from NONE, so isGestureAllowed accepts whichever gesture comes
		// first.
		state = GestureType.NONE;
		return true;
	}

	
	/**
	 * Called on finger up. It returns true only when a gesture state was active and the reader
	 * session is open.
	 */
	public boolean handleUp() {
		Logger.debug("folio.touch - onUp()");
		if(isReady()) {
			
			switch (state) {
			case GestureType.VERT_SCROLL: 
				getVertScroll().snapToCurrPage();
				break;
			case GestureType.SCROLLING:
				getVertScroll().settle();
				getHorScroll().onScrollSettled();
				break;
			case GestureType.FLING:
			case GestureType.ZOOM:
				break;
			default:
				return false;
			}

			return true;
		}
		else {
			return false;
		}
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Logger.debug("folio.touch - onScroll(" + e2.getAction() + ")");
		
		if(!isReady() || !isGestureAllowed(GestureType.SCROLLING)) {
			return false;
		}
		
		state = GestureType.SCROLLING;
		// This is the per-call finger delta, not the total offset from the down event. The scroll
		// is applied relative to the current position.
		int dx = (int) -distanceX;
		int dy = (int) -distanceY;
		
		return scrollBy(dx, dy);
	}


	private boolean scrollBy(int dx, int dy) {
		if(null != getStackView()) {
			Point currentScroll = currentScroll();
			int destX = currentScroll.x-dx;
			int destY = currentScroll.y-dy;
			return scrollTo(new Point(destX, destY));
		}
		else {
			return false;
		}
	}
	
	
	private Point currentScroll() {
		int x = getHorScroll().getScrollX();
		int y = getVertScroll().getScrollY();
		return new Point(x, y);
	}
	

	private boolean scrollTo(Point p) {

		if(null != getStackView()) {
			Point clampedPos = clampScroll(p);
			
			getVertScroll().scrollToY(clampedPos.y);
			getHorScroll().scrollToPosition(clampedPos.x);
			
			// Returns false when the clamped target is the origin, including the case where both
			// axes clamp to 0.
			return (clampedPos.x > 0 || clampedPos.y > 0);
		}
		else {
			return false;
		}
	}
	
	
	private Point clampScroll(Point p) {
		int x = clamp(p.x, true);
		int y = clamp(p.y, false);
		
		return new Point(x, y);
	}


	/**
	 * Clamps to the range 0 to getMaxScroll. For example, with a max of 800, -20 becomes 0 and 950
	 * becomes 800.
	 */
	private int clamp(int v, boolean horizontal) {
		int max = getStackView().remainingScroll(horizontal);
		
		if(v > max) {
			return max;
		}
		else if(v < 0) {
			return 0;
		}
		else {
			return v;
		}
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Logger.debug("folio.touch - onFling()");
		
		if(!isReady() || !isGestureAllowed(GestureType.FLING)) {
			return false;
		}
		
		state = GestureType.FLING;
		PointF v = flingVelocity(e1, e2, velocityX, velocityY);
		
		return fling((int) v.x, (int) v.y);
	}


	private PointF flingVelocity(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float safeVelX = signedVelocity(e1.getRawX(), e2.getRawX(), velocityX);
		float safeVelY = signedVelocity(e1.getRawY(), e2.getRawY(), velocityY);
		
		return new PointF(safeVelX, safeVelY);
	}

	/**
	 * Forces the velocity sign to match the finger's actual travel, x2 - x1. If either value is
	 * zero, the sign expression gives NaN, the comparison is unequal, and the velocity is negated.
	 */
	private float signedVelocity(float x1, float x2, float velX) {
		float correctSign = velX / Math.abs(velX);
		float actualSign = (x2 - x1) / Math.abs(x2 - x1);
		
		if(correctSign != actualSign) {
			velX = -velX;
		}
		
		return velX;
	}


	private boolean fling(int velX, int velY) {
		if(null != getStackView()) {
			// Velocities are negated because scroll offsets move opposite to the finger.
			getHorScroll().fling(-velX);
			getVertScroll().fling(-velY);
			return true;
		}
		else {
			return false;
		}
	}

	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		Logger.debug("folio.touch - onScaleBegin()");
		if(canZoom()) {
			// Pinch reuses the VERT_SCROLL state, so handleUp snaps to the current page
			// afterwards.
			state = GestureType.VERT_SCROLL;
			getStackView().onScrollStarted();
			zooming = true;
		}
		
		return true;
	}


	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		float focusX = detector.getFocusX();
		float focusY = detector.getFocusY();
		Logger.debug("folio.touch - onScale()" + ". Factor: " + factor + ", Focus x,y : " + focusX + " - " + focusY);
		
		return applyZoom(factor, focusX, focusY);
	}


	private boolean applyZoom(float factor, float focusX, float focusY) {
		if(isReady() && canZoom()) {

			// A pinch stops any running double-tap animation, so the two never drive the zoom
			// together.
			cancelZoom();
	
			ContentStackView stack = getStackView();
			
			if(null != stack) {
				// The scale factor is relative to the previous event, so the result is multiplied
				// onto the current level and clamped to the range 1 to 3.
				float zoomLevel = factor * stack.getZoomLevel();
	
				if(zoomLevel > MAX_ZOOM_LEVEL) {
					zoomLevel = MAX_ZOOM_LEVEL;
				}
				if(zoomLevel < MIN_ZOOM_LEVEL) {
					zoomLevel = MIN_ZOOM_LEVEL;
				}
				return zoomAtPoint(zoomLevel, new PointF(focusX, focusY));
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if(isReady() && canZoom()) {
			getVertScroll().snapToCurrPage();
			getStackView().onScrollEnded();
			zooming = false;
		}
	}


	private boolean canZoom() {
		boolean zoomable = false;
		
		ContentStackView stack = getStackView();
		if(stack != null) {
			ContentStackData stackData = stack.getStackData();
			if(stackData != null) {
				zoomable = isZoomableStack(stack, stackData);
			}
		}
		
		return zoomable;
	}

	
	private boolean isZoomableStack(ContentStackView stack, ContentStackData stackData) {
		// A stack is zoomable only when it does not fit the screen orientation and at least one
		// zoom condition holds.
		return !fitsOrientation(stack, stackData) && isStackZoomable(stackData);
	}
	

	/**
	 * A stack's zoomability is defined as follows:
	 * <ol>
	 * 	<li>The reader's configuration states the reader is set for auto-loading
	 *  <li>Any of the stack's assets has a content rendition with type = PDF
	 *  <li>The stack's data contains the zoomingEnabled flag set to true. 
	 * </ol>
	 * @param stackData	the data of the stack in question
	 * 
	 * @return	{@code true} of the stack should be zoomable, {@code false} otherwise
	 */
	private boolean isStackZoomable(ContentStackData stackData) {
		return config.isReaderAutoOpen() ||
			   hasPdfContent(stackData) ||
			   stackData.isZoomingEnabled();
	}


	/**
	 * Determines whether the stack's orientation is the same as the one of the screen. 
	 */
	private boolean fitsOrientation(ContentStackView view, ContentStackData stackData) {
		return (stackData.shouldSmoothScroll(view.getResources().getConfiguration().orientation));
	}


	private boolean hasPdfContent(ContentStackData stackData) {
		boolean pdf = false;
		
		List<AssetData> assets = stackData.getAssets();
		for(int i = 0; i < assets.size(); i++) {
			ContentResource contentResource = assets.get(i).findRendition(Folio.ViewType.CONTENT);
			if(contentResource != null && contentResource.getType() == Folio.ContentType.PDF) {
				pdf = true;
				break;
			}
		}
		
		return pdf;
	}
	
	
	
	private boolean zoomAtPoint(float zf, PointF point) {		
		return zoomView(getStackView(), zf, point);
	}


	private boolean zoomView(ContentStackView stack, float zf, PointF point) {
		if(null != stack) {
			Point upperLeft = focusOffset(zf, point, stack);
			return zoomAndScroll(stack, zf, upperLeft);
		}
		else {
			return false;
		}
	}


	private boolean zoomAndScroll(final ContentStackView stack, float zoomLevel, final Point p) {
		if(null != stack) {
			stack.setZoomLevel(zoomLevel);
			// The scroll is delayed until after layout, because the new zoom changes the max
			// scroll used by clamping. The listener removes itself after one call.
			stack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						stack.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else {
						stack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
						
					scrollTo(p);
				}
			});			
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Calculates what the scaling process applied around a focus point 
	 * will do to the top-left corner of a ContentStackView, and based upon that 
	 * calculates the current offset to be applied in order to restore the focus point.
	 * 
	 * @param zf	the zoom factor 
	 * @param focusPoint	the focus point - i.e. the pinched point
	 * @param view	the view being scaled
	 * 
	 * @return	the upper-left corner offset to be applied after scaling to correctly
	 * 			restore the focus point
	 */
	private Point focusOffset(float zf, PointF focusPoint, ContentStackView view) {
		// ratio is the new zoom over the current zoom. For example, going from 1 to 2 with a focus
		// at x=100 gives scaledX=200, an offset of 100 plus the centering term.
		float ratio = zf/view.getZoomLevel();
		
		// to get the point in the scaled coordinates system, 
		// we simply multiply by ratio; 
		// we then subtract from the unscaled coordinates, 
		// since the ratio has already been applied
		float scaledX = (ratio * focusPoint.x);
		float scaledY = (ratio * focusPoint.y);

		Point centeringOffset = centerOffset(view);
		float x = scaledX - focusPoint.x + centeringOffset.x;
		float y = scaledY - focusPoint.y + centeringOffset.y;
		
		return new Point((int) x, (int) y);
	}

	
	/**
	 * Determines the offset to be applied in order to center the scaling transform operation.
	 * By adding this offset to the focus point, we obtain the upper-left corner of the stack.
	 * 
	 * @param view	the view being scaled
	 * 
	 * @return	the offset that needs to be applied to centre the transform
	 */
	private Point centerOffset(ContentStackView view) {
		ReaderHost app = PPApplication.getInstance();
		DisplayMetrics dm = app.getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Point screenSize = new Point(screenWidth, screenHeight);
		Point stackSize = new Point(view.getStackWidth(), view.getStackHeight());
		Point currentScroll = currentScroll();
		// When the stack is narrower than the screen, the value is negative, half the gap.
		// Otherwise the current scroll is kept.
		int x = stackSize.x < screenSize.x ? (stackSize.x - screenSize.x)/2 : currentScroll.x;
		int y = stackSize.y < screenSize.y ? (stackSize.y - screenSize.y)/2 : currentScroll.y;
		Point centerOffset = new Point(x, y);
		
		return centerOffset;
	}
	
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// intentionally left blank!!!
		return false;
	}


	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if(isReady() && canZoom() && isGestureAllowed(GestureType.ZOOM)) {
			state = GestureType.ZOOM;
			// cancelZoom clears any earlier run first; the new animator then captures its start
			// zoom and anchor.
			cancelZoom();
			zoomAnimator = new ZoomAnimator(e);
			getStackView().onScrollStarted();
			// zoom
			handler.postDelayed(zoomAnimator, 0);
			zooming = true;
			
			return true;
		}
		else {
			return false;
		}
	}


	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// intentionally left blank!!!
		return false;
	}
	
	
	private void cancelZoom() {
		handler.removeCallbacks(zoomAnimator);
		zooming = false;
	}
	
	
	public boolean isZooming() {
		return zooming;
	}
	
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// intentionally left blank!!!
		return true;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		// intentionally left blank!!!
		
	}


	@Override
	public void onLongPress(MotionEvent e) {
		// intentionally left blank!!!
		
	}

	
	private class ZoomAnimator implements Runnable {
		/**
		 * A zoom above 1 animates back to 1. Otherwise it animates to 3, in 5 equal steps.
		 */
		ZoomAnimator(MotionEvent e) {
			view = getStackView();
			float focusX = e.getX();
			float focusY = e.getY();
			zoom = getStackView().getZoomLevel();
			// coordinates normalized to "pure" zoom level
			anchorX = focusX / zoom;
			anchorY = focusY / zoom;
			
			targetZoom = zoom > 1f ? MIN_ZOOM_LEVEL : MAX_ZOOM_LEVEL;
			step = (Math.max(zoom, targetZoom)-Math.min(zoom, targetZoom)) / steps;
			zoomingIn = targetZoom > zoom;
		}

		private final int steps = 5;
		
		private final ContentStackView view;
		private float zoom;
		
		private float targetZoom;
		private float anchorX;
		private float anchorY;
		private float step;
		private boolean zoomingIn;

		@Override
		public void run() {
			float previousZoom = zoom;
			
			if(zoomingIn) {
				zoom += step;
			}
			else {
				zoom -= step;
			}
			// Clamping makes the last step land exactly on targetZoom, which the float equality
			// check below relies on.
			if(zoom > MAX_ZOOM_LEVEL) {
				zoom = MAX_ZOOM_LEVEL;
			}
			else if(zoom < MIN_ZOOM_LEVEL) {
				zoom = MIN_ZOOM_LEVEL;
			}
			
			PointF focusPoint = new PointF(previousZoom*anchorX, previousZoom*anchorY);
			zoomView(view, zoom, focusPoint);
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					if(ZoomAnimator.this != zoomAnimator) {
						return;
					}
					// Each step waits for the layout of the previous step before posting the next,
					// so steps never overlap.
					if(zoom != targetZoom) {
						// target zoom not reached yet: schedule the next step
						handler.postDelayed(ZoomAnimator.this, 0);
					}
					else {
						getVertScroll().snapToCurrPage();
						getStackView().onScrollEnded();
						zooming = false;
					}
				}
			});
		}
	}
	
	
	
	private boolean isReady() {
		// The reader session has no closed state to ask; a session is there until the pager goes.
		return reader != null;
	}

	
	/**
	 * Scroll and fling may follow each other within one touch. Other gestures are allowed only
	 * from NONE or when repeating the same type.
	 */
	private boolean isGestureAllowed(int gestureType) {
		if(gestureType == GestureType.SCROLLING || gestureType == GestureType.FLING) {
			return (state == GestureType.NONE ||
					state == GestureType.SCROLLING ||
							state == GestureType.FLING);
		}
		else
			return (	state == GestureType.NONE ||
						state == gestureType);
	}
	
	
	private ContentStackView getStackView() {
		return stackViews.getContentStack();
	}
	
	private StackVertScrollView getVertScroll() {
		return stackViews.getVertScroll();
	}
	
	private StackHorScrollView getHorScroll() {
		return stackViews.getHorScroll();
	}
	
	 
	private AppConfiguration config;
	private ReaderSession reader;
	private FolioPagerAdapter stackViews;
	
	// GENERAL GESTURE MANAGEMENT
	private int state = GestureType.NONE;
	
	private static class GestureType {
		public final static int VERT_SCROLL = 0;
		public final static int ZOOM = 1;
		public final static int SCROLLING = 2;
		public final static int FLING = 3;
		public final static int NONE = 4;
	}
	
	
	// ZOOM-RELATED
	private Handler handler = new Handler();
	private ZoomAnimator zoomAnimator = null;
	private boolean zooming = false;
	
	private static final int MAX_ZOOM_LEVEL = 3;
	private static final int MIN_ZOOM_LEVEL = 1;
}
