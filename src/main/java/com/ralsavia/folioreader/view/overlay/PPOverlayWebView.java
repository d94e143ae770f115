/*
 * Shows a web page or a local HTML file inside a page overlay, building its WebView lazily on the
 * first state change. onStateChanged creates the view if needed and reads the target path. Remote
 * http/https URLs then load directly. A local file has a bridge script injected into its head and
 * loads after a one-second delay. The web view is torn down on detach and rebuilt on the next
 * state change, so the methods guard against it being null. Gap-prefixed links go to a UrlHandler
 * built from chromeClientFactory, which PPOverlayWebViewInjector must set before the overlay is
 * first shown.
 */
package com.ralsavia.folioreader.view.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.folioreader.FolioRegistry;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.overlay.WebViewOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.view.FullscreenWebView;
import com.ralsavia.reader.view.ReaderView;
import com.ralsavia.reader.webview.FullscreenChromeClient;
import com.ralsavia.reader.webview.UrlHandler;
import com.ralsavia.reader.webview.UrlHandlerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPOverlayWebView extends FolioOverlayView {
    /**
     * Null until the first onStateChanged and again after onDetachedFromWindow; createWebView
     * fills it.
     */
    protected FullscreenWebView webView;
    /**
     * Package-private so PPOverlayWebViewInjector can set it; PPChromeClient's constructor
     * dereferences it, so it must be set before the first onStateChanged.
     */
    UrlHandlerFactory chromeClientFactory;
    private final WebViewOverlayData config;
    private final Context context;
    /**
     * URL or file path from the overlay data, or an empty string when the data has no URI; its
     * scheme chooses between remote and local loading.
     */
    private String baseUrl;

    /**
     * Assigned as a side effect of constructing PPChromeClient and used by FolioWebViewClient for
     * gap-prefixed URLs.
     */
    private UrlHandler gapBridge;
    /**
     * Contents of the bridge asset, or an empty string if the asset could not be read.
     */
    private String bridgeScript;


    public PPOverlayWebView(Context context, Container action, boolean even, float density, ReaderView reader, LockableScrollView parentScrollView, PPFolioViewPager splitScrollView, WebViewOverlayData data) {
        super(context, data, action, density, reader, parentScrollView, splitScrollView, even);
        
        FolioRegistry.attachView(this);

        this.context = context;
        this.config = data;
    }

    @Override
    public void onStateChanged(final ResultCallback<Object> callback, final boolean animated) {

        // A detached overlay has its web view nulled, so the next state change rebuilds it along
        // with its base URL and bridge script.
        if (webView == null) {
            setUpWebView(context, config);
        }

        // Only http and https load directly; anything else, including an empty base URL, is
        // treated as a local file path.
        if (this.baseUrl.startsWith("http://") || this.baseUrl.startsWith("https://")) {
            attachAndLoad(callback);
        } else {
            loadLocalFile(callback);
        }
    }

    /**
     * When the web view is not yet in this layout, the add and the load are posted together to the
     * main looper so both run on the UI thread. In that case the callback fires only once that
     * runnable runs.
     */
    private void attachAndLoad(final ResultCallback callback) {
        if(webView.getParent()==null){
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initDebugColor();
                    loadCurrentUrl(callback);
                }
            });
            
        } else {
            loadCurrentUrl(callback);
        }
    }

    private void loadLocalFile(final ResultCallback callback) {
        // A missing file, including the empty path, skips loading and completes the callback at
        // once.
        File localHtml = new File(baseUrl);
        if (localHtml.exists()) {
        	// The scale is read from config.json before any content loads, because an initial
        	// scale applies to the page that follows.
        	correctInitialScale();
        	
            if(webView.getParent()==null) {
                initDebugColor();
            }
            // The load waits 1000 ms, and the callback fires after that delay even if the web view
            // was torn down in the meantime and nothing was loaded.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Insert JavaScript bridge before loading the content
                	if (webView != null) {
	                    String rawContent = RalsaviaUtilities.readFileUtf8(baseUrl);
	                    // String.replace changes every "<head>" occurrence, so
	                    // "<html><head><title>" becomes "<html><head><script
	                    // type="text/javascript">…bridge…</script><title>". A file without a
	                    // lowercase "<head>" tag gets no bridge.
	                    String contentWithBridge = rawContent.replace("<head>",
	                            String.format("<head><script type=\"text/javascript\">%s</script>", bridgeScript));
	
	                    // Using the file's own path as the base URL lets relative links and
	                    // resources resolve against its folder, which relies on the file access
	                    // enabled in registerListeners.
	                    webView.loadDataWithBaseURL(String.format("file://%s", baseUrl), contentWithBridge, "text/html",
	                            "UTF-8", "");
                	}
                	invokeCallback(callback);
                }
            }, 1000);
        } else {
        	invokeCallback(callback);
        }
    }

    /**
     * Adds the web view so it fills this overlay in both directions; callers check getParent first
     * so it is never added twice.
     */
    private void initDebugColor() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        addView(webView);
    }

    /**
     * Starts the load and reports completion at once; the callback does not wait for the page to
     * finish.
     */
    private void loadCurrentUrl(ResultCallback callback) {
        webView.loadUrl(baseUrl);
        invokeCallback(callback);
    }

    /**
     * Order matters: createWebView builds PPChromeClient, which also sets gapBridge, and
     * readBaseUrl must run before onStateChanged tests baseUrl's scheme.
     */
    private void setUpWebView(Context context, WebViewOverlayData data) {
        createWebView(context, data);
        readBaseUrl(data);
        loadBridgeScript();
    }

    private void createWebView(Context context, WebViewOverlayData data) {
        webView = new FullscreenWebView(context);
        webView.setDoubleTapEnabled(false);

        // Expects the context to be an Activity whose layout holds reader_fullscreen_content; the
        // web view uses that container for full-screen content and this overlay for inline
        // display.
        RelativeLayout fullscreenContent = (RelativeLayout) ((Activity) getContext()).findViewById(R.id.reader_fullscreen_content);
        webView.setFullscreenContainer(fullscreenContent);
        webView.setInlineContainer(PPOverlayWebView.this);
        webView.setWebChromeClient(new PPChromeClient(getContext(), webView));

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new FolioWebViewClient());
        webView.setBackgroundColor(resolveBackgroundColor(data));
        // WebView timers are shared by every web view in the process, so this call resumes them
        // for all of them, not just this one.
        webView.resumeTimers();
        registerListeners();
    }

    /**
     * The colour is always white and only the alpha varies: a transparent overlay gets argb(0,
     * 255, 255, 255), fully see-through, and any other overlay gets opaque white.
     */
    private int resolveBackgroundColor(WebViewOverlayData data) {
        int shouldBeTransparent = data.isTransparentBackground() ? 0 : 255;

        return Color.argb(shouldBeTransparent, 255, 255, 255);
    }

    /**
     * Configures the web view's settings. JavaScript is on for the bridge and the injected
     * scripts, and file access is on for local content. Zoom is off. Wide-viewport overview mode
     * lays the page out at its declared width and scales it to fit.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void registerListeners() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setAppCacheEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Reads the asset named by the adobe_bridge_js string resource line by line, adding a newline
     * after each line. bridgeScript is reset to empty first, so a read failure leaves an empty
     * script rather than a stale one.
     */
    private void loadBridgeScript() {
        bridgeScript = "";
        try {

            final String scriptFileName = getContext().getString(R.string.adobe_bridge_js);
            InputStream is = getContext().getAssets().open(scriptFileName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder content = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }

            is.close();
            bridgeScript = content.toString();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void readBaseUrl(WebViewOverlayData data) {
        // An overlay without a web view URL has no URI; the empty path then loads nothing.
        baseUrl = data.getWebViewUri() != null ? data.getWebViewUri().toString() : "";
    }

    private void invokeCallback(ResultCallback callback) {
    	if (callback != null) {
    		callback.onResult(null);
    	}
    }

    /**
     * Blanks the page by loading about:blank instead of destroying the view, so the same web view
     * can be reused. When the view is already gone, this method does not invoke the callback.
     */
    @Override
    public void onLoaded(ResultCallback<Object> callback) {
    	super.onLoaded(callback);
    	if (webView != null) {
	        webView.loadUrl("about:blank");
	
	        invokeCallback(callback);
    	}
    }

    @Override
    public void onUnloaded(ResultCallback<Object> callback) {
    	super.onUnloaded(callback);
        onLoaded(callback);
        invokeCallback(callback);
    }

    /**
     * Releases the web view on detach; onStateChanged rebuilds it from scratch the next time the
     * overlay is shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        this.removeView(webView);
        webView = null;
    }

    /**
     * Hiding blanks the page through onLoaded. Becoming visible reloads the content only when a
     * web view already exists, so an overlay that was never shown is not built here.
     */
    @Override
    protected void setVisibilityWithFade(int visibility, double durationSecs, ResultCallback willHide) {
        super.setVisibilityWithFade(visibility, durationSecs, willHide);

        // Handle what needs to be done when the visibility changes
        if (visibility == GONE) {
            onLoaded(null);
        } else {
            if (visibility == VISIBLE) {
            	if (webView != null) {
            		onStateChanged(null, false);
            	}
            }
        }
    }

    /**
     * Every ACTION_DOWN reports a click with the overlay's tracking name and properties. The
     * return value comes from the superclass, so tracking never changes which touches are
     * intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();

        // Track clicks
        if (action == MotionEvent.ACTION_DOWN) {
            Map<String, String> linkProperties = config.getTrackingProperties();
            String linkName = config.getTrackingInfo().getName();
            AnalyticsTracker.trackClick(linkName, "webview", null, linkProperties);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Chrome client that logs console output, confirms JS alerts without a dialog and starts HTML5
     * videos that are shown as custom views.
     */
    @SuppressLint("DefaultLocale")
    private class PPChromeClient extends FullscreenChromeClient implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {
        PPChromeClient(Context context, FullscreenWebView wv) {
            super(context, wv);

            // Initialize the gap bridge
            gapBridge = PPOverlayWebView.this.chromeClientFactory.createUrlHandler(wv);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Logger.debug(String.format("PPChromeClient.onConsoleMessage - %s -- From line %d of %s",
                    message, lineNumber, sourceID));

            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        /**
         * Returning true marks the message as handled after it is logged here.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.debug(String.format("PPChromeClient.onConsoleMessage - %s -- From line %d of %s",
                    consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));

            return true;
        }

        /**
         * Does not call the superclass. Only a FrameLayout whose focused child is a VideoView is
         * handled; that video starts at once, with this client as its completion and error
         * listener.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    VideoView video = (VideoView) frame.getFocusedChild();

                    video.setOnCompletionListener(this);
                    video.setOnErrorListener(this);
                    video.start();
                }
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        /**
         * Returning false leaves the error unhandled, so the MediaPlayer goes on to call the
         * completion listener.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        /**
         * Confirms the alert immediately and returns true, so no dialog appears and the script
         * continues.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Log.w("FolioReader", String.format("Webview JS prompt: %s", message));
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Logs resource loads, runs an optional webview.js after each page finishes and routes gap
     * URLs to the bridge.
     */
    private class FolioWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {

            Log.d("FolioReader", String.format("FolioWebViewClient.onLoadResource - %s", url));
            super.onLoadResource(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Inject required implementation if it's available
            String filePath = RalsaviaUtilities.getHomeFolderPath() + "/webview.js";
            File f = new File(filePath);

            if (f.exists()) {
                String js = RalsaviaUtilities.readFileAsString(filePath, "UTF-8");
                // The file must hold a function expression: "function(){...}" becomes
                // "javascript:(function(){...})()" and runs in the page that just finished. The
                // file is re-read after every finished page, including about:blank.
                String prepareJsFnCall = "javascript:(" + js + ")()";
                view.loadUrl(prepareJsFnCall);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String bridgePrefix = "ralsavia://gap/";
            boolean handled;

            // Gap URLs go to gapBridge and return true so the web view does not navigate to them;
            // other URLs get the default behaviour.
            if (url.startsWith(bridgePrefix)) {
                gapBridge.handleUrl(url);
                handled = true;
            } else {
                handled = super.shouldOverrideUrlLoading(view, url);
            }

            return handled;
        }
    }
    
    /**
     * Reads config.json from the HTML file's folder and follows
     * manifest.widget.properties.fileListProperty.$id. When that value equals "360files", ignoring
     * case, the initial scale becomes 100 * density / 2 percent: density 2.0 gives 100 and 3.0
     * gives 150. Missing keys or unreadable JSON are logged, and the default scale is kept.
     */
    private void correctInitialScale() {
		final String configJsonFileName = "/config.json";
		final String configJsonFolder = new File(baseUrl).getParent();
		final String configFilePath = String.format("%s%s", configJsonFolder, configJsonFileName);
		
		final String string = RalsaviaUtilities.readFileUtf8(configFilePath);
		
		JSONObject json = null;
		try {
			json = new JSONObject(string); // convert the string to JSON
			final String manifest = json.getJSONObject("manifest").getJSONObject("widget").
					getJSONObject("properties").getJSONObject("fileListProperty").getString("$id");
			if (manifest.equalsIgnoreCase("360files")) {
				webView.setInitialScale((int) (100f * density / 2f));
			}
		}
		catch (JSONException | NullPointerException e) {
			Logger.warn("PPOverlayWebView.correctInitialScaleIfNeeded - This is not a 360 widget - " + e.getMessage());
		}
	}
}
