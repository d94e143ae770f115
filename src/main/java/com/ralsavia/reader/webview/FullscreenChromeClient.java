/*
 * Swaps a WebView for a full-screen custom view, such as video, held in a supplied FrameLayout,
 * then restores the normal layout; console messages and JavaScript prompts are logged with a tag.
 * onShowCustomView and onHideCustomView share customView, customViewCallback and the container,
 * and customView is non-null exactly while a custom view is shown. The two shorter constructors
 * leave the container null, so custom views are never shown there. A VideoView finishing playback
 * hides the custom view through onCompletion.
 */
package com.ralsavia.reader.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.RalsaviaUtilities;

/**
 * To display custom views.
 *
 */
public class FullscreenChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener {
	
	private View customView;
	private FrameLayout videoContainer;
	private CustomViewCallback customViewCallback;
	private final WebView webView;
	private android.support.v7.app.ActionBar actionBarController;
	private final String tag; // Tag for log filtering.
	
	/**
	 * Class constructor.
	 * @param context The current context.
	 * @param webView The view in which to initialize the PPChromeClient.
	 */
	public FullscreenChromeClient(Context context, WebView webView){
		// The context argument is unused; the tag defaults to the WebView's string form.
		this(webView, webView.toString());
	}
	
	/**
	 * Class constructor.
	 * @param webView The view in which to initialize the PPChromeClient.
	 * @param tag Tag for log filtering.
	 */
	public FullscreenChromeClient(WebView webView, String tag){
		super();
		
		this.webView = webView;
		this.tag = tag;
	}
	
	/**
	 * Class constructor.
	 * @param webView The view in which to initialize the PPChromeClient.
	 * @param videoContainer Container for holding video objects.
	 * @param actionBarController The controller of the actionbar.
	 * @param tag Tag for log filtering.
	 */
	public FullscreenChromeClient(WebView webView, FrameLayout videoContainer, android.support.v7.app.ActionBar actionBarController, String tag){
		this(webView, tag);
		this.videoContainer = videoContainer;
		this.actionBarController = actionBarController;
	}
		
	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		Logger.debug("PPChromeClient.onConsoleMessage [" +
				"ConsoleMessage " + tag + "] -- " + cm.message() + " -- " +
				"From line " + cm.lineNumber() + " of " + cm.sourceId() + "\n  _");
		// Returning true marks the message as handled.
		return true;
	}
	
	@Override
	public void onConsoleMessage(String m, int ln, String sid) {
		Logger.debug("PPChromeClient.onConsoleMessage [" +
				"m,ln,sid " + tag + "] -- " + m + " -- " +
				"From line " + ln + " of " + sid + "\n  _");
		super.onConsoleMessage(m, ln, sid);
	}
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		Logger.debug("PPChromeClient.onJsPrompt - " + view.getOriginalUrl() + " -- " + message + "\n _");
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}


	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		
		// A request while a custom view is already showing, or with no container, is ignored.
		if (customView == null && videoContainer != null) {
			// Save callback
			customViewCallback = callback;

			// Add fullscreen view to container
			videoContainer.addView(view);
			customView = view;
			// Hiding the WebView and raising the container lets the custom view cover the page
			// area.
			webView.setVisibility(View.GONE);
			videoContainer.setVisibility(View.VISIBLE);
			videoContainer.bringToFront();
			
			// hide the actionbar
			if (actionBarController != null)
				actionBarController.hide();
			
			// Only a VideoView that is the focused child of the custom view gets this client as
			// its completion listener. Any other view stays until onHideCustomView or
			// hideCustomViewIfShowing runs.
			if( view instanceof ViewGroup) {
	            ViewGroup viewGroup = (ViewGroup) view;
	            View focusView = viewGroup.getFocusedChild();
	            if (focusView instanceof VideoView) {
	                VideoView videoView = (VideoView) focusView;
	                videoView.setOnCompletionListener(this);
	            }
			}
	          
	        // The WebView's context is cast to Activity here, so on phones it must be one.
	        if (RalsaviaUtilities.getDisplayType(webView.getContext()) == PPApplication.DisplayType.DISPLAY_PHONE) {
	        	// let the orientation follow the sensor on phones
				((Activity)webView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	        
	        }
		}
	}

	@Override
	public void onHideCustomView() {
		if (customView != null && videoContainer != null) {
			customView.setVisibility(View.GONE);
			videoContainer.removeView(customView);
			videoContainer.setVisibility(View.GONE);
			// The callback is always set here, since it and customView are assigned together in
			// onShowCustomView.
			customViewCallback.onCustomViewHidden();
			
			webView.setVisibility(View.VISIBLE);
			
			// show the actionbar
			if (actionBarController != null)
				actionBarController.show();


			// Phones go back to portrait rather than to any earlier orientation, since none is
			// stored.
			if (RalsaviaUtilities.getDisplayType(webView.getContext()) == PPApplication.DisplayType.DISPLAY_PHONE) {
				((Activity)webView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// Clearing customView last reopens onShowCustomView for the next request and makes
			// isCustomViewShowing report false.
			customView = null;
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		this.onHideCustomView();
	}
	
	@Override
	public View getVideoLoadingProgressView() {
		// An empty full-size frame is returned, so nothing visible appears while video loads.
		FrameLayout frameLayout = new FrameLayout(webView.getContext());
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }
	
	/**
	 * Check if there is a custom view showing and if so, restore the normal layout.
	 * @return true if the custom view was collapsed, false otherwise.
	 */
	public boolean hideCustomViewIfShowing(){
		// Returns whether it acted, so a caller can tell if the call consumed a showing custom
		// view.
		boolean result = this.isCustomViewShowing();
		if (result){
			this.onHideCustomView();
		}
		return result;
	}
	
	/**
	 * Check if a custom view is showing.
	 * @return true if a custom view is showing, false otherwise.
	 */
	public boolean isCustomViewShowing(){
		return (customView != null);
	}

}
