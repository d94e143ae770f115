/*
 * Supplies ImageViews to a ViewSwitcher, flipping between the firstImage and secondImage slots on
 * each makeView call. Each view it builds fills its FrameLayout parent, fits the image centred and
 * has a transparent background.
 */
package com.ralsavia.readers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * ViewFactory to create ImageViews for an ImageSwitcher.
 * 
 */
public class ImageSwitcherFactory implements ViewSwitcher.ViewFactory {
	private boolean		showingFirst = false;
	private ImageView	firstImage;
	private ImageView	secondImage;
	private final Context context;

	public ImageSwitcherFactory(Context context) {
		this.context = context;
	}

	@Override
	public View makeView() {
		ImageView imageView = showingFirst ? createImageView(firstImage) : createImageView(secondImage);
		showingFirst = !showingFirst;
		return imageView;
	}

	private ImageView createImageView(ImageView imageView) {
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(0x0);
		}
		return imageView;
	}
}
