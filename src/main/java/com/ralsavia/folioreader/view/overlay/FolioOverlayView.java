/*
 * Base view for one overlay placed on a folio page. It holds the overlay's data, bounds and host
 * views, and shows or hides itself to match the data's state, with an optional fade. Touches go to
 * a gesture detector whose callbacks take nothing by default, so subclasses decide what to handle.
 * The static create method picks the concrete subclass from the data's runtime type, and each
 * built view links itself to its data and the registry. Attaching subscribes to the data and
 * applies its current state; detaching unsubscribes and marks the content invisible. Visibility
 * changes and animations are posted to the UI thread through the hosting Activity.
 */
package com.ralsavia.folioreader.view.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioListener;
import com.ralsavia.folioreader.FolioRegistry;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.extra.AnimationOverlayData;
import com.ralsavia.folioreader.extra.CustomOverlayData;
import com.ralsavia.folioreader.extra.EmbedOverlayData;
import com.ralsavia.folioreader.extra.SequenceOverlayData;
import com.ralsavia.folioreader.media.FolioMediaPlayer;
import com.ralsavia.folioreader.overlay.AudioOverlayData;
import com.ralsavia.folioreader.overlay.ButtonOverlayData;
import com.ralsavia.folioreader.overlay.ContainerOverlayData;
import com.ralsavia.folioreader.overlay.HyperlinkOverlayData;
import com.ralsavia.folioreader.overlay.ImageOverlayData;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.overlay.PanOverlayData;
import com.ralsavia.folioreader.overlay.SlideShowOverlayData;
import com.ralsavia.folioreader.overlay.ThreeSixtyOverlayData;
import com.ralsavia.folioreader.overlay.VideoOverlayData;
import com.ralsavia.folioreader.overlay.WebViewOverlayData;
import com.ralsavia.folioreader.view.ContentStackView;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.folio.FolioModelListener;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.view.ReaderView;

/**
 * The class implements the gesture listener interfaces so it can serve as its own detector's
 * listener. It implements the folio, overlay and model listener interfaces so the data can notify
 * it. Several of these callbacks do nothing here and exist for subclasses to override.
 */
public class FolioOverlayView extends RelativeLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
		FolioListener, OverlayStateListener, FolioModelListener {

	/**
	 * Assigned through OverlayBinder.bindTracker; the slideshow subclass reads it when a slide is
	 * tapped, so it must be bound before then.
	 */
	public EventTracker tracker;
	/**
	 * Assigned through OverlayBinder.bindModel and stays null until bound.
	 */
	SafeTaskExecutor contentModel;

	/**
	 * Multiplier from layout units to pixels, handed to getScaledBounds in updateLayout and used
	 * by subclasses to size children.
	 */
	protected float density;

	private int debugIndex; // a counter used for debug purpose only
	private static int instanceCount = 0; // a counter used for debug purpose only
	/**
	 * Never reassigned after construction. Attach, detach and state handling dereference it
	 * without a null check, so it must be non-null once the view is used.
	 */
	protected OverlayData overlayData;
	protected Container container;
	/**
	 * ARGB background applied by showDebugOverlay; subclasses change it by overriding
	 * getDebugColor or by assigning it after the super constructor.
	 */
	protected int debugColor;
	/**
	 * When true, landscape bounds are used; when false, portrait bounds, both here and in create.
	 */
	protected boolean interactive;
	protected LockableScrollView pageHost;
	protected ReaderView readerView;
	protected PPFolioViewPager viewPager;
	protected GestureDetectorCompat gestureDetector;
	/**
	 * Starts at 1.0 and is replaced by each updateLayout call, whether or not the new layout is
	 * applied.
	 */
	protected float scale = 1.0f;

	/**
	 * Plain holder for one named ARGB colour, turned into an int by initDebugColor.
	 */
	protected class DebugColor {
		final String name;
		final int alpha, red, green, blue;

		protected DebugColor(final String name, final int alpha, final int red, final int green, final int blue) {
			this.name = name;
			this.alpha = alpha;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
	}

	/**
	 * Taken once in the constructor from the landscape or portrait bounds of the data, depending
	 * on interactive.
	 */
	private Rect overlayBounds;

	/**
	 * The debug assertion only reports a problem. With null data the view is still built, but it
	 * gets no tag, bounds, detector or registrations.
	 */
	public FolioOverlayView(Context context, final OverlayData overlayData, Container container, float density, ReaderView readerView,
			LockableScrollView pageHost, PPFolioViewPager viewPager, boolean interactive) {
		super(context);
		this.overlayData = overlayData;
		this.container = container;
		this.interactive = interactive;
		this.density = density;
		this.readerView = readerView;
		this.pageHost = pageHost;
		this.viewPager = viewPager;

		DebugChecks.assertTrue(overlayData != null);

		if(overlayData != null) {
			setTag(overlayData.getId());

			DebugChecks.assertTrue(interactive ? overlayData.getLandscapeBounds() != null : overlayData.getPortraitBounds() != null);

			// For example, a view built for interactive use takes getLandscapeBounds(); a
			// non-interactive one takes getPortraitBounds().
			overlayBounds = interactive ? overlayData.getLandscapeBounds() : overlayData.getPortraitBounds();

			if(PPApplication.enabled) {
				debugIndex = instanceCount++;
				debugColor = Color.argb(90, 0, 255, 255);
			}
			// Passing this also installs it as the double-tap listener, because GestureDetector
			// does so when its listener implements OnDoubleTapListener.
			gestureDetector = new GestureDetectorCompat(getContext(), this);
			// This links the view to the registry and the data before any subclass constructor
			// body runs.
			registerListeners();
			initDebugColor();
		}
	}

	/**
	 * Runs from the constructor, so an override of getDebugColor must not rely on subclass fields,
	 * which are not yet initialized.
	 */
	private void initDebugColor() {
		if(PPApplication.enabled) {
			debugIndex = instanceCount++;
			DebugColor d = getDebugColor();
			debugColor = Color.argb(d.alpha, d.red,d.green,d.blue);
		}
	}

	/**
	 * The default is alpha 90, red 0, green 255, blue 255.
	 */
	protected DebugColor getDebugColor() {
		return new DebugColor("Cyano", 90, 0, 255, 255);
	}

	private void registerListeners() {
		FolioRegistry.attachView(this);
		this.overlayData.setOverlayView(this);
	}

	public void setContainer(final Container container) {
		this.container = container;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The detector sees every event first. Because of the short-circuit, the RelativeLayout
		// handling runs only when the detector declines.
		boolean eventTaken = gestureDetector.onTouchEvent(event);
		eventTaken = eventTaken || super.onTouchEvent(event);
		// Any taken event, not only moves, can stop ancestors from intercepting, but only for
		// subclasses that ask for it.
		if(eventTaken) {
			if(needsParentIntercept()) {
				disallowParentIntercept();
			}
		}
		return eventTaken;
	}

	/**
	 * Parent intercept is disallowed whenever a taken ACTION_MOVE is received.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// Unlike onTouchEvent, this also covers moves taken by child views, because
		// super.dispatchTouchEvent includes them in its result.
		boolean eventTaken = super.dispatchTouchEvent(event);
		boolean isActionMove = event.getActionMasked() == MotionEvent.ACTION_MOVE;
		if(eventTaken && isActionMove && needsParentIntercept()) {
			disallowParentIntercept();
		}
		return eventTaken;
	}

	/**
	 * Asks every ancestor to stop intercepting for the rest of the current gesture. Nothing
	 * happens while the view has no parent.
	 */
	protected void disallowParentIntercept() {
		ViewParent parent = getParent();
		if(parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Subclasses return true to keep the parent from intercepting the touch events they take.
	 */
	protected boolean needsParentIntercept() {
		return false;
	}

	/**
	 * Call only while the view sits inside a ContentStackView, because getContentStackView returns
	 * null otherwise.
	 */
	protected boolean isContentStackScrolling() {
		return getContentStackView().isScrolling();
	}

	/**
	 * Tells whether the raw screen position of the event lies outside this view.
	 */
	protected boolean isOutside(MotionEvent event) {
		// The screen edges count as inside. For example, a view at (100, 200) sized 50x40 reports
		// raw (150, 240) as inside and raw (151, 210) as outside.
		int[] location = new int[2];
		getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int width = getWidth();
		int height = getHeight();
		float rawX = event.getRawX();
		float rawY = event.getRawY();
		return rawX < left || rawX > left + width || rawY < top || rawY > top + height;
	}


	////////////////// begin gesture listeners //////////////////////
	@Override
	public boolean onDown(final MotionEvent event) {
		// Returning false leaves the down unhandled by the detector unless a subclass overrides,
		// so onTouchEvent falls back to the layout's own handling.
		return false;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		// Events inside a double tap are routed to the single-tap handlers: down goes to
		// onSingleTapConfirmed, up goes to onSingleTapUp, and any other action returns false.
		boolean eventTaken = false;
		int action = event.getActionMasked();

		if(action == MotionEvent.ACTION_DOWN) {
			// The event counts as taken when the single-tap handler returns true.
			eventTaken = onSingleTapConfirmed(event);
		} else if(action == MotionEvent.ACTION_UP) {
			eventTaken = onSingleTapUp(event);
		}

		return eventTaken;
	}

	@Override
	public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float vx, float vy) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	public Rect getOverlayBounds() {
		return overlayBounds;
	}

	public boolean isInteractive() {
		return interactive;
	}

	/**
	 * Returns null when od is null or lacks bounds for the chosen mode: landscape when
	 * interactive, portrait otherwise.
	 */
	public static FolioOverlayView create(Context context, Container container, FolioMediaPlayer folioMediaPlayer,
			OverlayData od, boolean interactive, float density, ReaderView readerView, LockableScrollView pageHost, PPFolioViewPager viewPager) {
		FolioOverlayView view = null;
		if(od != null && (interactive ? od.getLandscapeBounds() != null : od.getPortraitBounds() != null)) {
			// The first matching instanceof check wins, so the order matters for any data type
			// that matches more than one branch.
			if(od instanceof AudioOverlayData) {
				view = new AudioOverlayView(context, container, folioMediaPlayer, (AudioOverlayData)od, density, readerView, pageHost, viewPager, interactive);
			} else if(od instanceof ButtonOverlayData) {
				view = new ButtonOverlayView(context, container, (ButtonOverlayData)od, density, readerView, pageHost, viewPager, interactive);
			} else if(od instanceof ContainerOverlayData) {
				view = new ContainerOverlayView(context, container, (ContainerOverlayData)od, density, readerView, pageHost, viewPager, interactive, folioMediaPlayer);
			} else if(od instanceof HyperlinkOverlayData) {
				view = new HyperlinkOverlayView(context, container, (HyperlinkOverlayData)od, density, readerView, pageHost, viewPager, interactive);
			} else if(od instanceof ImageOverlayData) {
				view = new AssetOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, (ImageOverlayData)od);
			} else if(od instanceof PanOverlayData) {
				view = new ImagePanOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, (PanOverlayData)od);
			} else if(od instanceof VideoOverlayData) {
				view = new VideoOverlayView(context, container, folioMediaPlayer, interactive, density, readerView, pageHost, viewPager, (VideoOverlayData)od);
			} else if(od instanceof CustomOverlayData) {
				view = new com.ralsavia.folioreader.view.overlay.extra.CustomOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, (CustomOverlayData)od);
			}else if(od instanceof WebViewOverlayData) {
				view = new PPOverlayWebView(context, container, interactive, density, readerView, pageHost, viewPager, (WebViewOverlayData)od);
			}else if(od instanceof ThreeSixtyOverlayData) {
				view = new ThreesixtyOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, (ThreeSixtyOverlayData)od);
			}else if(od instanceof SlideShowOverlayData) {
				view = new SlideshowOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, (SlideShowOverlayData)od);
			}else if(od instanceof EmbedOverlayData) {
				view = new com.ralsavia.folioreader.view.overlay.extra.EmbedOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, (EmbedOverlayData)od);
			}else if(od instanceof SequenceOverlayData) {
				view = new com.ralsavia.folioreader.view.overlay.extra.SequenceOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, (SequenceOverlayData)od);
			}else if(od instanceof AnimationOverlayData) {
				view = new com.ralsavia.folioreader.view.overlay.extra.AnimationOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, (AnimationOverlayData)od);
			} else {
				// Any other data type gets the generic view.
				view = new GenericOverlayView(context, container, interactive, density, readerView, pageHost, viewPager, od);
			}
		}
		return view;
	}

	/**
	 * Reached through onChanged with each message the data sends to this overlay.
	 */
	protected void handleMessage(String message) {
		// subclasses should override this
	}

	@Override
	public void onStateChanged(int state, double duration, ResultCallback<Object> callback) {
		// The state argument is ignored; the visibility comes from overlayData.getState(), so the
		// data must already hold the new state when it notifies.
		setVisibilityWithFade(overlayData.getState(), duration, callback);
	}

	/**
	 * newState is used directly as a View visibility (VISIBLE, INVISIBLE or GONE). Work happens
	 * when the visibility differs or an animation is still running, and any running animation is
	 * cancelled first.
	 */
	protected void setVisibilityWithFade(int newState, double duration, ResultCallback<Object> callback) {
		Animation currentAnimation = getAnimation();
		boolean isAnimating = currentAnimation != null && !currentAnimation.hasEnded();

		if(getVisibility() != newState || isAnimating) {

			if(isAnimating) {
				// Cancel the current animation
				currentAnimation.cancel();
			}

			// Only ContainerOverlayView fades, and only when duration is above 0. Every other case
			// switches visibility at once on the UI thread.
			if(this instanceof ContainerOverlayView && duration > 0) {
				if(newState == VISIBLE) {
					fadeIn(duration, callback);
				} else {
					fadeOut(duration, callback);
				}
			} else {
				setVisibilityOnUi(newState, callback, false);
			}

		} else if(callback != null) {
			callback.onResult(null);
		}
	}

	/**
	 * The view is made visible before the fade starts so the fade-in can be seen.
	 */
	private void fadeIn(double duration, ResultCallback<Object> callback) {
		runAnimation(R.anim.fade_in, duration, callback, VISIBLE, VISIBLE);
	}

	/**
	 * The current visibility is kept while the fade runs, and the view ends as GONE rather than
	 * INVISIBLE, so it frees its layout space.
	 */
	private void fadeOut(double duration, ResultCallback<Object> callback) {
		runAnimation(R.anim.fade_out, duration, callback, getVisibility(), GONE);
	}

	/**
	 * duration is in seconds; 0.4 becomes 400 ms. The accelerate factor 1.25 makes the fade start
	 * slowly and finish fast.
	 */
	private void runAnimation(int animationId, double duration, final ResultCallback<Object> callback, final int animationVisibilityStart, final int animationVisibilityEnd) {
		final Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), animationId);
		fadeAnimation.setDuration((long) (duration * 1000));
		fadeAnimation.setInterpolator(new AccelerateInterpolator(1.25f));

		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// updatePending stays true on the data while the fade runs; the start step sends
				// no callback.
				setVisibilityOnUi(animationVisibilityStart, null, true);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setAnimationListener(null);
				// The end step applies the final visibility, clears updatePending and then reports
				// to the caller.
				setVisibilityOnUi(animationVisibilityEnd, callback, false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Run on UI
		startAnimationOnUi(fadeAnimation);
	}

	/**
	 * getContext() must be an Activity here, because of the unchecked cast.
	 */
	private void startAnimationOnUi(final Animation animation) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startAnimation(animation);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		// The view subscribes before reading the state, so a change made after the read still
		// reaches onStateChanged. super runs last.
		overlayData.addPageListener(this);
		overlayData.addListener(this);
		setVisibilityWithFade(overlayData.getState(), overlayData.getStateTransitionDuration(), null);
		
		if(PPApplication.enabled) showDebugOverlay();
		
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unlinking and unsubscribing come before propagating ContentInvisible, so the propagated
		// state does not call back into this view.
		overlayData.setOverlayView(null);
		overlayData.removePageListener(this);
		overlayData.removeListener(this);
		overlayData.propagateState(Folio.ContentState.ContentInvisible, isInteractive());
		super.onDetachedFromWindow();
	}

	public OverlayData getOverlayData() {
		return overlayData;
	}

	/**
	 * Walks up the parent chain and returns the nearest ContentStackView, or null when there is
	 * none.
	 */
	public ContentStackView getContentStackView() {
		View v = this;
		while(v != null && !(v instanceof ContentStackView)) {
			v = (View) v.getParent();
		}
		return (ContentStackView) v;
	}

	protected void showDebugOverlay() {
		setBackgroundColor(debugColor);
		OverlayData od = overlayData;
		// Shows the id on one line, then the type with the debug index, then the width x height.
		String content = String.format("%s\n%s %d\n%dx%d", od.getId(), od.getType(), debugIndex, getWidth(), getHeight());
		TextView text = new TextView(getContext());
		text.setText(content);
		text.setTextColor(Color.WHITE);
		addView(text);
	}

	@Override
	public void onStateChanged(ResultCallback<Object> callback, boolean invalidate) { /*ignored, state is updated in onStateChanged(int, double, ResultCallback) */ }

	@Override
	public void onLoaded(ResultCallback<Object> callback) { /*ignored*/ }

	@Override
	public void onUnloaded(ResultCallback<Object> callback) { /*ignored*/ }

	@Override
	public void onError(ResultCallback<Object> callback) { /*ignored*/ }

	@Override
	public void onScale(float scale, ResultCallback<Object> callback) { /*ignored*/ }

	@Override
	public boolean onRequest(String action, String condition, ResultCallback<Object> callback) { return false; /*ignored*/ }

	/**
	 * Posts to the UI thread when hosted by an Activity; otherwise it sets the background directly
	 * on the calling thread.
	 */
	public void setViewBackgroundOnUiThread(final Drawable background) {
		Context context = getContext();
		if(context instanceof Activity) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CompatUtils.setBackground(FolioOverlayView.this, background);
				}
			});
		} else {
			CompatUtils.setBackground(this, background);
		}
	}

	/**
	 * Forwards a message addressed to this overlay to {@link #handleMessage(String)}.
	 */
	@Override
	public void onChanged(String message) {
		handleMessage(message);
	}

	/**
	 * The callback, when given, runs on the UI thread after both the visibility and updatePending
	 * are applied.
	 */
	protected void setVisibilityOnUi(final int visibility, final ResultCallback<Object> callback, final boolean updatePending) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(visibility);
				overlayData.setUpdatePending(updatePending);
				if(callback != null) callback.onResult(null);
			}
		});
	}

	public void updateLayout(LayoutParams params, float scale, boolean interactive, boolean isInteractionEnabled) {
		this.scale = scale;
		// The new params are applied only when the data has scaled bounds for this mode; otherwise
		// the layout is left unchanged.
		if(overlayData.getScaledBounds(density, scale, interactive) != null) {
			setLayoutParams(params);
			invalidate();
		}
	}
}
