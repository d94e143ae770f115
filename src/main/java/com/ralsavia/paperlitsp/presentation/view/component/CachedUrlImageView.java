package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.paperlitsp.business.thumbnail.ThumbnailLoader;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.download.cache.ConnectionOpener;

/**
 * Basic preconfigured image view.
 * This view will show a loading view while it loads the image.
 * When the image is loaded, if the drawable set as image is a BitmapDrawable, the view
 * will find the sibling having a given id and set a shadow drawable as the
 * sibling's background.
 */
public class CachedUrlImageView extends android.support.v7.widget.AppCompatImageView implements ImageLoader.ImageCallback {
	
	/**
	 * the drawable resource to be used as placeholder for an empty image
	 */
	protected int placeholderRes = -1;
	
	/**
	 * the id of a view which this widget will toggle on/off
	 * when it shows/hides itself
	 */
	protected int loadingViewId = -1;
	
	/**
	 * if the host view should be shown/hidden together with this image
	 */
	protected boolean linkParentVisibility;
	
	/**
	 * when an image is set as content, this image will search for a sibling
	 * view with the given id and it will set as its background a shadow
	 */
	protected int shadowViewId = -1;
	
	/**
	 * an helper to load images on the threadpool
	 */
	ImageLoader imageLoader;
	
	protected ConnectionOpener urlImageListener;
	
	/**
	 * to manage theme colors
	 */
	ConfigItemsView configuration;
	
	/**
	 * represents the image URL which must be loaded by the widget
	 */
	protected Uri imageUri;
	
	/**
	 * reference to the current request so it can be cancelled if necessary
	 */
	protected ThumbnailLoader currentRequest;
	
	private boolean grayScale = false;
	
	/**
	 * scale type and padding in use before the placeholder style was applied
	 */
	private boolean placeholderStyleApplied = false;
	private ScaleType savedScaleType;
	private int[] savedPadding;
	
	/**
	 * if true, it makes a fade out,
	 * setImage,
	 * fade in the image
	 */
	protected boolean animate = false;

	public CachedUrlImageView(Context context) {
		super(context);
		readAttributes(null);
	}

	public CachedUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public CachedUrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}
	
	@Override
	public void setImageURI(Uri uri) {
		if (!isInEditMode()) {
			showLoading();
			clearPlaceholderStyle();
			
			// The uri is stored before loading because loadImage and setUrlImageSize read and may
			// rewrite imageUri.
			imageUri = uri;

			int measuredWidth = getWidth();
			int measuredHeight = getHeight();
			
			// load right away if the view has already been measured,
			// otherwise wait for the measure
			boolean measured = measuredWidth > 0 && measuredHeight > 0;
			
			if (measured) {
				// Padding is subtracted so the requested size matches the content area; for
				// example, 300 wide with 10 padding on each side requests 280.
				loadImage(measuredWidth - getPaddingLeft() - getPaddingRight(), measuredHeight  - getPaddingTop() - getPaddingBottom());
			} else {
				// Before layout, width and height are 0, so loading is postponed until the first
				// pre-draw pass.
				awaitMeasure();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (!isInEditMode()) {
			// The pending download is cancelled first, so its callback cannot reach a detached
			// view.
			cancelLoad();
			
			configuration.unregisterView(((View) getParent()).findViewById(loadingViewId));
			configuration.unregisterView(this);
			
			// super.onDetachedFromWindow runs only outside edit mode.
			super.onDetachedFromWindow();
		}
	}

	/**
	 * Enables grayscale mode.
	 * 
	 * @param grayScale true if the grayscale mode should be enabled, false otherwise
	 */
	public final void setGrayScale(boolean grayScale) {
		this.grayScale = grayScale;
	}

	/**
	 * Loads the image from a URL (asynchronously)
	 * 
	 * @param reqWidth the desired width of the image to be downloaded
	 * @param reqHeight the desired height of the image to be downloaded
	 */
	protected void loadImage(int reqWidth, int reqHeight) {
		if (!isInEditMode()) {
			
			if (imageUri != null) {
				// Any earlier request is dropped, so only the latest uri can deliver a bitmap.
				cancelLoad();
				// This may rewrite imageUri, so it must run before the uri string is passed to the
				// loader.
				setUrlImageSize(reqWidth);
				currentRequest = imageLoader.loadAsyncWithRequest(imageUri.toString(), 
																					  reqWidth, 
																					  reqHeight,
																					  this,
																					  urlImageListener);
			} else {
				// With no uri, the loading view is hidden and the placeholder is shown in its
				// place.
				showContent();
				showPlaceholder();
			}
			
		}
	}
	
	private void showPlaceholder() {
		if (placeholderRes > 0) {
			if (!placeholderStyleApplied) {
				savedScaleType = getScaleType();
				savedPadding = new int[] {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
				placeholderStyleApplied = true;
			}
			setScaleType(ScaleType.CENTER_INSIDE);
			Drawable d = getResources().getDrawable(placeholderRes);
			d.setColorFilter(getResources().getColor(R.color.primary_tint_color_1), PorterDuff.Mode.SRC_IN);
			setImageDrawable(d);
			// The padding is put back when a real image replaces the placeholder.
			setPadding(15, 15, 15, 15);
		}
	}
	
	private void clearPlaceholderStyle() {
		if (placeholderStyleApplied) {
			placeholderStyleApplied = false;
			setScaleType(savedScaleType);
			setPadding(savedPadding[0], savedPadding[1], savedPadding[2], savedPadding[3]);
		}
	}
	
	/**
	 * Sets the image size: large or small.
	 * 
	 * @param width the image view width
	 */
	private void setUrlImageSize(int width) {
		// Only uris from the image service that already carry a size parameter are rewritten.
		// clearQuery drops every other query parameter too.
		if (isImageServiceHost() && imageUri.getQueryParameter("size") != null) {
	    	// Widths above 640 px ask for the large rendition; 640 and below ask for small.
	    	if (width > 640) {
	    		imageUri = imageUri.buildUpon().clearQuery().appendQueryParameter("size", "large").build();
	    	} else {
	    		imageUri = imageUri.buildUpon().clearQuery().appendQueryParameter("size", "small").build();
	    	}
    	}
	}
	
	/**
	 * Verifies if imageUri's host is the image service host
	 * @return true if imageUri's host is the image service host
	 */
	private boolean isImageServiceHost() {
		return imageUri.getHost() != null && imageUri.getHost().contains("publisher.example");
	}
	
	/**
	 * Cancels the download if any.
	 */
	protected void cancelLoad() {
		if (currentRequest != null) {
			currentRequest.cancel();
			currentRequest = null;
		}
	}

	/**
	 * Reads the widget attributes.
	 * 
	 * @param attrs the attributes of the widget
	 */
	protected void readAttributes(AttributeSet attrs) {
		if (!isInEditMode()) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CachedUrlImageView);
			try {
				// The attribute indices 0 to 4 must match the order of the CachedUrlImageView
				// styleable.
				if (!isInEditMode()) {
					// Injection happens here, during the base constructor, so injected fields
					// exist before any subclass initialiser runs.
					Injector.inject(this);
					
					loadingViewId = a.getResourceId(4, -1);
					
					placeholderRes = a.getResourceId(2, -1);
					
					linkParentVisibility = a.getBoolean(1, false);
					
					shadowViewId = a.getResourceId(3, -1);
					
					animate  = a.getBoolean(0, false);
				}
			} finally {
				// The TypedArray is always recycled, even if injection or reading throws.
				a.recycle();
			}
		}
	}
	
	/**
	 * Waits for the widget to be measured and then loads the image
	 * with the measured size.
	 */
	protected void awaitMeasure() {
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// The listener removes itself so the load is triggered only once per awaitMeasure
				// call.
				getViewTreeObserver().removeOnPreDrawListener(this);
				
				int currentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
				int currentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
				
				// Negative content sizes, where padding exceeds the measured size, are clamped to
				// 0.
				loadImage(currentWidth > 0 ? currentWidth : 0 ,  currentHeight > 0 ? currentHeight : 0);
				
				// Returning true lets the current frame draw normally.
				return true;
			}
			
		});
	}
	
    @Override
    public void setImageBitmap(Bitmap bitmap) {
    	if (bitmap != null) {
	    	if (grayScale) {
	    		setDesaturatedBitmap(bitmap);
	    	} else {
	    		setBitmap(bitmap);
	    	}
    	} else {
    		// A null bitmap, such as a failed load, falls back to the placeholder.
    		showPlaceholder();
    	}
    	
    	// Runs right after the grayscale task starts, so the loading view is hidden before the
    	// desaturated bitmap arrives.
    	showContent();
    }
    
    /**
     * Desaturates the bitmap in background.
     * 
     * @param bitmap the bitmap to desaturate
     */
    private void setDesaturatedBitmap(final Bitmap bitmap) {
    	new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return desaturate(bitmap);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				showResult(result);
			}
			
			/**
	         * Desaturates a bitmap.
	         * 
	         * @param bitmap the bitmap to desaturate
	         * @return the desaturated bitmap
	         */
	        private Bitmap desaturate(Bitmap bitmap) {
	            // The pixels are drawn onto a mutable ARGB_8888 copy, so the source bitmap is left
	            // unchanged.
	            Bitmap desaturated = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	            Canvas canvas = new Canvas(desaturated);
	            ColorMatrix colorMatrix = new ColorMatrix();
	            // A saturation of 0 maps each pixel to its luminance, which produces grayscale.
	            colorMatrix.setSaturation(0);
	            Paint desaturationPaint = new Paint();
	            desaturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	            canvas.drawBitmap(bitmap, 0, 0, desaturationPaint);
	            System.gc();
	            return desaturated;
	        }
			
			/**
			 * Shows the desaturated bitmap.
			 * 
			 * @param result the desaturated bitmap
			 */
			protected void showResult(Bitmap result) {
				setBitmap(result);
			}
			
		}.execute();
    }

    /**
     * Sets the bitmap, making a fadeout, set image, fadein animation
     * when animations are enabled.
     * 
     * @param bitmap the bitmap to set
     */
	private void setBitmap(final Bitmap bitmap) {
		// Created before the animation starts, so the fade-out listener uses this exact drawable.
		BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
		
		if (animate) {
			Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			out.setDuration(250);
			out.setStartOffset(0);
			out.setAnimationListener(new Animation.AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					// The image is swapped only after the fade-out finishes, so the old image
					// never appears to jump.
					clearPlaceholderStyle();
					setImageDrawable(drawable);
					
					Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
					in.setDuration(250);
					in.setStartOffset(0);
	
					startAnimation(in);
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
	
			});
			startAnimation(out);
		} else {
			clearPlaceholderStyle();
			setImageDrawable(drawable);
		}
		// Runs immediately, not after the animation, so it sees the previous drawable while
		// animating.
		applyShadow();
	}
	
	/**
	 * Sets a shadow as background of the sibling view.
	 */
	private void applyShadow() {
		if (shadowViewId != -1 
			&& getDrawable() != null) {
			View siblingView = ((View) getParent()).findViewById(shadowViewId);
			if (siblingView != null) {
				CompatUtils.setBackgroundRes(siblingView, R.drawable.shadow_template_4);
			}
		}
	}
	
	/**
	 * When this is invoked, it also changes the visibility of its parent if 
	 * the flag was set in the widget attributes as true.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		if (linkParentVisibility) {
			((View) getParent()).setVisibility(visibility);
		}
	}
	
	public void setPlaceholderResource(int placeholder) {
		setImageResource(placeholder);
		showContent();
	}
	
	private void showContent() {
		if (loadingViewId != -1) {
			View loadingView = ((View) getParent()).findViewById(loadingViewId);
			if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
			// Calls the overridden setVisibility, so a linked parent is shown as well.
			setVisibility(View.VISIBLE);
		}
	}
	
	public void reset() {
		showLoading();
	}
	
	/**
	 * When the image starts to load, it shows a 
	 * sibling view having a given id and removes the shadow
	 * from the shadow sibling.
	 */
	private void showLoading() {
		if (loadingViewId != -1) {
			View loadingView = ((View) getParent()).findViewById(loadingViewId);
			if (loadingView != null && loadingView.getVisibility() == View.GONE) {
				loadingView.setVisibility(View.VISIBLE);
			}
			// Hides this view, and its parent too when linkParentVisibility is set.
			setVisibility(View.GONE);
		}
		
		removeShadow();
	}

	/**
	 * Removes the shadow from the sibling view.
	 */
	private void removeShadow() {
		if (shadowViewId != -1 
				&& getDrawable() != null) {
			View siblingView = ((View) getParent()).findViewById(shadowViewId);
			if (siblingView != null) {
				CompatUtils.setBackgroundRes(siblingView, R.color.transparent);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (loadingViewId != -1) {
			// Applies the configured background colour to the loading view on every draw pass.
			configuration.setItemView(R.string.key_primary_background_color_2, ((View) getParent()).findViewById(loadingViewId));
		}
	}
	
	public void loadImageUri(Uri resourceUri, int maxWidth) {
		setMaxWidth(maxWidth);
		setImageURI(resourceUri);
	}
	
	/**
	 * Scales the image so that it fills the view frame area.
	 */
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
	    Matrix matrix = getImageMatrix();
	    float scale;
	    int viewWidth = r - l;
	    int viewHeight = b - t;
	    if (getDrawable() != null) {
		    int drawableWidth = getDrawable().getIntrinsicWidth();
		    int drawableHeight = getDrawable().getIntrinsicHeight();
		    
		    // Intrinsic sizes are -1 for drawables without a size, which makes these ratios
		    // negative.
		    float widthRatio = (float) viewWidth / drawableWidth;
			float heigthRatio = (float) viewHeight / drawableHeight;
		    
		    // The larger ratio is used so the drawable covers the whole frame, cropping the
		    // overflow. For example, a 200x100 view and a 100x100 image give a scale of 2.
		    if (heigthRatio > widthRatio) {
		    	scale = heigthRatio;
		    } else {
		    	scale = widthRatio;
		    }
		    
		    // Scaling from the origin means any overflow is cropped on the right and bottom.
		    matrix.setScale(scale, scale, 0, 0);
		    setImageMatrix(matrix);
	    }
	    

	    return super.setFrame(l, t, r, b);
	}
	
}
