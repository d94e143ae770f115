package com.ralsavia.readers;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Listener used to resolve WebView gestures.
 * 
 */
public class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	private WebView webView;
	public String tag;

	public WebViewGestureListener(WebView webView) {
		this.webView = webView;
		this.tag = webView.getClass().getSimpleName();
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning true from onDown is what makes the detector deliver later events such as
		// onSingleTapUp.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return handleTapOnLink();
	}

	/**
	 * Handles the tap in case it's on a hyperlink.
	 * 
	 * @return <code>true</code> if a tap occurred on a hyperlink, <code>false</code> otherwise.
	 */
	protected boolean handleTapOnLink() {

		WebView.HitTestResult result = webView.getHitTestResult();
		boolean consumed = false;
		try {

			Log.d(tag, "hit extra: " + result.getExtra());

			int type = result.getType();

			if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				Log.d(tag, "link touch!");
                consumed = true;
            }
        } catch (NullPointerException ignored) {
            // the hit test result may be null
        }

        return consumed;

    }
}
