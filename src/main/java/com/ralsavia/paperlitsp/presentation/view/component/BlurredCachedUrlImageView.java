/*
 * Blurs each bitmap image before it is shown, by passing every BitmapDrawable handed to
 * setImageDrawable through a RenderScript-based transformer and giving the result to the
 * superclass. The transformer is built once per view in each constructor, after the superclass
 * constructor has finished.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.ralsavia.paperlitsp.presentation.view.component.graphics.BitmapTransformer;
import com.ralsavia.paperlitsp.presentation.view.component.graphics.RenderScriptBlur;

/**
 * This image view applies a blur on the original image.
 * The blur is applied on the UI thread.
 */
public class BlurredCachedUrlImageView extends CachedApiUrlImageView {
	
	private BitmapTransformer filter;
	
	public BlurredCachedUrlImageView(Context context) {
		super(context);
		initBlur(context);
	}

	public BlurredCachedUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBlur(context);
	}

	public BlurredCachedUrlImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initBlur(context);
	}
	
	private void initBlur(Context context) {
		// This runs after the superclass has read the layout attributes, so fading is always
		// enabled here whatever the XML flag says.
		animate = true;
		
		filter = new RenderScriptBlur(context, 14);
	}
	
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable d = null;
		if (drawable instanceof BitmapDrawable) {
			Bitmap image = ((BitmapDrawable)drawable).getBitmap();
			
			// The new drawable wraps the transformed bitmap, not the original.
			Bitmap blurred = filter.transform(image);
			d = new BitmapDrawable(getContext().getResources(), blurred);
		}
		super.setImageDrawable(d);
	}

}
