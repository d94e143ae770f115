/*
 * Shows two stacked full-size images: a plain primary image underneath and a ScratchImageView
 * holding the secondary image on top. The constructor decodes both from file paths and adds them
 * to one FrameLayout in that order, so the secondary draws over the primary. A touch down reports
 * a click, and scrolls and flings are consumed here.
 */
package com.ralsavia.folioreader.view.overlay.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.widgetdata.ImageOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.overlay.AnalyticsTracker;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.reader.view.ReaderView;
import com.ralsavia.reader.view.ScratchImageView;

import java.util.Map;

public class ImageOverlayView extends FolioOverlayView {

    public ImageOverlayView(Context context, Container action, boolean even, float density, ReaderView reader, LockableScrollView scrollView, PPFolioViewPager splitScrollView, ImageOverlayData data) {
        super(context, data, action, density, reader, scrollView, splitScrollView, even);

        // Children draw in the order they are added, so the secondary image, added last, sits on
        // top.
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addPrimaryImage(context, data, container);
        addSecondaryImage(context, data, container);
        addView(container);

        debugColor = Color.GREEN;
    }

    private void addPrimaryImage(Context context, ImageOverlayData data, FrameLayout container) {
        // decodeFile takes a file path, so the image URI's string form must be a plain path; a
        // file that cannot be decoded leaves the view without an image.
        Bitmap primaryBitmap = BitmapFactory.decodeFile(data.getPrimaryImage().toString());
        ImageView primaryImageView = new ImageView(context);
        attachImage(container, primaryBitmap, primaryImageView);
    }

    private void addSecondaryImage(Context context, ImageOverlayData data, FrameLayout container) {
        Bitmap secondaryBitmap = BitmapFactory.decodeFile(data.getSecondaryImage().toString());
        ScratchImageView secondaryImageView = new ScratchImageView(context);
        attachImage(container, secondaryBitmap, secondaryImageView);
    }

    private void attachImage(FrameLayout container, Bitmap image, ImageView imageView) {
        imageView.setImageBitmap(image);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(imageView);
    }

	/**
	 * Always true for this overlay; what the flag changes is decided by FolioOverlayView.
	 */
	@Override
	protected boolean needsParentIntercept() {
		return true;
	}

    /**
     * Every touch down reports a click under the "webview" category, using the overlay's tracking
     * name and properties. Returning true marks the touch as consumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Track clicks
        Map<String, String> linkProperties = overlayData.getTrackingProperties();
        String linkName = overlayData.getTrackingInfo().getName();
        AnalyticsTracker.trackClick(linkName, "webview", null, linkProperties);
        return true;
    }
    
    /**
     * Flings here and scrolls below both return true, marking those gestures as consumed by this
     * overlay.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	return true;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	return true;
    }
}
