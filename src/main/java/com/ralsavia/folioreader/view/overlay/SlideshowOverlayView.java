/*
 * Slideshow overlay: an ImageSwitcher inside a positioned frame shows the current image, with
 * tappable slide buttons laid out from the data for the current mode. Tapping a button records a
 * tracking event and reports the chosen index to the data. The view is registered as a slide
 * listener while attached, and loadImage decodes images off the main thread at the view's size and
 * hands them to the switcher. The switcher cross-fades images when the data enables it. Detaching
 * releases the last decoded bitmap.
 */
package com.ralsavia.folioreader.view.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.ImageLoader;
import com.ralsavia.folioreader.PageBitmapLoader;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.overlay.OverlayImage;
import com.ralsavia.folioreader.overlay.SlideShowOverlayData;
import com.ralsavia.folioreader.overlay.SlideShowOverlayData.SlideShowLayout;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.PageImageView;
import com.ralsavia.folioreader.view.ScalableView;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.readers.ImageSwitcherFactory;
import com.ralsavia.reader.view.ReaderView;

public class SlideshowOverlayView extends FolioOverlayView implements ImageLoader {

	private final SlideShowOverlayData slideData;
	/**
	 * Field initializers run after the super constructor returns, so readerView is already
	 * assigned here.
	 */
	private final PageBitmapLoader bitmapLoader = new PageBitmapLoader(readerView);
	private final FrameLayout slideContainer = new FrameLayout(getContext());
	private final ImageSwitcher imageSwitcher = new ImageSwitcher(getContext());
	/**
	 * Holds the most recently decoded image; it is recycled and cleared on detach.
	 */
	private Bitmap cachedBitmap;
	
	public SlideshowOverlayView(Context context, Container action, boolean interactive,
			float density, ReaderView readerView, LockableScrollView pageHost,
			PPFolioViewPager viewPager, final SlideShowOverlayData od) {
		super(context, od, action, density, readerView, pageHost, viewPager, interactive);
		
		this.slideData = od;
		// A null layout leaves the frame empty and unsized; only the debug colour is set.
		SlideShowLayout sl = od.getLayout(interactive);
		if(sl != null) {

		// Display values are in layout units. For example, width 300 at density 2 gives a 600 px
		// frame.
		LayoutParams params = new LayoutParams((int)(sl.getDisplayWidth() * density), (int)(sl.getDisplayHeight() * density));
		params.leftMargin = (int)(sl.getDisplayLeft() * density);
		params.topMargin = (int)(sl.getDisplayTop() * density);
		slideContainer.setLayoutParams(params);

		imageSwitcher.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		imageSwitcher.setFactory(new ImageSwitcherFactory(context));
			Animation fadeIn =  AnimationUtils.loadAnimation(context, R.anim.fade_in);
	        Animation fadeOut =  AnimationUtils.loadAnimation(context, R.anim.fade_out);
	        
	        long duration = 0;
	        if ( slideData.isCrossFadeImages()){
	        	// Transition length is the cross-fade delay, read as seconds. It stays 0 (no
	        	// fade) unless images cross-fade.
	        	duration = (long)(slideData.getCrossFadeImagesDelay() * 1000.0);
	        }
	        
	        fadeIn.setDuration(duration);
	        fadeIn.setStartOffset(0);
	        fadeOut.setDuration(duration);
	        
	        imageSwitcher.setInAnimation(fadeIn);
	        imageSwitcher.setOutAnimation(fadeOut);
		
		slideContainer.addView(imageSwitcher);
		
		// Adds one image button per button index, drawn over the switcher inside the same frame.
		for(int i=0; i<sl.getButtonCount(); ++i) {
			addSlideItem(density, sl, i);
		}
		}
		
		if(PPApplication.enabled) debugColor = Color.argb(90, 20, 250, 50);
	}
	
	/**
	 * The scale parameter receives density, which is passed on to PageImageView.
	 */
	private void addSlideItem(float scale, SlideShowLayout sl, final int counter) {
		OverlayImage overlayImage = sl.getDefaultSlide(counter);
		ScalableView v = new PageImageView(getContext(), null, overlayImage, scale, readerView);
		Rect dimensions = sl.getButtonBounds(counter);
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams((int)(dimensions.width() * density),(int)(dimensions.height() * density));
		params.leftMargin = (int)(dimensions.left * density);
		params.topMargin = (int)(dimensions.top * density);
		v.setLayoutParams(params);
		
		// Each button has its own detector, whose listener carries that button's index.
		GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new SlideTapListener(counter));
		TouchForwarder touchForwarder = new TouchForwarder(gestureDetector);
		v.setOnTouchListener(touchForwarder);
		v.setOnClickListener(null);
		
		if(PPApplication.enabled) v.setBackgroundColor(debugColor + 100);
		
		slideContainer.addView((View) v);
	}
	
	@Override
	protected void onAttachedToWindow() {
		// The listener is registered and the default slide is scheduled before the frame is added
		// and before super applies the visibility state.
		slideData.addSlideListener(this);
		selectDefaultSlide();
		addView(slideContainer);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		removeView(slideContainer);
		slideData.removeSlideListener(this);
		if(cachedBitmap != null) {
			// Images are cleared from the switcher's views before recycling, so no view is left
			// holding a recycled bitmap.
			for(int i = 0; i < imageSwitcher.getChildCount(); ++i) {
				((ImageView) imageSwitcher.getChildAt(i)).setImageDrawable(null);
			}
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		super.onDetachedFromWindow();
	}
	
	private void selectDefaultSlide() {
		if(slideData.isDefaultSelected()) {
			// Selection is posted 300 ms later on the UI thread, and only when the data marks a
			// default slide.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slideData.onSlideSelected(slideData.getCurrentSlide(), isInteractive());
				}
			}, 300);
		}
	}
	
	@Override
	public void onStateChanged(ResultCallback<Object> callback, boolean invalidate) {
		
	}
	
	private class TouchForwarder implements OnTouchListener {
		private final GestureDetectorCompat detector;
		public TouchForwarder(GestureDetectorCompat detector) {
			this.detector = detector;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result is returned; when it is false, the button's own touch handling
			// runs.
			return detector.onTouchEvent(event);
		}
	}
	
	private class SlideTapListener extends GestureDetector.SimpleOnGestureListener {
		private final int slideIndex;
		
		public SlideTapListener(int slideIndex) {
			this.slideIndex = slideIndex;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// tracker must already be bound through OverlayBinder, or this tap fails.
			tracker.trackIssueEventDetail(slideData.getFolio().getIssue(), "slideshow", null, slideData.getId());
			slideData.onSlideSelected(slideIndex, isInteractive());
			return true;
		}
	}

	@Override
	public void loadImage(final Uri uri, final Folio.ContentType type) {
		
		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				synchronized (this) {
					cachedBitmap = bitmapLoader.loadBitmap(uri.toString(), type,  getWidth(),  getHeight(), false, false);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// This is skipped when decoding produced nothing or when detaching has already
				// recycled the bitmap.
				if ( cachedBitmap != null && imageSwitcher != null && !cachedBitmap.isRecycled() ) {
					imageSwitcher.setImageDrawable(new BitmapDrawable(cachedBitmap));
				}
			}
		}.execute();

	}
}
