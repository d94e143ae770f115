/*
 * Shows an ad page in a web view inside a centred LinearLayout and keeps it cycling. setupAd
 * builds or reuses the web view and sizes the layout. scheduleRefresh then moves between waiting,
 * animating the ad out and reloading the URL. Interstitials start hidden and are revealed by
 * showInterstitialAd. The ad client reports load errors through onAdError. Tracker calls on show,
 * window visibility and detach send the ad type and URL.
 */
package com.ralsavia.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Class used to display an ad/campaign.
 */

public class PPAdView extends FrameLayout {

	EventTracker tracker;
	
	ProgressBar progressBar;
	ImageView imageView;
	
	private WebView webView;
	private String adUrl;
	/**
	 * refreshSeconds is the wait before reloading after a failure or after an interstitial is
	 * shown. refreshDelay is the wait after an ad is hidden before the next load.
	 */
	private int refreshSeconds, refreshDelay;
	private int showAnimation = R.anim.banner_slide_up;
	private int hideAnimation = R.anim.banner_slide_down;
	private String adType;
	private boolean interstitialShown = false;
	
	public PPAdView(Context context) {
		super(context);
		Dispatcher.dispatch(this);
	}

	public PPAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Dispatcher.dispatch(this);
	}

	/**
	 * Uses no margin, no first delay, a 300-second refresh, no gap between ads and no background.
	 * The fade animations are set after setupAd, so they apply only to later show and hide steps.
	 */
	public void loadAd(String url, int width, int height) {
		setupAd(url, width, height, 0, 0, 300, 0, "", 0);

		showAnimation = R.anim.fade_in;
		hideAnimation = R.anim.fade_out;
	}
	
	/**
	 * Hiding the view first sends the first refresh down the load path of scheduleRefresh instead
	 * of the hide animation.
	 */
	public void showInterstitialWithViews(String url, int width, int height,ProgressBar progressBar,ImageView imageView){

		this.progressBar = progressBar;
		this.imageView = imageView;
		this.adType = "interstitial";
		setVisibility(GONE);

		loadAd(url, width, height);
	}

	/**
	 * Sets up the ad/campaign, applying a set of new settings
	 */

	public void setupAd(String adUrl, int width, int height, int margin, int firstRefreshDelaySeconds, int refreshSeconds, int secondsBetweenAds, String bgColor,int labelHeight) {

		// Keeps a type set earlier, such as "interstitial", and otherwise uses "banner".
		adType = adType !=null?adType:"banner";

		// A null URL only drops the reference to the web view; any container and web view already
		// added stay attached.
		if (adUrl == null) {
			this.adUrl = null;
			webView = null;
		} else {
			boolean withBackground = !TextUtils.isEmpty(bgColor);
			
			boolean newWebView = webView == null;
			// On later calls the container is found as the web view's parent, so the web view must
			// still sit in the LinearLayout added here.
			LinearLayout webContainer = newWebView ? new LinearLayout(getContext()) : (LinearLayout) webView.getParent();
			webContainer.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT));
			
			if(withBackground){
				// A colour that cannot be parsed clears withBackground, so the sizing below falls
				// back to the fixed width and margins.
				try{
					webContainer.setBackgroundColor(Color.parseColor(bgColor));
				}catch(Exception e){
					withBackground = false;
					
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}
			
			webContainer.setGravity(Gravity.CENTER);
			
			// The container and the web view are created and attached only on the first call.
			if (newWebView)
				addView(webContainer);

			if (webView == null) {
				webView = new PPWebView(getContext());

				webView.setBackgroundColor(Color.BLACK);
				// setLayerType exists only from API 11, hence the version check.
				if (android.os.Build.VERSION.SDK_INT >= 11)
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, 0);
				params.gravity = Gravity.CENTER;
				webView.setLayoutParams(params);
				
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(false);
				webSettings.setAppCacheMaxSize(10 * 1024 * 1024 * 2); // 20MiB
				webSettings.setAppCachePath(PPApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath());

				debug.assertion.Assertions.assertNotNull(webView);
				webContainer.addView(webView);
			}

			debug.assertion.Assertions.assertNotNull(PPConfiguration.getInstance());

			this.adUrl = adUrl;
			this.refreshSeconds = refreshSeconds;
			this.refreshDelay = secondsBetweenAds;
			int wpx = PPApplication.dpToPx(width);
			int hpx = PPApplication.dpToPx(height);
			int mpx = PPApplication.dpToPx(margin);
			int lpx = PPApplication.dpToPx(labelHeight);
			// The cast needs the view to be attached in a RelativeLayout already. With a
			// background, the width fills the parent and the height adds the label: 250dp plus a
			// 20dp label gives 270dp in pixels, and the top margin is kept. Without one, both
			// margins take the given margin.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
			params.width = (withBackground) ? LayoutParams.MATCH_PARENT : wpx;
			params.height = (withBackground) ? (hpx + lpx) : hpx;
			int margint = (withBackground)? params.topMargin:mpx;
			params.topMargin = margint;
			params.bottomMargin = mpx;
			setLayoutParams(params);

			webView.setLayoutParams(new LinearLayout.LayoutParams(wpx, hpx));

			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setWebViewClient(new PPAdViewClient(this));
			
			// Only the first setup starts the refresh loop; later calls change settings that the
			// running loop reads.
			if (newWebView)
				scheduleRefresh(firstRefreshDelaySeconds);

			Log.d("ReaderApp", "PPAdView.setupAd - " + this.adUrl + ", " + wpx + "x" + hpx + ", " + mpx + " margin, " + refreshSeconds + " refresh secs");
		}
	}

	/**
	 * Loads a request with a periodic refresh
	 */

	private void scheduleRefresh(final int refreshSeconds) {
		debug.assertion.Assertions.assertNotNull(webView);
		
		// A positive delay waits and then re-enters with zero. At zero, a visible view animates
		// out, hides, blanks the page and waits refreshDelay. A hidden view expands the URL
		// parameters and retries after refreshSeconds when logged out or when the URL is invalid;
		// otherwise it loads the URL. A null expanded URL schedules nothing, which ends the cycle.
		if (refreshSeconds > 0) {
			final PPAdView adView = this;
			
			postDelayed(new Runnable() {
				@Override
				public void run() {
					adView.scheduleRefresh(0);
				}
			}, refreshSeconds * 1000);
		} else {
			if(getVisibility() != GONE) {
				//animate out and refresh after delay
				Animation animationOut = AnimationUtils.loadAnimation(getContext(), hideAnimation);
				debug.assertion.Assertions.assertNotNull(animationOut);

				final PPAdView adView = this;

				animationOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(GONE);
						webView.loadUrl("about:blank");

						adView.scheduleRefresh(refreshDelay);
					}
				});
				
				startAnimation(animationOut);
			} else {
				final String url = RalsaviaUtilities.replaceParameters(adUrl);

				if (url != null) {
					final PPAdView adView = this;

					new Thread() {

						@Override
						public void run() {
							// The login and URL checks run on a background thread; only loadUrl is
							// posted back to the main thread, where WebView must be used.
							if (!PPApplication.getInstance().isLoggedIn() || !RalsaviaUtilities.isValidUrl(url)) {
								adView.scheduleRefresh(PPAdView.this.refreshSeconds);
							} else {
								PPApplication.postToMain(new Runnable() {
									@Override
									public void run() {
										try {
											webView.loadUrl(url);
										} catch (NullPointerException e) {
											Log.w("ReaderApp", "PPAdView.refresh - an error occurred refreshing the adv ", e);
											adView.scheduleRefresh(PPAdView.this.refreshSeconds);
										}

									}

								});
							}
						}
					}.start();
				}
			}
		}
	}
	
	/**
	 * Reveals the view with the show animation, along with the activity's background view when it
	 * exists and the optional progress bar and image. refreshSeconds later the loop hides the ad
	 * again.
	 */
	public void showInterstitialAd(String url) {
		Animation animationIn = AnimationUtils.loadAnimation(getContext(), showAnimation);
		debug.assertion.Assertions.assertNotNull(animationIn);
		startAnimation(animationIn);
		setVisibility(VISIBLE);
		
		try {
			View v = ((Activity)this.getContext()).findViewById(R.id.interstitial_activity_background);
			if(v != null){
				v.setVisibility(VISIBLE); 
			}
			
		}catch(Exception e){
			
		}
		if(progressBar != null)
			progressBar.setVisibility(VISIBLE);
		if(imageView != null)
			imageView.setVisibility(VISIBLE);
		
		tracker.trackError(adType, adUrl);
		
		interstitialShown = true;
		scheduleRefresh(refreshSeconds);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
	    super.onWindowVisibilityChanged(visibility);
	    
	    // After showInterstitialAd, each time the window becomes visible again the ad is reported
	    // again.
	    if (interstitialShown && visibility == VISIBLE) {
	    	tracker.trackError(adType, adUrl);
	    }
	}
	
	public void onAdError(int errorCode, String description, String failingUrl) {
		tracker.trackException(adType, adUrl);
		
		scheduleRefresh(refreshSeconds);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow ();
		
		// Nothing to destroy if the view is detached before setupAd created the web view.
		if (webView != null)
			webView.destroy();
		
		tracker.trackAction(adType, adUrl);
	}

	public String getType() {
		return adType;
	}

	/**
	 * Close interstitial
	 */

	public void closeInterstitial() {
		Context c = getContext();
		// Finishes only when the direct context is a PPInterstitialAdActivity; in any other
		// context it does nothing.
		if (c instanceof PPInterstitialAdActivity) {
			((PPInterstitialAdActivity)c).finish();
		}
	}
	
}
