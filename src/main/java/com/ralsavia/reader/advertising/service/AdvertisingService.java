/*
 * Runs advertising as a bound Android service. Once the configuration is available, it loads an
 * optional loader page in a hidden web view, drives a banner overlay web view and decides when to
 * build a full-page interstitial fragment. attach registers for the configuration, and
 * onConfigurationLoaded starts the loader after resetting cookies and storing a new random number;
 * without a loader URL, loading is marked finished at once. Pages report progress through invoke,
 * which routes each event to the state context of the view that sent it. Queued requests and the
 * host's pending bindings are flushed whenever loading is marked finished.
 */
package com.ralsavia.reader.advertising.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.advertising.AdvertisingBinder;
import com.ralsavia.reader.advertising.InterstitialListener;
import com.ralsavia.reader.fragment.panel.PanelManager;
import com.ralsavia.reader.fragment.panel.content.FragmentFactory;
import com.ralsavia.reader.model.ConfigurationListener;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.ContentItem;
import com.ralsavia.reader.model.lifecycle.StateHost;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPWebView;
import com.ralsavia.reader.webview.FragmentWebViewClient;
import com.ralsavia.reader.webview.FullscreenChromeClient;
import com.ralsavia.reader.webview.JsInvoker;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class AdvertisingService extends Service implements AdvertisingController, JsInvoker, ConfigurationListener {

	/**
	 * A command queued before loading finishes: the listener plus the arguments that setLoaded
	 * later passes to its run method, along with the current activity.
	 */
	private class PendingRequest {

		private AdvertisingWebListener listener;
		private JSONArray array;
		private JsonResultListener options;

		public PendingRequest(AdvertisingWebListener listener, JSONArray array, JsonResultListener options) {
			this.listener = listener;
			this.array = array;
			this.options = options;
		}

		public JsonResultListener getOptions() {
			return options;
		}

		public AdvertisingWebListener getListener() {
			return listener;
		}

		public JSONArray getArray() {
			return array;
		}
		
	}

	private ExecutorService executor = Executors.newCachedThreadPool();
	
	private PPApplication host;
	private Activity activity;
	/**
	 * The activity that most recently asked for the banner; attachBannerView looks up the banner
	 * layer in it and then clears it.
	 */
	private Activity bannerActivity;
	private WebViewStateContext webContext;
	private AdvertisingBinder binder;
	private boolean loaded;
	private PPConfiguration config;
	/**
	 * Set when the loader had to start while no activity was bound; bindActivity then replays
	 * onConfigurationLoaded.
	 */
	private boolean pendingRestart;
	private PPWebView loaderView;
	private StateHost stateContext;
	/**
	 * The configured interstitial cadence and the count of showInterstitial calls toward it; both
	 * are reset on configuration load.
	 */
	private int interstitialFrequency;
	private int interstitialCount;
	private FragmentFactory interstitial;
	/**
	 * invoke matches the sender of each event against these holders' views; iteration works on a
	 * snapshot, so invoke can remove a holder inside its loop.
	 */
	private final CopyOnWriteArrayList<AdvertisingWebHolder> listeners = new CopyOnWriteArrayList<>();
	private final CopyOnWriteArrayList<PendingRequest> pendingRequests = new CopyOnWriteArrayList<>();
	/**
	 * Set once the banner timeout has removed the banner; after that, showBanner reattaches the
	 * existing view instead of building a new one.
	 */
	private boolean overlayShown = false;
	private PPWebView bannerView;
	
	public WebView getLoaderWebView() {
		return loaderView;
	}

	public boolean isOverlayShown() {
		return overlayShown;
	}

	public void setOverlayShown(boolean overlayShown) {
		this.overlayShown = overlayShown;
	}

	@Override
	public IBinder onBind(Intent intent) {

		// One binder is created lazily and returned for every bind.
		if(binder == null) {
			binder = new AdvertisingBinder(this);
		}
		
		return binder;
	}

	@Override
	public void attach(PPApplication host, Activity activity, PPConfiguration config) {
		
		this.host = host;
		this.activity = activity;
		
		// Because the listener is registered before isLoaded is checked, an already loaded
		// configuration is handled immediately and a later one arrives through the listener.
		config.addListener(this);
		
		if(config.isLoaded()) {
			onConfigurationLoaded(config);
		}
		
	}

	@Override
	public void resume() {
		
		// Marks loading finished only if a random number is already stored from an earlier load.
		scheduleShow();
	}

	@Override
	public void bindActivity(Activity activity) {
		
		this.activity = activity;
		
		// Replays configuration handling when the loader was postponed because no activity was
		// bound.
		if(pendingRestart && config != null) {
			pendingRestart = false;
			onConfigurationLoaded(config);
		}
	}

	@Override
	public void showInterstitial(InterstitialListener listener) {
		
		// Nothing happens until loading has finished.
		if(loaded) {
			if(interstitial != null) {
				String fragmentState = interstitial.getState();
				
				// A fragment in CREATED or STARTED is flagged as closing and the listener is told
				// to show it. That case or STOPPED discards the fragment and restarts counting;
				// any other state keeps it for a later call.
				boolean isAttached = fragmentState.equals("CREATED") || fragmentState.equals("STARTED");
				boolean isStopped = fragmentState.equals("STOPPED");
				
				if(isAttached) {
					interstitial.setClosing(true);
					listener.onInterstitialShow();
				}
				if(isAttached || isStopped) {
					interstitial = null;
					interstitialCount = 0;
				}
				
			} else {
				String fileUrl = config.getConfiguration("advertising-interstitial-fullpage-url");
				
				if(!TextUtils.isEmpty(fileUrl)) {
					interstitialCount++;
					// With a configured count of 5, the third call with no fragment pending builds
					// it (count 3 ≥ 5 − 2); with a count of 2 or less, the first call does.
					if(interstitialCount >= interstitialFrequency - 2) {
						PanelManager manager = new PanelManager(config);
						String localUrl = RalsaviaUtilities.toFileUrl(fileUrl);

						ContentItem item = new ContentItem("", "", localUrl, localUrl, "", null, -1, -1);
						
						// The fragment is kept so the next call can inspect its state.
						interstitial = (FragmentFactory)manager.createFragment(-1, item, false);
						listener.onInterstitialReady(interstitial);
					}
				}
			}
		}

	}

	@Override
	public void showBanner(Activity activity) {
	
		boolean isFirstRequest = false;
		String fileUrl = config.getConfiguration("advertising-banner-overlay-url");
		if(!TextUtils.isEmpty(fileUrl)) {
			
			bannerActivity = activity;
			
			// A new banner view is built when none exists, or when the current one is detached and
			// the timeout has not removed it; otherwise the existing view is attached directly.
			if(bannerView == null || (bannerView.getParent() == null && !isOverlayShown())) {
				isFirstRequest = true;
			}
			
			if(isFirstRequest) {
				bannerView = new PPWebView(this);
				webContext = new WebViewStateContext(bannerView);
				FragmentWebViewClient client = new FragmentWebViewClient(activity, null, bannerView, "PPADV - banner -", false);
				FullscreenChromeClient chromeClient = new FullscreenChromeClient(bannerView, "PPADV - banner -");
				
				bannerView.setWebChromeClient(chromeClient);
				bannerView.setWebViewClient(client);
				
				fileUrl = fileUrl.replace("file://", "");
				
				final String finalPath = String.format("file://%s/%s", RalsaviaUtilities.getHomeFolderPath(), fileUrl);
				
				// Loading is posted to the UI thread; attachment waits until the page reports
				// created through invoke.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						bannerView.loadUrl(finalPath);
					}
				});
				
			} else {
				attachBannerView();
			}
		}
	}

	/**
	 * Requests queue even when loading has already finished, and they run only on the next
	 * setLoaded(true).
	 */
	public void enqueueRequest(AdvertisingWebListener listener, JSONArray array, JsonResultListener options) {

		PendingRequest request = new PendingRequest(listener, array, options);
		pendingRequests.add(request);
	}

	// Utilities

	private void loadFromUrl(String url) {
		
		// With no logged-in user, no loader runs, and only a previously stored random number can
		// mark loading finished.
		boolean enabled = host.isLoggedIn();
		if(enabled) {
			// Loading is marked unfinished before cookies are reset and a fresh random number is
			// stored, so queued requests wait for the new loader.
			setLoaded(false);
			clearCookies();
			generateRandomNumber();
			
			startLoaderWebView(url);	
		} else {
			scheduleShow();
		}
	}

	// Config
	
	@Override
	public void onConfigurationLoaded(PPConfiguration config) {
		
		this.config = config;
		// Unregistering keeps later configuration notifications from restarting the loader through
		// this listener.
		this.config.removeListener(this);
		
		String url = this.config.getConfiguration("advertising-loader-url");
		interstitialFrequency = this.config.getConfigurationInteger("advertising-interstitial-fullpage-count");
		interstitialCount = 0;
		
		if(!TextUtils.isEmpty(url)) {
			loadFromUrl(url);
		} else {
			setLoaded(true);
		}
	}
	
	
	private void scheduleShow() {
		
		long value = loadRandomNumber();
		if(value != -1) {
			setLoaded(true);
		}
	}

	/**
	 * Reads the stored number, or -1 when it is absent, and mirrors it into ApplicationState,
	 * removing the key there when it is absent.
	 */
	private long loadRandomNumber() {

		SharedPreferences advPreferences = host.getSharedPreferences("ADV_PREFERENCES", Context.MODE_PRIVATE);
		long randomNumber = advPreferences.getLong("RANDOM_NUMBER", -1);
		saveRandomNumber(randomNumber);
		return randomNumber;
	}

	private void saveRandomNumber(long randomNumber) {
		ApplicationState state = ApplicationState.getInstance();
		if(randomNumber != -1) {
			state.putSafely("randomNumber", randomNumber);
		} else {
			state.removeKey("randomNumber");
		}

	}
	
	// WebView loader management
	
	private void startLoaderWebView(final String url) {

		// Destroy previous webview if needed
		if(loaderView != null) {
			destroyWebView(loaderView);
			loaderView = null;
		}

		// The web view is created on the UI thread of the bound activity.
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		
					loaderView = new PPWebView(AdvertisingService.this);
					stateContext = new WebViewStateContext(loaderView);
					// The runnable handed to the client tears down the loader view and clears the
					// field.
					FragmentWebViewClient client = new FragmentWebViewClient(null, null, loaderView, "PPADV - loader -", false, new Runnable() {
						
						@Override
						public void run() {
							destroyWebView(loaderView);
							loaderView = null;
						}
					});
					
					FullscreenChromeClient chromeClient = new FullscreenChromeClient(loaderView, "PPADV - loader -");
			
					loaderView.setWebChromeClient(chromeClient);
					loaderView.setWebViewClient(client);

					String localUrl = url.replace("file://", "");
					String finalPath = String.format("file://%s/%s", RalsaviaUtilities.getHomeFolderPath(), localUrl);

					loaderView.loadUrl(finalPath);
					
				}
			});
		} else {
			// No activity yet: the loader is started again once one is bound
			pendingRestart = true;
		}
		
	}

	/**
	 * Blanks the page and detaches the view from its parent on the UI thread of the bound
	 * activity, so an activity must be bound.
	 */
	private void destroyWebView(final WebView webView) {
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl("about:blank");
				
				ViewParent parentView = webView.getParent();
				if(parentView != null && parentView instanceof ViewGroup) {
					((ViewGroup)parentView).removeView(webView);
				}

			}
		});
	}

	// Random number

	private void generateRandomNumber() {
		
		// Gives a value from 1,100,000,000 to 1,999,999,999: the floor of a random number below
		// 900,000,000, plus the base.
		long rand = (long) Math.floor(Math.random() * 900000000);
		long baseRand = 1100000000;
		long randomNumber = rand + baseRand;
		
		SharedPreferences advPreferences = host.getSharedPreferences("ADV_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = advPreferences.edit();
			
		editor.putLong("RANDOM_NUMBER", randomNumber);
		
		// commit writes synchronously, so the value is stored before ApplicationState is updated.
		editor.commit();
		
		saveRandomNumber(randomNumber);

	}

	// Cookies
	
	private void clearCookies() {

		CookieManager manager = CookieManager.getInstance();

		// Four cookies are captured before the store is wiped and are written back afterwards, so
		// only these survive; a missing one is written back as an empty string.
		String oaxCookie = findCookie(manager, "OAX", ".adserver.example");
		String loginTokenCookie = findCookie(manager, "logintoken", "inapp.publisher.example");
		String loginTokenStagingCookie = findCookie(manager, "logintoken", "staging-inapp.publisher.example");
		String casidCookie = findCookie(manager, "CASID", ".publisher.example");

		
		manager.removeAllCookie();
		
		manager.setCookie(".adserver.example", oaxCookie);
		manager.setCookie("inapp.publisher.example", loginTokenCookie);
		manager.setCookie("staging-inapp.publisher.example", loginTokenStagingCookie);
		manager.setCookie(".publisher.example", casidCookie);
	}

	private String findCookie(CookieManager manager, String cookieName, String domain) {
		
		// The semicolon-separated pairs are split, and the first one whose text starts with the
		// name is returned, so CASID matches CASID=abc. This is a prefix match, and the result is
		// empty when nothing matches.
		String cookies = manager.getCookie(domain);
		String[] forumCookies = new String[0];
		
		if(!TextUtils.isEmpty(cookies)) {
			forumCookies = Pattern.compile(";\\s*").split(cookies);
		}
		
		for(String cookie : forumCookies) {
			if(cookie.startsWith(cookieName)) {
				return cookie; 
			}
		}
		
		return "";
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	private void setLoaded(boolean value) {

		// Setting true flushes the host's pending bindings, then runs and clears every queued
		// request with the current activity; setting false only records the flag.
		loaded = value;
		
		if(value) {
			host.flushPendingBindings();
			for(PendingRequest request : pendingRequests) {
				request.getListener().run(activity, request.getArray(), request.getOptions());
			}
			pendingRequests.clear();
		}
	}

	// Event invoker
	
	@Override
	public Object invoke(String event, Object webView) {
	
		// The sender is compared by identity with the loader, the banner and each holder's view,
		// and the event reaches every matching state context.
		if(webView != null) {
			if(webView == loaderView) {
				stateContext.notify(event);
			}
			
			if(webView == bannerView) {
				if(event.equals("initialized")) {
				}
				// The banner is put on screen once its page reports created.
				if(event.equals("created")) {
					attachBannerView();
				}
				webContext.notify(event);
			}
			
			for(AdvertisingWebHolder holder : listeners) {
				if(webView == holder.getWebView()) {
					WebViewStateContext context = holder.getStateContext();
					// On created, the holder is released and dropped, but its context still
					// receives that event.
					if(event.equals("created")) {
						holder.release();
						listeners.remove(holder);
					}
					context.notify(event);
				}
			}
			
		}
		
		return null;
	}
	
	private void attachBannerView() {

		// Relies on bannerActivity set by showBanner; the field is cleared right after posting,
		// and the runnable uses the layout captured here.
		final ConstraintLayout advertising = (ConstraintLayout)bannerActivity.findViewById(R.id.adv_banner_layer);
		
		if(advertising != null) { 
			advertising.post(new Runnable() {
				
				@Override
				public void run() {
					
					// By default the banner fills the parent width (-1) and is 50 dp high; the
					// width and height query values are in dp and are converted to pixels only if
					// both parse.
					String bannerUrl = bannerView.getOriginalUrl();
					int viewHeight = PPApplication.dpToPx((50));
					int viewWidth = -1;

					try {
						viewWidth = Integer.parseInt(RalsaviaUtilities.getQueryParameter(bannerUrl, "width"));
						viewHeight = Integer.parseInt(RalsaviaUtilities.getQueryParameter(bannerUrl, "height"));

						viewWidth = PPApplication.dpToPx((viewWidth));
						viewHeight = PPApplication.dpToPx((viewHeight));

					} catch (Exception e) {
						Log.w("ReaderApp", "ADVCacheManager.attachBannerToTheRequestingActivity - error parsing size url params for banner: ", e);
					}
					
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
					bannerView.setLayoutParams(layoutParams);

					ViewGroup parentView = (ViewGroup)bannerView.getParent();
					// Only a detached banner schedules the timeout removal, which also sets
					// overlayShown; 10 seconds becomes a 10000 ms delay. A banner that already has
					// a parent has that parent's views cleared instead.
					if(parentView == null) {
						PPConfiguration config = PPConfiguration.getInstance();
						int timeoutInSec = config.getConfigurationInteger("advertising-banner-overlay-timeout-in-sec");
						if(timeoutInSec > 0) {
							bannerView.postDelayed(new Runnable() {

								@Override
								public void run() {

									setOverlayShown(true);
									if(bannerView != null) {
										ViewGroup parentView = (ViewGroup)bannerView.getParent();
										if(parentView != null) {
											parentView.removeView(bannerView);
										}
									}
								}
							}, timeoutInSec * 1000);
						}
					} else {
						parentView.removeAllViews();
					}

					advertising.removeAllViews();
					advertising.addView(bannerView);

				}
			});
		}
		
		bannerActivity = null;
	}
}
