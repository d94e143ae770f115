/*
 * Hosts web content in a WebView, optionally under a configurable header, and passes activity
 * lifecycle and app events to page JavaScript. onCreate works out the page background from the
 * intent's fragment parameters or from saved state. loadFromIntent then resolves the URL, builds
 * the view and chrome clients through overridable factories, attaches the WebView and loads the
 * page. Subclasses set the header and content flags in their constructors, which must happen
 * before onCreate because attachWebView reads them through setupHeader. Lifecycle callbacks, a
 * local configuration broadcast and connection messages reach the page as calls on a Ralsavia
 * JavaScript object, each wrapped in try/catch.
 */
package com.ralsavia.reader.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.advertising.service.AdvertisingController;
import com.ralsavia.reader.advertising.service.AdvertisingService;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.advertising.service.WebViewStateContext;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.support.MergedJsonLoader;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.ResultCallback;
import com.ralsavia.reader.support.StringCallback;
import com.ralsavia.reader.view.PPWebView;
import com.ralsavia.reader.webview.FullscreenChromeClient;
import com.ralsavia.reader.webview.GapViewClient;
import com.ralsavia.reader.webview.JsInvoker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;

/**
 * Base activity that shows web content in a WebView with an optional header.
 */
public class AbstractWebActivity extends FragmentActivity implements JsInvoker, ResultCallback, StringCallback {

    /**
     * Created by attachWebView around the attached WebView; invoke forwards selectors to it, so
     * invoke needs attachWebView to have run first.
     */
    private WebViewStateContext webViewHelper;
    private WebView webView;
    /**
     * Page URL as last resolved by loadFromIntent, with its fragment removed; onSaveInstanceState
     * saves it when the intent has no data, and openExternal opens it.
     */
    private String currentUrl;

    /**
     * Application cast to ReaderHost; attachWebView registers this activity with it and onDestroy
     * removes it.
     */
    private ReaderHost application;
    /**
     * ARGB colour computed in onCreate and applied to the WebView in attachWebView.
     */
    private int pageBackground;
    private BitmapDrawableLoader imageLoader;
    
    /**
     * Progress bar displayed until page is fully loaded
     */
    private ProgressBar progressBar;

    /**
     * Header UI elements visibility
     */
    protected boolean headerVisible;
    protected boolean showNavigation;
    protected boolean showLogo;
    protected boolean showClose;
    /**
     * When true, loadFromIntent swaps the URL for the current issue's cached index.html, if that
     * file exists.
     */
    protected boolean localContent;
    /**
     * Header height in pixels, fixed at construction from the configured browser header height;
     * resizeWindow subtracts it from the available height.
     */
    protected final int headerHeight;

    /**
     * -1 is 0xFFFFFFFF, opaque white. Subclass constructors may replace it before onCreate, where
     * its RGB part becomes the fallback background colour.
     */
    protected int defaultBackgroundColor = -1;
    /**
     * Pixel offset used to widen the close button's touch area.
     */
    private final int touchMargin = 50;

    /**
     * Loaded with the configuration and this activity at the start of onCreate.
     */
    private final MergedJsonLoader themeConfigurator = new MergedJsonLoader();

    public AbstractWebActivity() {
        headerHeight = PPApplication.dpToPx(PPConfiguration.getInstance().getBrowserHeaderHeight());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.v("Ralsavia", "PPWebActivity.onCreate");

        super.onCreate(savedInstanceState);

        themeConfigurator.loadMerged(PPConfiguration.getInstance(), this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        imageLoader = new BitmapDrawableLoader(getResources(), getAssets());

        application = (ReaderHost) this.getApplication();

        // The layout must provide the progress, web_view, header_layout and web_view_container
        // views, which later steps look up by id.
        setContentView(R.layout.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        Intent intent = getIntent();
        Uri data = null;
        // A saved bundle takes precedence over the intent, and an empty stored value becomes
        // Uri.EMPTY, so data is never null on this path. HomeWebActivity relies on this by passing
        // a bundle it builds itself.
        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString(DATA);
            if (!TextUtils.isEmpty(uri)) {
                data = Uri.parse(uri);
            } else {
                data = Uri.EMPTY;
            }
        } else {
            data = intent.getData();
        }

        // Fallback colour from the low 24 bits of defaultBackgroundColor; with -1 this is
        // "#FFFFFF".
        String rgb = String.format("#%06X", (0xFFFFFF) & defaultBackgroundColor);
        int alpha = 255;
        if (data != null) {
            String opacity = RalsaviaUtilities.getQueryParameter(data.getFragment(), "opacity");
            if (opacity != null && opacity.length() > 0) {
                // Opacity is on a 0..10 scale; for example 5 gives 127 and 10 gives 255. A
                // non-numeric value keeps full opacity.
                try {
                    alpha = (int) (255.0 * Double.parseDouble(opacity) / 10.0);
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // The fragment's colour replaces the fallback; when the parameter is missing, the
            // fallback is restored.
            rgb = RalsaviaUtilities.getQueryParameter(data.getFragment(), "backgroundcolor");
            if (rgb == null) {
                rgb = String.format("#%06X", (0xFFFFFF) & defaultBackgroundColor);
            }
        }

        int r = 255;
        int g = 255;
        int b = 255;

        if (rgb != null && rgb.length() > 0) {
            rgb = rgb.replace("#", "");
            // The short form doubles each digit, so "#0A3" becomes "00AA33".
            if (rgb.length() == 3) {
                rgb = "" + rgb.charAt(0) + rgb.charAt(0) + rgb.charAt(1) + rgb.charAt(1) + rgb.charAt(2) + rgb.charAt(2);
            }
            // Expects three or six hex digits after any '#'; other values keep white.
            try {
                r = Integer.parseInt(rgb.substring(0, 2), 16);
                g = Integer.parseInt(rgb.substring(2, 4), 16);
                b = Integer.parseInt(rgb.substring(4, 6), 16);
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                ThrowableExtension.printStackTrace(e);
                r = 255;
                g = 255;
                b = 255;
            }
        }

        Log.d("Ralsavia", "PPWebActivity.onCreate - backgroundcolor: " + rgb + ", alpha: " + alpha + ", r: " + r + ", g: " + g
                + ", b: " + b);

        // An opacity of 0 is stored as alpha 1 rather than as fully transparent.
        pageBackground = Color.argb(alpha == 0 ? 1 : alpha, r, g, b);

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(configReceiver, new IntentFilter("FirebaseService.configurationUpdate"));
        // loadFromIntent reads the intent data again, not the restored value above, which only
        // feeds the opacity and colour parsing.
        loadFromIntent();
    }

    /**
     * On a configuration update broadcast, notifies the page; it does nothing until a WebView is
     * attached.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView != null) {
                webView.loadUrl("javascript:try { Ralsavia.onConfigurationUpdated(); } catch(e) {};");
            }
        }
    };

    @Override
    protected void onResume() {

        // The page is told about the resume before the superclass call.
        PPApplication.activityResumed(this);
        if (webView != null) {
            webView.loadUrl("javascript:try { Ralsavia.resumeActivity(); } catch(e) {};");
        }
        super.onResume();
    }

    /**
     * HomeWebActivity writes its bundle under the same literal key.
     */
    private static final String DATA = "PPWebActivity.data";

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Intent data wins over currentUrl; onCreate reads the stored string back.
        outState.putString(DATA, getIntent().getData() != null ? getIntent().getData().toString() : currentUrl);
    }

    @Override
    protected void onPause() {

        // Expects the WebView attached during onCreate. The page is told it is pausing before the
        // background pause is scheduled.
        webView.loadUrl("javascript:try { Ralsavia.pauseActivity(); } catch(e) {};");

        PPApplication.scheduleBackgroundPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Undoes addTask from attachWebView and the receiver registration from onCreate.
        application.removeTask(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(configReceiver);

        // Clear WebView resources
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The WebView's history is not consulted here, so back goes straight to the activity's
        // default handling once the page is blanked.
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except request code 84 goes to the active Facebook Session, if one exists.
        if (requestCode != 84) {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Load content based on intent data.
     */
    public void loadFromIntent() {

        // The intent must carry data. Its fragment is stripped before loading, since onCreate and
        // resizeWindow read the display parameters from the intent itself.
        currentUrl = getIntent().getData().toString();
        if (localContent) {
            // When toLocalUrl switches to a cached file, it keeps the query but not the fragment.
            currentUrl = toLocalUrl(currentUrl);
        }

        currentUrl = RalsaviaUtilities.stripFragment(currentUrl);

        PPWebView webView = (PPWebView) this.findViewById(R.id.web_view);

        // The factories run before attachWebView so that subclasses can supply their own clients.
        WebViewClient viewClient = createWebViewClient(webView);
        WebChromeClient chromeClient = createWebChromeClient(webView);

        attachWebView(webView, viewClient, chromeClient);

        loadUrl(currentUrl);
    }

    /**
     * Attaches a WebView instance to the receiver.
     */
    public void attachWebView(WebView webView, WebViewClient viewClient, WebChromeClient chromeClient) {

        this.webView = webView;
        webViewHelper = new WebViewStateContext(this.webView);

        // A hardware layer is used only when the hwacceleration query value is "true", ignoring
        // case; any other value, or none, gives a software layer.
        if (currentUrl != null) {
            String hwaStr = RalsaviaUtilities.getQueryParameter(currentUrl, "hwacceleration");
            Boolean hwa = Boolean.parseBoolean(hwaStr);
            this.setHardwareAcceleration(hwa);
        }

        application.addTask(this);

        // pageBackground and the header flags must already be set, by onCreate and by the subclass
        // constructor.
        this.webView.setBackgroundColor(pageBackground);
        this.setupHeader();

        // Set the viewClient
        this.webView.setWebViewClient(viewClient);

        // Set the chromeClient
        this.webView.setWebChromeClient(chromeClient);

    }

    /**
     * Both layer types exist from API 11; if no WebView is attached, nothing changes.
     */
    @TargetApi(11)
    private void setHardwareAcceleration(boolean hardware) {
        if (this.webView != null) {
            int layerType = hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE;
            this.webView.setLayerType(layerType, null);
        }
    }

    public void loadUrl(String url) {
        String base = PPApplication.getBaseUrl();
        // A URL with no ':' counts as relative and needs a base URL. With no base, nothing is
        // loaded and only an error is logged.
        if (base == null && !url.contains(":")) {
            String webErrorTitle = application.getResources().getString(R.string.web_view_error_title);
            String webErrorDescription = null;
            if (url.contains("gallery.html")) {
                webErrorDescription = application.getResources().getString(R.string.web_view_gallery) + " "
                        + application.getResources().getString(R.string.web_view_error_description);
            } else {
                webErrorDescription = application.getResources().getString(R.string.web_view_content) + " "
                        + application.getResources().getString(R.string.web_view_error_description);
            }
            Log.e("Ralsavia", "PPWebActivity.loadUrl - HomeBaseUrl is null");
        } else {

            if (!url.contains(":") && base != null) {
                url = PPApplication.joinPath(base, url);
            }

            Log.d("Ralsavia", "PPWebActivity.loadUrl - " + url);
            // baseUrl is only logged.
            String baseUrl = (url.lastIndexOf('/') > 0) ? url.substring(0, url.lastIndexOf('/')) : url;
            Log.d("Ralsavia", "PPWebActivity.loadUrl - url: " + url + ", baseUrl: " + baseUrl);

            this.webView.loadUrl(url);
        }
    }

    private String toLocalUrl(String url) {
        try {
            PPIssue issue = PPApplication.getInstance().getCurrentIssue();
            String sourcePath = issue.getExtra(currentUrl);

            String cachePath;
            cachePath = PageCache.getInstance().getIssueCacheFilePath(issue, sourcePath) + "/index.html";

            if (new File(cachePath).exists()) {
                Uri uri = Uri.parse(url);
                String query = uri.getQuery();
                url = String.format("file://%s%s", cachePath, query != null ? "?" + query : "");
            }
        } catch (NullPointerException e) {
            /* Suppressed */
        }
        return url;
    }

    /**
     * Sets up the header according to the visibility flags.
     */
    protected void setupHeader() {
        FrameLayout header = (FrameLayout) findViewById(R.id.header_layout);
        debug.assertion.Assertions.assertNotNull(header);
        // A hidden header uses INVISIBLE, and its height is set to 0 below so it takes no space.
        header.setVisibility(headerVisible ? View.VISIBLE : View.INVISIBLE);
        Log.v("Ralsavia", "PPAbstractHeaderActivity.setHeader - setVisibility: " + headerVisible);

        if (headerVisible) {

            setHeaderBackground(header);

            if (showLogo) {
                setHeaderLogo(header);
            }

            if (showNavigation) {
                // With navigation buttons shown, the logo is centred in the header's
                // RelativeLayout.
                ImageView logo = (ImageView) header.findViewById(R.id.header_logo);
                RelativeLayout.LayoutParams lpLogo = (RelativeLayout.LayoutParams) logo.getLayoutParams();
                lpLogo.addRule(RelativeLayout.CENTER_IN_PARENT);
                logo.setLayoutParams(lpLogo);

                setForwardButton(header);
                setBackButton(header);
                setOpenExternalButton(header);
            }

            if (showClose) {
                setCloseButton(header);
            }
        }

        // Same configured height as headerHeight, recomputed here, or 0 when the header is hidden.
        int height = 0;
        if (headerVisible) {
            height = PPApplication.dpToPx(PPConfiguration.getInstance().getBrowserHeaderHeight());
        }
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height;
        header.setLayoutParams(lp);
    }

    /**
     * Uses the home-folder asset unless the configuration marks a plist source, in which case the
     * configured header URL is resolved through the page cache. A file that does not decode leaves
     * the background untouched.
     */
    private void setHeaderBackground(FrameLayout header) {
        ImageView background = (ImageView) header.findViewById(R.id.header_background);

        String pathToImage = RalsaviaUtilities.getHomeFolderPath() + "/" + "assets" + "/"
                + "ui-browser-header-background" + ".png";

        if (isPlistSource()) {
            pathToImage = resolveHeaderPath(HEADER_URL);
        }

        Bitmap bitmap = BitmapFactory.decodeFile(pathToImage);
        if (bitmap != null) {
            setHeaderBitmap(background, bitmap);
        }
    }

    /**
     * Looks up a configuration key and fetches that URL synchronously into the page cache,
     * returning the cached file's absolute path. On IOException, the configured URL itself is
     * returned.
     */
    private String resolveHeaderPath(String selector) {
        PPConfiguration conf = PPConfiguration.getInstance();
        String headerUrl = conf.getConfiguration(selector);
        PageCache cache = PageCache.getInstance();
        File cachedUrlFile;
        try {
            cachedUrlFile = cache.getCachedFileSync(headerUrl, false);
            headerUrl = cachedUrlFile.getAbsolutePath();
        } catch (IOException e) {
            Log.w("Ralsavia",
                    "PPAbstractHeaderActivity.loadHeaderCloseButton - warning: Can't download the following header file: " + headerUrl + " - "
                            + e);
        }
        return headerUrl;
    }

    /**
     * True only when the "from-plist" setting equals "true", ignoring case; a null setting counts
     * as false.
     */
    private boolean isPlistSource() {
        PPConfiguration conf = PPConfiguration.getInstance();
        String pathFrom = conf.getConfiguration(FROM_PLIST);
        boolean isPlist = pathFrom != null && pathFrom.equalsIgnoreCase("true");
        return isPlist;
    }

    /**
     * Width fills the parent; height is the bitmap's pixel height passed through dpToPx.
     */
    private void setHeaderBitmap(ImageView image, Bitmap bitmap) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = PPApplication.dpToPx(bitmap.getHeight());

        params.gravity = Gravity.FILL;
        Log.v("Ralsavia",
                "PPAbstractHeaderActivity.setHeaderBackgroundImage - layout size " + params.width + "x" + params.height);
        image.setLayoutParams(params);

        @SuppressWarnings("deprecation")
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        image.setBackgroundDrawable(drawable);
    }

    private void setHeaderLogo(FrameLayout header) {
        ImageView logo = (ImageView) header.findViewById(R.id.header_logo);

        String pathToImage = RalsaviaUtilities.getHomeFolderPath() + "/" + "assets" + "/"
                + "ui-browser-header-logo" + ".png";
        if (isPlistSource()) {
            pathToImage = resolveHeaderPath(LOGO_URL);
        }

        loadIcon(logo, pathToImage);
    }

    /**
     * A null result from the loader leaves the button's current image in place.
     */
    private void loadIcon(ImageView button, String path) {
        BitmapDrawable drawable = imageLoader.loadFromPath(path, 24);

        if (drawable != null) {
            button.setImageDrawable(drawable);
        }
    }

    /**
     * Navigation icons always come from the home-folder assets; only the background, logo and
     * close icon follow the plist setting.
     */
    private void setForwardButton(FrameLayout header) {
        String pathToImage = RalsaviaUtilities.getHomeFolderPath() + "/" + "assets" + "/"
                + "ui-browser-forward-icon" + ".png";

        setNavIcon(header, R.id.header_forward_nav, pathToImage);
    }

    private void setBackButton(FrameLayout header) {
        String pathToImage = RalsaviaUtilities.getHomeFolderPath() + "/" + "assets" + "/"
                + "ui-browser-back-icon" + ".png";

        setNavIcon(header, R.id.header_back_nav, pathToImage);
    }

    private void setOpenExternalButton(FrameLayout header) {
        String pathToImage = RalsaviaUtilities.getHomeFolderPath() + "/" + "assets" + "/"
                + "ui-browser-open-in-browser-icon" + ".png";

        setNavIcon(header, R.id.header_open_external, pathToImage);
    }

    /**
     * Loads the close icon. After posting, it wires a click that finishes the activity and widens
     * the button's touch area.
     */
    private void setCloseButton(final FrameLayout headerLayout) {

        String pathToImage = RalsaviaUtilities.getHomeFolderPath() + "/" + "assets" + "/"
                + "ui-browser-close-icon" + ".png";

        if (isPlistSource()) {
            pathToImage = resolveHeaderPath(CLOSE_URL);
        }

        final ImageView closeButton = (ImageView) headerLayout.findViewById(R.id.header_close);
        // Deferred through post so that getHitRect and getRight are read later on the UI thread,
        // after the views have bounds, rather than while they are still zero.
        headerLayout.post(new Runnable() {

            @Override
            public void run() {
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // Increase touch area
                Rect touchRectPort = new Rect();
                closeButton.getHitRect(touchRectPort);
                // The hit rectangle is in the parent's coordinates; the offsets add the header's
                // right edge and touchMargin to it.
                touchRectPort.left += headerLayout.getRight() - touchMargin;
                touchRectPort.top += touchMargin / 2;
                touchRectPort.right += headerLayout.getRight() + touchMargin;
                touchRectPort.bottom += touchMargin + touchMargin / 2;

                // Composite increased touch area
                TouchDelegate touchDelegate = new TouchDelegate(touchRectPort, closeButton);

                // The delegate goes on the parent because TouchDelegate areas are checked in the
                // parent's coordinates.
                if (View.class.isInstance(closeButton.getParent())) {
                    ((View) closeButton.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

        loadIcon(closeButton, pathToImage);
    }

    private void setNavIcon(FrameLayout header, int id, String url) {
        ImageView target = (ImageView) header.findViewById(id);
        loadIcon(target, url);
    }

    // Lets subclasses adjust the window attributes; fills the window by default
    protected WindowManager.LayoutParams configureWindow(WindowManager.LayoutParams p) {
        p.gravity = Gravity.FILL;
        return p;
    }

    /**
     * Resizes the window according to the orientation, ppbw, ppbh and ppbi fragment parameters.
     */
    public void resizeWindow() {
        // Reads the intent's fragment, so intent data must be present. The available size is the
        // container parent's size minus the header, so this needs to run after layout to see
        // nonzero sizes.
        int headerHeightLocal = headerVisible ? headerHeight : 0;

        // Pushes the WebView below the header.
        if (headerVisible && headerHeightLocal > 0 && webView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.topMargin = headerHeightLocal;
        }

        RelativeLayout webViewContainer = (RelativeLayout) this.findViewById(R.id.web_view_container);
        debug.assertion.Assertions.assertNotNull(webViewContainer);

        FrameLayout aux = (FrameLayout) webViewContainer.getParent();
        int orgWidth = aux.getWidth();
        int orgHeight = aux.getHeight() - headerHeightLocal;

        // read custom params from url
        Intent intent = getIntent();
        Uri data = intent.getData();
        String orientationStr = RalsaviaUtilities.getQueryParameter(data.getFragment(), "orientation");
        boolean isLandscape = "landscape".equalsIgnoreCase(orientationStr);
        boolean isPortrait = "portrait".equalsIgnoreCase(orientationStr);
        // Only an exact "landscape" or "portrait", ignoring case, locks the orientation.
        if (isPortrait || isLandscape) {
            setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String ppbw = RalsaviaUtilities.getQueryParameter(data.getFragment(), "ppbw");
        String ppbh = RalsaviaUtilities.getQueryParameter(data.getFragment(), "ppbh");
        String ppbi = RalsaviaUtilities.getQueryParameter(data.getFragment(), "ppbi");

        // Screen dimensions
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight() - headerHeightLocal;

        // inset
        if (ppbi != null) {
            // ppbi needs exactly four comma-separated integers, applied as pixel margins in top,
            // left, bottom, right order. Once applied, ppbw and ppbh are ignored.
            String[] parts = ppbi.split(",");
            if (parts != null && parts.length == 4) {
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) webViewContainer.getLayoutParams();
                p.topMargin = Integer.parseInt(parts[0]);
                p.leftMargin = Integer.parseInt(parts[1]);
                p.bottomMargin = Integer.parseInt(parts[2]);
                p.rightMargin = Integer.parseInt(parts[3]);
                webViewContainer.setLayoutParams(p);
                // configure window
                WindowManager.LayoutParams paramLayout = this.configureWindow(this.getWindow().getAttributes());
                this.getWindow().setAttributes(paramLayout);
                ppbw = null;
                ppbh = null;

                Log.d("Ralsavia",
                        "PPWebActivity.setWindowSize - ?ppbi=" + p.topMargin + "," + p.leftMargin + "," + p.bottomMargin + "," + p.rightMargin);
            } else {
                Log.w("Ralsavia", "PPWebActivity.setWindowSize - ?ppbi=" + ppbi + " (expects top,left,bottom,right instead)");
            }
        }

        // width
        int ppbwParsed = 0;
        // The sign is dropped and the dp value is converted to pixels and capped at the available
        // width; for example, ppbw=-300 becomes 300 dp. A non-numeric value parses as 0.
        // PanelWebActivity reads the sign separately to align right.
        if (ppbw != null) {
            try {
                ppbwParsed = Integer.parseInt(ppbw);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }

            int newWidth = ppbwParsed < 0 ? -1 * ppbwParsed : ppbwParsed;

            newWidth = PPApplication.dpToPx(newWidth);
            ppbwParsed = Math.min(newWidth, orgWidth);

            Log.d("Ralsavia", "PPWebActivity.setWindowSize - ppbw: " + newWidth + ", actual: " + ppbwParsed);
        } else {
            ppbwParsed = orgWidth;
        }

        // height
        int ppbhParsed = 0;
        // Unlike the width, the height keeps its sign before conversion and capping.
        if (ppbh != null) {
            try {
                ppbhParsed = Integer.parseInt(ppbh);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }

            int newHeight = PPApplication.dpToPx(ppbhParsed);
            ppbhParsed = Math.min(newHeight, orgHeight);

            Log.d("Ralsavia", "PPWebActivity.setWindowSize - ppbh: " + newHeight + ", actual: " + ppbhParsed);
        } else {
            ppbhParsed = orgHeight;
        }
        Log.v("Ralsavia", "PPAbstractWebViewActivity.setWindowSize - screen: " + screenWidth + "x" + screenHeight + ", window: "
                + orgWidth + "x" + orgHeight + ", header: " + headerHeightLocal + ", ppbw: " + ppbw + ", ppbh: " + ppbh + ", resized: "
                + ppbwParsed + "x" + ppbhParsed);

        // The window is resized only if one dimension is below both the available area and the
        // screen. With an available width of 1080 and ppbw converting to 600 pixels, the width
        // becomes 600 and, without ppbh, the height stays MATCH_PARENT. A reduced height has the
        // header added back.
        if ((ppbwParsed < orgWidth && ppbwParsed < screenWidth) || (ppbhParsed < orgHeight && ppbhParsed < screenHeight)) {
            int actualWidth = ppbwParsed < orgWidth ? ppbwParsed : ViewGroup.LayoutParams.MATCH_PARENT;
            int actualHeight = ppbhParsed < orgHeight ? ppbhParsed + headerHeightLocal : ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setLayout(actualWidth, actualHeight);
            // configure window
            WindowManager.LayoutParams paramLayout = this.configureWindow(this.getWindow().getAttributes());
            this.getWindow().setAttributes(paramLayout);
       }
    }

    /**
     * Overridable factory; loadFromIntent calls it before attachWebView.
     */
    protected WebViewClient createWebViewClient(WebView wv) {
        WebViewClient webViewClient = new GapViewClient(this, wv);
        return webViewClient;
    }

    protected WebChromeClient createWebChromeClient(WebView wv) {
        WebChromeClient chromeClient = new FullscreenChromeClient(this, wv);
        return chromeClient;
    }

    /**
     * @return the progress bar of this activity's layout
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    // Button callbacks

    public void goBack(View view) {
        // Steps back only when the WebView has history; otherwise the tap does nothing.
        Log.d("Ralsavia", "PPAbstractWebViewActivity.goBack - can go? " + webView.canGoBack());
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward(View view) {
        Log.d("Ralsavia", "PPAbstractWebViewActivity.goForward - can go? " + webView.canGoForward());
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void openExternal(View view) {
        Log.d("Ralsavia", "PPAbstractWebViewActivity.openExternal ");
        // Opens the loaded URL, which has no fragment and may be a local file URL, then finishes
        // this activity.
        PPApplication.openUrl(this, currentUrl);

        close(view);
    }

    public void close(View view) {
        Log.d("Ralsavia", "PPAbstractWebViewActivity.close");
        finish();
    }

    protected WebView getWebView() {
        return webView;
    }

    /**
     * Fires the onConnectionChange event towards the javascript side.
     */
    @Override
    public void onMessage(String connectionType) {
        if (webView != null) {
            // The connection type is placed inside a single-quoted JavaScript string; a failure in
            // the page is logged to the console.
            webView.loadUrl("javascript:try{Ralsavia.onConnectionChange('" + connectionType
                    + "');}catch(e){console.log('exception firing onConnectionChange Ralsavia event from native');};");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResult(AdvertisingController advertisingController) {
        // No banner is shown for panel activities or while an overlay is up. The controller must
        // be an AdvertisingService for the cast to succeed.
        if (!(this instanceof PanelWebActivity) && !((AdvertisingService) advertisingController).isOverlayShown()) {
            advertisingController.showBanner(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(String selector, Object args) {
        // Only the selector is forwarded; args are ignored and null is returned. Needs
        // attachWebView to have created webViewHelper.
        webViewHelper.notify(selector);
        return null;
    }

    /**
     * Configuration keys read by isPlistSource and resolveHeaderPath.
     */
    private static final String HEADER_URL = "header-url";
    private static final String LOGO_URL = "logo-url";
    private static final String CLOSE_URL = "close-icon-url";
    private static final String FROM_PLIST = "from-plist";
}
