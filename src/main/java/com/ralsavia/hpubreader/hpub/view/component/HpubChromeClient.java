/*
 * Shows HTML5 fullscreen video for the page web view. On API 19 and up, onShowCustomView moves the
 * video layout into the root view's video container and hides the web content and the activity's
 * touch areas; onHideCustomView reverses that and empties the container. Below API 19 it reads the
 * video Uri from framework fields by reflection and hands it to an external player through an
 * ACTION_VIEW intent. container and customViewCallback are set by onShowCustomView and read by
 * onHideCustomView, which HpubSinglePageWebView.onPause also calls.
 */
package com.ralsavia.hpubreader.hpub.view.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.hpubreader.R;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.lang.reflect.Field;

class HpubChromeClient extends WebChromeClient {
	public static final String TAG = HpubChromeClient.class.getSimpleName();

	/**
	 * Must contain a container view that holds webcontent, pageWebView and video children.
	 */
	private View rootView;
	private ViewGroup container;
	private CustomViewCallback customViewCallback;
	private final Activity activity;

	public HpubChromeClient(Activity activity, View rootView) {
		this.rootView = rootView;
		this.activity = activity;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(TAG, "consoleMessage: " + consoleMessage.message());
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		Uri uri = null;
		// Looked up again on each show; it stays null until a custom view has been shown, which
		// onHideCustomView checks.
		container = (ViewGroup) rootView.findViewById(R.id.container);
		// Views that are not a FrameLayout are ignored, and their callback is not stored.
		if (view instanceof FrameLayout) {
			FrameLayout videoLayout = (FrameLayout) view;
			customViewCallback = callback;

			if (RalsaviaUtilities.isApi19OrHigher()) {
				showVideoView();
				ViewGroup videoContainer = (ViewGroup) container.findViewById(R.id.video);
				// The video layout fills the video container, which showVideoView has just made
				// the only visible child.
				videoContainer.addView(videoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				hideUiTouchAreas();
			} else {
				if (RalsaviaUtilities.isApi14OrHigher()) {
					try {
						// Reads private framework fields by name; any failure leaves uri null and
						// no intent is sent.
						Class<?> videoSurfaceViewClass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
						Field fieldViewClass = videoSurfaceViewClass.getDeclaredField("this$0");

						fieldViewClass.setAccessible(true);
						// The focused child is expected to be the inner surface view; this$0 is
						// its enclosing player object, whose superclass declares mUri.
						Object viewExtractedObj = fieldViewClass.get(((FrameLayout) view).getFocusedChild());

						Field fieldUri = fieldViewClass.getType().getSuperclass()
								.getDeclaredField("mUri");
						fieldUri.setAccessible(true);

						uri = (Uri) fieldUri.get(viewExtractedObj);

					} catch (Exception exception) {
						ThrowableExtension.printStackTrace(exception);
					}
				} else if (videoLayout.getFocusedChild() instanceof VideoView) {
					VideoView videoView = (VideoView) videoLayout.getFocusedChild();
					try {
						Field fieldUri = VideoView.class.getDeclaredField("mUri");
						fieldUri.setAccessible(true);
						uri = (Uri) fieldUri.get(videoView);
					} catch (Exception exception) {
						ThrowableExtension.printStackTrace(exception);
					}
				}

				if (uri != null) {
					final Intent videoIntent = new Intent(Intent.ACTION_VIEW);
					videoIntent.setDataAndType(uri, "video/*");

					activity.startActivity(videoIntent);
				}
			}
		}
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		// The callback is kept after this, so a later call, for example from onPause, notifies it
		// again.
		if (customViewCallback != null) {
			customViewCallback.onCustomViewHidden();
		}
		// container is null if no custom view was ever shown, so the layout swap is skipped; the
		// touch areas are made visible either way.
		if (activity != null && container != null) {
			showWebContent();
			clearVideoContainer();
		}

		showUiTouchAreas();
	}

	private void showUiTouchAreas() {
		// Both touch areas are looked up in the activity's layout, not in rootView.
		View topUiTouchArea = activity.findViewById(R.id.ui_touch_area_top);
		topUiTouchArea.setVisibility(View.VISIBLE);

		View bottomUiTouchArea = activity.findViewById(R.id.ui_touch_area_bottom);
		bottomUiTouchArea.setVisibility(View.VISIBLE);
	}

	private void hideUiTouchAreas() {
		View topUiTouchArea = activity.findViewById(R.id.ui_touch_area_top);
		topUiTouchArea.setVisibility(View.GONE);

		View bottomUiTouchArea = activity.findViewById(R.id.ui_touch_area_bottom);
		bottomUiTouchArea.setVisibility(View.GONE);
	}

	private void showVideoView() {
		container.findViewById(R.id.webcontent).setVisibility(View.GONE);
		container.findViewById(R.id.pageWebView).setVisibility(View.GONE);
		container.findViewById(R.id.video).setVisibility(View.VISIBLE);
	}

	private void showWebContent() {
		container.findViewById(R.id.webcontent).setVisibility(View.VISIBLE);
		container.findViewById(R.id.pageWebView).setVisibility(View.VISIBLE);
		container.findViewById(R.id.video).setVisibility(View.GONE);
	}

	private void clearVideoContainer() {
		ViewGroup videoContainer = (ViewGroup) container.findViewById(R.id.video);
		videoContainer.removeAllViews();
	}
}
