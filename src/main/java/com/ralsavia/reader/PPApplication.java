/*
 * Serves as the process-wide application object. It publishes itself as the static ReaderHost,
 * tracks which FragmentActivity is in front, and routes the URLs passed to openUrl and its
 * overloads to the matching screen, dialog, system intent or local broadcast. activityResumed and
 * scheduleBackgroundPause are the static hooks for an activity coming to the front and leaving it.
 * Together they keep currentActivity up to date, bind the advertising controller, check for
 * configuration updates, register the browser-URL receiver, and pause WebView timers when no
 * activity has resumed for two seconds. Most of the state is static and shared between these
 * paths, while fonts, the user session, density and display type are loaded lazily and then
 * cached.
 */
package com.ralsavia.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.facebook.stetho.Stetho;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.reader.activity.AbstractWebActivity;
import com.ralsavia.reader.activity.HomeWebActivity;
import com.ralsavia.reader.activity.MainReaderActivity;
import com.ralsavia.reader.activity.PPBrowserActivity;
import com.ralsavia.reader.activity.PPGalleryActivity;
import com.ralsavia.reader.activity.PPHeaderActivity;
import com.ralsavia.reader.activity.PPImageGalleryActivity;
import com.ralsavia.reader.activity.PPSignInActivity;
import com.ralsavia.reader.activity.folioreader.FolioReaderListener;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;
import com.ralsavia.reader.advertising.AdvertisingBinder;
import com.ralsavia.reader.advertising.service.AdvertisingController;
import com.ralsavia.reader.advertising.service.AdvertisingService;
import com.ralsavia.reader.receiver.UrlReceiver;
import com.ralsavia.reader.exceptions.MissingConfigKeyException;
import com.ralsavia.reader.fragment.dialogs.AudioDialog;
import com.ralsavia.reader.model.ConfigurationListener;
import com.ralsavia.reader.model.DownloadQueue;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.PPUser;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.notes.NoteList;
import com.ralsavia.reader.model.notes2.NotesStorage;
import com.ralsavia.reader.model.rects.PageRectsList;
import com.ralsavia.reader.model.rects.store.RectStore;
import com.ralsavia.reader.model.remotearchive.ArchiveType;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.model.remotearchive.LocalIssuesArchive;
import com.ralsavia.reader.model.remotearchive.RemoteIssuesArchive;
import com.ralsavia.reader.service.AdService;
import com.ralsavia.reader.service.AdServiceBinder;
import com.ralsavia.reader.service.SocialBinder;
import com.ralsavia.reader.service.SocialService;
import com.ralsavia.reader.service.firebase.FirebaseCallback;
import com.ralsavia.reader.service.firebase.FirebaseConfigWatcher;
import com.ralsavia.reader.service.firebase.FirebaseService;
import com.ralsavia.reader.share.FacebookResponseListener;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.share.ShareResultForwarder;
import com.ralsavia.reader.share.ShareResultHandler;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.share.ShareUrlTask;
import com.ralsavia.reader.share.TwitterResponseListener;
import com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelper;
import com.ralsavia.reader.splash.SplashStateManager;
import com.ralsavia.reader.support.DialogHelper;
import com.ralsavia.reader.support.DownloadNotification;
import com.ralsavia.reader.support.EmptyCallbacks;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.IssueDownloader;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.support.MailtoParser;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.ResultCallback;
import com.ralsavia.reader.support.ShareImagesTask;
import com.ralsavia.reader.support.StringCallback;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.support.content.CachedContentManager;
import com.ralsavia.reader.support.content.ContentManager;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.navigation.ListResultCallback;
import com.ralsavia.reader.tracking.EventTracker;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash reports go over HTTP as JSON; initAcra builds the real endpoint at runtime from a string
 * resource followed by the package name, and skips crash reporting setup when that resource is
 * empty.
 */
@ReportsCrashes(formUri = "", reportType = HttpSender.Type.JSON)
public class PPApplication extends MultiDexApplication implements ReaderHost, ConfigurationListener {

	/**
	 * Shared handler behind postToMain; the timer task in scheduleBackgroundPause runs on a Timer
	 * thread and goes through this handler to reach the thread the handler was created on before
	 * touching a WebView.
	 */
	private static final Handler mainHandler = new Handler();
	private static int placeholderIcon = R.drawable.null_icon;
	private static int defaultIconResId = R.drawable.null_icon;

	/**
	 * Controller obtained from the AdvertisingService binder in bindReaderService; it stays null
	 * until that connection callback runs, so most uses check for null first.
	 */
	private static AdvertisingController downloadService;
	/**
	 * Set only in the connection callback of startSocialService; the login, logout, loginStatus,
	 * invitefriends and androidOAuth branches of handleInternalUrl dereference it, so those
	 * commands need the service connected first.
	 */
	private static SocialService socialService;

	/**
	 * Built lazily by getBaseUrl and reused afterwards; it is recomputed whenever it is found
	 * empty.
	 */
	private static String baseUrl = null;
	private static MediaPlayer audioPlayer;

	/**
	 * Must be set through setHomeActivityClass before the first activityResumed or
	 * handleConfigUpdate, because both call isInstance on it; restartHome also uses it as the
	 * intent target.
	 */
	private static Class<? extends FragmentActivity> homeActivityClass;
	/**
	 * Panel screen started by showMessageResource, initialised on first use by
	 * initPanelActivityClass.
	 */
	private static Class panelActivityClass;

	public static boolean enabled = false;
	/**
	 * Guards trackLaunch so the launch time is reported once; activityResumed clears it whenever
	 * the home activity resumes, allowing one more report.
	 */
	private static boolean launchRecorded = false;

	/**
	 * Process-wide ReaderHost, assigned in onCreate or replaced through setInstance; the static
	 * helpers reach the app through it.
	 */
	private static ReaderHost instance;

	/**
	 * Activity in front: set in activityResumed and cleared by scheduleBackgroundPause only when
	 * the pausing activity is still the recorded one. It is the fallback context for starting
	 * intents and the owner of dialogs.
	 */
	private static FragmentActivity currentActivity = null;
	/**
	 * Activity class to start on the next activityResumed; the style watcher in
	 * bindFirebaseService sets it before finishing a reader activity, so the same screen opens
	 * again with the new style.
	 */
	private static Class<? extends Activity> pendingActivityClass;

	private static boolean configUpdatePending = false;
	/**
	 * Recreated each time the home activity resumes, after the receivers of the previous instance
	 * are unregistered.
	 */
	private static SplashStateManager loadingHelper;
	/**
	 * Delayed pause task from scheduleBackgroundPause; activityResumed cancels it, so a quick
	 * switch between activities does not pause the app.
	 */
	private static Timer backgroundTimer;

	/**
	 * False until the first activity resumes after process start or after a completed background
	 * pause; it gates resumeActivity in activityResumed and the forced-update dialog in
	 * tryToUpdateConfiguration.
	 */
	private static boolean firstActivityStarted;

	static long lastActivityTime = 0;

	static Context appContext = null;
	private Typeface boldFont;
	private Typeface italicFont;
	private Typeface boldItalicFont;
	private Typeface regularFont;

	/** Flag indicating the app to be in foreground state*/
	static boolean isInForeground = false;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Screen density cached by dpToPx on its first call; -1 marks it as not yet read.
	 */
	private static float cachedDensity = -1;
	/**
	 * Chosen in onConfigurationLoaded from the archive-type setting; null until a configuration
	 * has been loaded.
	 */
	private IssueArchive archiveSource;

	/**
	 * Bound lazily by reload; showStatus does nothing while it is null.
	 */
	private AdService contentService;
	private DownloadNotification serviceHelper;
	private FirebaseConfigWatcher toolbarStyleListener;

	/**
	 * Captured once in onCreate; getCurrentPage and getPageCount read this snapshot, so unlike
	 * getDisplayMetrics they do not follow later changes of the display state.
	 */
	private DisplayMetrics displayMetrics;

	private ApplicationState launchTracker;

	private ContentManager downloadManager;

	private final DownloadQueue dataStore = new DownloadQueue();
	private final FileHelper fileStorage = new FileHelper(this);
	private final Map<String, Typeface> fontCache = new HashMap<String, Typeface>();
	/**
	 * Activities implementing ResultCallback that resumed before the advertising controller was
	 * loaded; flushPendingBindings hands them the controller and empties the list.
	 */
	private final List<ResultCallback> pendingBindings = new ArrayList<ResultCallback>();
	/**
	 * Copy-on-write so a listener can add or remove itself while clearCache is iterating.
	 */
	private final List<StringCallback> listeners = new CopyOnWriteArrayList<StringCallback>();
	private final List<ListResultCallback> configListeners = new CopyOnWriteArrayList<ListResultCallback>();
	/**
	 * Changed configuration paths from a STRUCTURE-level update that arrived while no config
	 * listener was registered; a later such update overwrites the earlier one.
	 */
	private List<String> pendingConfigPaths = null;
	private ShareResultHandler shareHandler;
	private FolioReaderListener folioCallback;
	EventTracker analyticsTracker;

	private Dialog loadingDialog;
	/**
	 * Set by setFullscreen and read back by isConnected; while it is false the background pause
	 * also stops WebView timers.
	 */
	private boolean keepAlive = false;

	public boolean timeoutExpired = false;
	private final Handler uiHandler = new Handler();
	private PPIssue currentIssue;
	/**
	 * Clears timeoutExpired only while the app is in the foreground, but resets lastActivityTime
	 * to 0 in either case.
	 */
	private final Runnable idleResetTask = new Runnable() {

		@Override
		public void run() {
			if (isInForeground) {
				try {
					timeoutExpired = false;
				} catch (Exception e) {
					Log.e("Ralsavia", "PPApplication.mUpdateTimeTask", e);
				}
			}

			lastActivityTime = 0;
		}
	};

	private PPUser currentUser;

	UrlReceiver browserUrlReceiver;


	/**
	 * Asserts that the instance has been set; onCreate assigns it as its very first step.
	 */
	public static ReaderHost getInstance() {
		debug.assertion.Assertions.assertNotNull(instance);
		return instance;
	}

	private void initStetho() {
		Stetho.initializeWithDefaults(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
	}

	@Override
	public void onCreate() {
		// Published before super.onCreate and every other start-up step, so anything started from
		// here can already reach the app through getInstance.
		instance = this;
		super.onCreate();
		if (isReady()) {
			initStetho();
		}

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// The cookie sync singleton has to exist before CookieSyncManager.getInstance is called
		// anywhere in the app.
		CookieSyncManager.createInstance(this);

		// Registers for onConfigurationLoaded, which picks the issue archive and may start the
		// Firebase service.
		PPConfiguration.getInstance().addListener(this);
		// Rendering uses absolute values, so the screen size has to be detected
		Display defaultDisplay = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Log.d("Ralsavia", "PPApplication.onCreate - screen is " + defaultDisplay.getWidth() + "x" + defaultDisplay.getHeight());

		// Metrics are snapshotted here for ApplicationState and for getCurrentPage and
		// getPageCount.
		this.displayMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(displayMetrics);

		// launchTracker is read later by trackLaunch for the launch time and the launch count.
		launchTracker = ApplicationState.init(this, displayMetrics, defaultDisplay, null, null);
		this.initAcra();

		// The social service is started and bound from app start, but socialService stays null
		// until its connection callback fires.
		startSocialService(this);
	}

	private void initAcra() {
		// ACRA is initialised only when this resource is non-empty; a configuration error is
		// printed and the app continues without crash reporting.
		String url = getString(R.string.birdflight_url);
		if (!TextUtils.isEmpty(url)) {
			try {
				ACRA.init(this, new ConfigurationBuilder(this).setFormUri(url + getPackageName()).build());
			} catch (ACRAConfigurationException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Binds AdService while contentService is null; binding is asynchronous, so showStatus keeps
	 * skipping until onServiceConnected has stored the service.
	 */
	@Override
	public void reload() {
		Intent mIntentService = new Intent(this, AdService.class);

		ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                AdServiceBinder binder = (AdServiceBinder) service;
                contentService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {

            }
        };

		if (contentService == null)
			bindService(mIntentService, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Reads fresh metrics on every call, so the result follows the current display state, unlike
	 * the snapshot taken in onCreate.
	 */
	@Override
	public DisplayMetrics getDisplayMetrics() {
		Display defaultDisplay = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * Longer side of the display snapshot from onCreate, independent of orientation: a 1080x1920
	 * screen gives 1920 both in portrait and landscape.
	 */
	@Override
	public int getCurrentPage() {
		return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	/**
	 * Shorter side of the same snapshot: 1080 for a 1080x1920 screen.
	 */
	@Override
	public int getPageCount() {
		return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	/**
	 * All four style variants are loaded on the first call and kept, since loadFontFromAssets
	 * falls back to Typeface.DEFAULT instead of returning null. The result is then picked by
	 * Typeface style constant; any other value, NORMAL included, gets the regular face.
	 */
	@Override
	public Typeface getTypefaceById(int style) {

		final String baseName = "app-font";

		if (boldFont == null) {
			boldFont = this.loadFontFromAssets("assets/" + baseName + "-bold.ttf");
		}

		if (italicFont == null) {
			italicFont = this.loadFontFromAssets("assets/" + baseName + "-italic.ttf");
		}

		if (boldItalicFont == null) {
			boldItalicFont = this.loadFontFromAssets("assets/" + baseName + "-bold-italic.ttf");
		}

		if (regularFont == null) {
			regularFont = this.loadFontFromAssets("assets/" + baseName + ".ttf");
		}

		Typeface ret;

		switch (style) {
            case Typeface.BOLD:
                ret = boldFont;
                break;
            case Typeface.ITALIC:
                ret = italicFont;
                break;
            case Typeface.BOLD_ITALIC:
                ret = boldItalicFont;
                break;
            default:
                ret = regularFont;
                break;
		}

		return ret;
	}

	/**
	 * Loads a font file relative to the base URL folder, falling back to the default typeface on errors.
	 */
	private Typeface loadFontFromAssets(String validFontFileFromHtmlUrl) {

		// The file path is the base URL without its scheme plus the given relative name, so
		// 'assets/app-font.ttf' is looked up as a file under the home folder, not among the APK
		// assets; parse or load errors are logged and the default typeface is returned.
		Typeface customFont = Typeface.DEFAULT;

		try {
			Uri parsed = Uri.parse(getBaseUrl());
			String filename = validFontFileFromHtmlUrl;
			File fontFile = new File(parsed.getEncodedSchemeSpecificPart() + filename);
			customFont = getTypefaceFromFile(fontFile);

		} catch (Exception e) {
			Logger.warn("Error assigning customized font file: " + validFontFileFromHtmlUrl + " " + e.getMessage());
		}

		return customFont;
	}

	/**
	 * Cached per absolute path, misses included: when the file is absent, Typeface.DEFAULT (or the
	 * bundled Roboto-Regular asset below Ice Cream Sandwich) is stored, so later calls return it
	 * without touching the disk even if the file appears afterwards.
	 */
	@Override
	public Typeface getTypefaceFromFile(File fontFile) {
		String filename = fontFile.getAbsolutePath();
		Typeface customFont = fontCache.get(filename);

		if (customFont == null) {
			customFont = Typeface.DEFAULT;

			if (fontFile.exists()) {
				customFont = Typeface.createFromFile(fontFile);

			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				customFont = getTypefaceByFamily("Roboto-Regular");
			}

			fontCache.put(filename, customFont);
		}

		return customFont;
	}

	/**
	 * Reports whether the app runs as the viewer bundle; initDownloadManager starts the Firebase
	 * service only when this is true.
	 */
	@Override
	public boolean isPaused() {
		return RalsaviaUtilities.isAppViewerBundle(this);
	}

	@Override
	public Typeface getTypefaceByFamily(String family) {
		String key = "androidAsset://" + family;
		Typeface customFont = fontCache.get(key);

		if (customFont == null) {
			String fontPathName = family + ".ttf";
			customFont = Typeface.createFromAsset(getAssets(), fontPathName);
			fontCache.put(key, customFont);
		}

		return customFont;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	public static FragmentActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Static hook for an activity coming to the front; the steps below run in this order on every
	 * resume.
	 */
	public static void activityResumed(FragmentActivity activity) {

		// Dismisses any loading dialog left open by the previous screen.
		instance.refresh();

		// Resuming the home activity starts a fresh splash state and lets trackLaunch report once
		// more.
		if (homeActivityClass.isInstance(activity)) {
			if (loadingHelper != null)
				loadingHelper.unregisterReceivers();
			loadingHelper = new SplashStateManager((Context) instance);
			launchRecorded = false;
		}

		currentActivity = activity;
		// Started from the activity that just resumed, so a reader finished by the style watcher
		// opens again on top of it.
		if (pendingActivityClass != null) {
			currentActivity.startActivity(new Intent(currentActivity, pendingActivityClass));
			pendingActivityClass = null;
		}

		// Attaches the advertising controller to the activity in front; skipped until the service
		// has connected.
		if (downloadService != null) {
			downloadService.bindActivity(activity);
		}

		// Cancelling pending pause request, if any
		if (backgroundTimer != null) {
			backgroundTimer.cancel();
		}

		// The full resume work in resumeActivity runs once per foreground session: at process
		// start, or after the background timer has reset the flag.
		if (!firstActivityStarted) {
			instance.resumeActivity(activity);
			firstActivityStarted = true;
		}

		// stopActivity starts the tracker's per-activity tracking, then pauseActivity hands the
		// advertising controller to the activity or queues it.
		getInstance().stopActivity(activity);

		instance.pauseActivity(activity);
	}

	@Override
	public void stopActivity(Activity activity) {
		analyticsTracker.resumeActivityTracking(activity);
	}

	/**
	 * Counterpart of activityResumed for an activity leaving the front: its tracking stops at
	 * once, while the app-wide pause takes effect only if no activity has resumed within two
	 * seconds.
	 */
	public static void scheduleBackgroundPause(final Activity activity) {
		getInstance().destroyActivity(activity);

		TimerTask scheduledPause = new TimerTask() {

			@Override
			public void run() {

				// Another activity resumed in the meantime, so the app is still in the foreground
				// and nothing is paused.
				if (currentActivity != null) return;

				// Lets the next activityResumed run resumeActivity again, which resumes WebView
				// timers, rebinds and re-registers the receiver.
				firstActivityStarted = false;

				if (downloadService != null)
					((AdvertisingService) downloadService).setOverlayShown(false);

				// isConnected returns the keepAlive flag from setFullscreen; only when it is false
				// are JavaScript timers paused, and since pauseTimers acts on every WebView in the
				// process, a throwaway instance is enough.
				if (!instance.isConnected()) {
					// Suspending JavaScript requires the UI thread
					postToMain(new Runnable() {

						@Override
						public void run() {
							final WebView wv = new WebView((Context) instance);
							wv.pauseTimers();
						}
					});
				}

				// Unregisters browserUrlReceiver; resumeActivity registers it again on the next
				// foreground session.
				getInstance().finishReading();
			}
		};

		backgroundTimer = new Timer();
		backgroundTimer.schedule(scheduledPause, 2000);	// Allow two seconds transition between activities before suspending the application

		// Only the activity still recorded as current is cleared, so a different activity that has
		// already resumed keeps its place.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void destroyActivity(Activity activity) {
		analyticsTracker.pauseActivityTracking(activity);
	}

	/**
	 * Listens for the action sent by broadcastBrowserUrl and broadcastBrowserUrlWithTarget; called
	 * from resumeActivity and undone by finishReading.
	 */
	public void registerBrowserReceiver() {
		LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
		localBroadcaster.registerReceiver(browserUrlReceiver, new IntentFilter("com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver"));
	}

	@Override
	public void finishReading() {
		LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
		localBroadcaster.unregisterReceiver(browserUrlReceiver);
	}

	public static void postToMain(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/**
	 * Returns true as soon as any network reported by the ConnectivityManager is connected;
	 * openGalleryForIssue uses it to choose the online gallery over the issue's local copy.
	 */
	@Override
	public boolean isLoggedIn() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = manager.getAllNetworkInfo();

		for (NetworkInfo info : networkInfo) {
			if (info.isConnected())
				return true;
		}
		return false;
	}

	/**
	 * Network type as reported by NetworkState; clearCache sends this string to its listeners.
	 */
	@Override
	public String getConnectionType() {
		NetworkState networkState = new NetworkState(this);
		return networkState.getNetworkType();
	}

	public static String joinPath(String base, String url) {
		File baseUrl = new File(base);
		return new File(baseUrl, url).getPath();
	}

	/**
	 * The overloads below all funnel into openUrlForIssue; those without a listener pass
	 * EmptyCallbacks, so handlers can report results without null checks.
	 */
	public static void openUrl(final Context context, String url) {
		openUrlForIssue(context, null, url, new EmptyCallbacks());
	}

	public static void openUrlWithCallback(final Context context, String url, final JsonResultListener listener) {
		openUrlForIssue(context, null, url, listener);
	}

	public static void openIssueUrl(final Context context, PPIssue issue, final String url) {
		openUrlForIssue(context, issue, url, new EmptyCallbacks());
	}

	/**
	 * Central URL dispatcher: resolves relative URLs, may finish the calling activity, substitutes
	 * parameters, then hands the URL to the first handler whose kind matches.
	 */
	public static void openUrlForIssue(Context context, final PPIssue issue, String url, final JsonResultListener listener) {

		Log.d("Ralsavia", "PPApplication.openUrl - " + url);

		Context activeContext = context;

		// With no context given, the front activity is used, or the application itself when none
		// is in front; steps that need an Activity then depend on which of the two was picked.
		if (activeContext == null) {
            activeContext = currentActivity != null ? currentActivity : (Context) getInstance();

            DebugChecks.assertTrue(activeContext != null);
		}

		final String themeFolderPath = getBaseUrl();
		final Context applicationContext = activeContext;

		String resolvedUrl = url;

		// Resolve relative urls
		if (!url.contains(":") && themeFolderPath != null) {
			// A URL with no ':' has no scheme, so 'page/a.html' is joined onto the theme folder
			// returned by getBaseUrl.
			resolvedUrl = joinPath(themeFolderPath, url);
		}

		final Uri urlInfo = Uri.parse(resolvedUrl);
		// getQueryParameter throws on opaque URIs such as mailto, so closeCurrentView is read only
		// from hierarchical ones, and only the exact value 'true' turns it on.
		final boolean closeCurrentView = "true".equals(urlInfo.isHierarchical() ? urlInfo.getQueryParameter("closeCurrentView") : null);

		// A non-home web activity is finished before any URL that is not a gap URL opens; header
		// and browser activities are finished only when closeCurrentView=true.
		boolean closeWebView = applicationContext instanceof AbstractWebActivity && !(applicationContext instanceof HomeWebActivity) && !RalsaviaUtilities.isGapUrl(resolvedUrl);
		boolean closeHeaderViews = closeCurrentView && (applicationContext instanceof PPHeaderActivity || applicationContext instanceof PPBrowserActivity);

		if (closeWebView || closeHeaderViews) {
			((Activity) applicationContext).finish();
		}

		// Parameter substitution happens before classification, so the checks below all see the
		// substituted URL.
		String newUrl = RalsaviaUtilities.replaceParameters(resolvedUrl);
		Log.d("Ralsavia", "PPApplication.openUrl - after replacement: " + newUrl);

		// Checks run in a fixed order and the first match wins; internal ralsavia URLs are tested
		// first, so they never reach the ppbt or browser fallbacks.
		if (RalsaviaUtilities.isRalsaviaUrl(newUrl)) {

			// For an issue that is already loaded the internal URL only switches the reader to its
			// loading state; otherwise handleInternalUrl executes it.
			if (issue != null && issue.isLoaded()) {
				if (applicationContext instanceof ReaderView) {
					((ReaderView) applicationContext).showLoading();
				}
			} else {
				handleInternalUrl(applicationContext, issue, newUrl, listener);
			}

		} else if (RalsaviaUtilities.isMailtoUrl(newUrl)) {

			sendMail(applicationContext, issue, newUrl);

		} else if (RalsaviaUtilities.isPpNoteUrl(newUrl)) {
			showNoteDialog(applicationContext, newUrl);
		} else if (RalsaviaUtilities.isAudioUrl(newUrl)) {

			playAudio(applicationContext, newUrl);

		} else if (RalsaviaUtilities.isVideoUrl(newUrl)) {
			openFolioVideo(applicationContext, newUrl);
		} else if (RalsaviaUtilities.isGalleryUrl(newUrl)) {
			if (RalsaviaUtilities.isLocalFileUrl(newUrl)) {
				openLocalFile(applicationContext, newUrl, listener);
			} else {
				openImageGallery(applicationContext, issue, newUrl);
			}

		} else if (RalsaviaUtilities.isNativeGalleryUrl(newUrl)) {
			Log.d("Ralsavia", "openUrl: is gallery html url");
			openGalleryPage(applicationContext, newUrl);

		} else if (RalsaviaUtilities.isLocalFileUrl(newUrl)) {
			openLocalFile(applicationContext, newUrl, listener);
		} else {

			// URLs carrying pptrack are reported to analytics before being opened.
			if (RalsaviaUtilities.getQueryParameter(newUrl, "pptrack") != null) {
				getInstance().trackUrl(newUrl);
			}

			// A ppbt value is forwarded unchanged as the target, whereas the final fallback below
			// always uses 'browser'.
			String browserTarget = RalsaviaUtilities.getQueryParameter(newUrl, "ppbt");

			if (browserTarget != null) {
				// This URL should be handled by the application embedding the viewer
				broadcastBrowserUrl(applicationContext, newUrl, browserTarget);
			} else if (RalsaviaUtilities.isNitfUrl(newUrl)) {
				// NITF URLs are wrapped in the configured article template; without a template or
				// a ReaderView context getArticleHtmlUrl returns null and nothing opens.
				String accessoryUrl = getArticleHtmlUrl(newUrl, applicationContext);
				if (accessoryUrl != null) {
					if (RalsaviaUtilities.isLocalFileUrl(accessoryUrl)) {
						openLocalFile(applicationContext, accessoryUrl, listener);
					} else {
						broadcastBrowserUrlWithTarget(applicationContext, accessoryUrl, false);
					}
				}
			} else if (RalsaviaUtilities.isTelUrl(newUrl)) {

				startIntentFromContext(applicationContext, new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));

			} else if (RalsaviaUtilities.isMarketUrl(newUrl)) {

				openViewIntent(applicationContext, newUrl);

			} else if (RalsaviaUtilities.isSamsungAppsUrl(newUrl)) {

				openSamsungApps(applicationContext, newUrl);

			} else if (newUrl != null && newUrl.toLowerCase().endsWith(".mp3")) {
			    // Remote .mp3 URLs not caught by isAudioUrl go to an external player through a
			    // VIEW intent typed audio/mp3.
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.parse(newUrl), "audio/mp3");
			    startIntentFromContext(applicationContext, intent);
			} else {
				// Anything left is sent to browserUrlReceiver with target 'browser'.
				try {
					broadcastBrowserUrlWithTarget(applicationContext, newUrl, true);

				} catch (ActivityNotFoundException e) {

					Log.e("Ralsavia", "PPApplication.openUrl exception: ", e);
				}
			}
		}
	}

	/**
	 * Forwarded to the tracker's trackLogin; openUrlForIssue calls it for URLs carrying pptrack.
	 */
	@Override
	public void trackUrl(String url) {
		analyticsTracker.trackLogin(url);
	}

	/**
	 * Sends the URL with a caller-chosen ppbt target on the local action that
	 * registerBrowserReceiver listens for; browserUrlReceiver gets it only while registered,
	 * between resumeActivity and finishReading.
	 */
	public static void broadcastBrowserUrl(Context context, String url, String ppbt) {
		Intent intent = new Intent("com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver");
        intent.putExtra("url", url);
		intent.putExtra("ppbt", ppbt);
		LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
		localBroadcaster.sendBroadcast(intent);
	}

	private static void openLocalFile(Context applicationContext, String newUrl, JsonResultListener listener) {
		String path = newUrl.replace("file://", "");
		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		// Check if we have an extracted folder or not
		File homeFolder = new File(RalsaviaUtilities.getHomeFolderPath());

		if (homeFolder.exists()) {
            String cacheHomeFolder = String.format("file://%s%s", RalsaviaUtilities.getHomeFolderPath(), path);
			newUrl = cacheHomeFolder;
		} else {
			newUrl = "file:///android_asset" + path;
		}

		openUrlWithCallback(applicationContext, newUrl, listener);
	}

	/**
	 * Shows the audio dialog for the given URL, using the cached file when available
	 * @param url  media source
	 */
	public static void playAudio(Context context, String url) {

		// Removes every occurrence of the PPAUDIO: marker and prefers a copy already on disk in
		// PageCache over the remote address.
		String audioURL = url.replace("PPAUDIO:", "");
		File file = PageCache.getInstance().getCachedFile(audioURL);

		if (file.exists()) {
			audioURL = file.getAbsolutePath();
		}

		showAudioDialog(audioURL);
	}

	/**
	 * Needs an activity in front, because the dialog is attached to its support fragment manager.
	 */
	private static void showAudioDialog(String cachedAudioURL) {

		AudioDialog dialog = AudioDialog.newInstance(cachedAudioURL);
		dialog.show(getCurrentActivity().getSupportFragmentManager(), "AudioDialog");
	}

	/**
	 * Forwards issue events such as 'gallery' and 'mail' to the tracker together with the URL and
	 * title.
	 */
	@Override
	public void updateIssueInfo(PPIssue issueInfo, String action, String url, String title) {
		analyticsTracker.trackIssueEventDetail(issueInfo, action, url, title);
	}

	/**
	 * Stop and release the current audio player
	 */
	public static void stopAudio() {
        // Stopping is attempted only while playing, but release follows in both cases, and
        // clearing the field makes repeated calls do nothing.
        if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
			}
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	/**
	 * Three routes: a galleryId parameter loads the gallery by id, a url parameter shows the URL
	 * in the header view, and anything else opens the native image gallery with the URL as data.
	 */
	private static void openImageGallery(Context applicationContext, PPIssue issue, String newUrl) {

		if (RalsaviaUtilities.hasGalleryId(newUrl)) {
			Uri nUri = Uri.parse(newUrl);
			String galleryId = nUri.getQueryParameter("galleryId");
			// A URL that passes the galleryId check but has no readable value opens nothing.
			if (galleryId != null) {
				openGalleryForIssue(applicationContext, issue, newUrl, galleryId);
			}
		} else if (RalsaviaUtilities.hasUrlParameter(newUrl)) {
			broadcastBrowserUrlWithTarget(applicationContext, newUrl, false);
		} else {
			Intent intent = new Intent(applicationContext, PPImageGalleryActivity.class);
			intent.setData(Uri.parse(newUrl));
			startIntentFromContext(applicationContext, intent);
		}

	}

	/**
	 * Open native gallery as provided in the same issue or using an online gallery according to availability
	 */
	private static void openGalleryForIssue(final Context activeContext, final PPIssue issue, final String newUrl, String galleryId) {

		// With any network connected the gallery is fetched by id, reopened through openUrl with
		// the returned URL and tracked; offline, the issue's downloaded copy is used if its extra
		// for this URL names a folder.
		if (getInstance().isLoggedIn()) {

			PPConfiguration.getInstance().loadGallery(galleryId, new ImageLoader.ResultCallback() {

				@Override
				public void onResult(String result, String title) {
					openUrl(activeContext, result);
					getInstance().updateIssueInfo(issue, "gallery", result, title);
				}

			});

		} else if (issue != null) {

			String galleryPath = issue.getExtra(newUrl);

			if (!TextUtils.isEmpty(galleryPath)) {
				// The stored path is resolved inside the issue's cached files, and the folder's
				// index.html is opened in the header view.
				galleryPath = "file://" + PageCache.getInstance().getIssueFilesPath(issue, galleryPath) + "/index.html";
				broadcastBrowserUrlWithTarget(activeContext, galleryPath, false);
			}
		}
	}

	private static void openGalleryPage(Context applicationContext, String newUrl) {
		// gallery2.php pages carry the real gallery address in their url parameter; the unmodified
		// URL travels along as original_url.
		String galleryUrl = newUrl.contains("/gallery2.php") ? extractGalleryUrl(newUrl) : newUrl;
		Intent intent = new Intent(applicationContext, PPGalleryActivity.class);
		intent.setData(Uri.parse(galleryUrl));

		intent.putExtra("original_url", newUrl);
		startIntentFromContext(applicationContext, intent);
	}

	// Returns the decoded "url" query parameter, or an empty string when missing
	private static String extractGalleryUrl(String galleryPageUrl) {
		// URI.create throws IllegalArgumentException on malformed input; the first pair named
		// 'url' wins.
		List<NameValuePair> values = URLEncodedUtils.parse(URI.create(galleryPageUrl), "UTF-8");
		for (NameValuePair value : values) {
			if (value.getName().equals("url")) {
				return URLDecoder.decode(value.getValue());
			}
		}
		return "";
	}

	private static void openViewIntent(Context applicationContext, String newUrl) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
		startIntentFromContext(applicationContext, intent);

	}

	/**
	 * Takes the last '/' segment as the target package, so 'x/y/com.example.app' yields
	 * 'com.example.app'. The app is launched if installed; otherwise the store package named below
	 * is opened with the URL as data; otherwise an unavailable alert is shown.
	 */
	private static void openSamsungApps(Context context, String samsungAppsUrl) {

		String[] parameters = samsungAppsUrl.split("/");

		String packageName = parameters[parameters.length - 1]; //the package name is at the last position

		if (RalsaviaUtilities.isPackageInstalled(packageName)) {

			RalsaviaUtilities.launchAppByPackage(packageName, context);

		} else if (RalsaviaUtilities.isPackageInstalled("com.sec.android.app.samsungapps")) {

			ReaderHost app = getInstance();

			// getLaunchIntentForPackage is reached only after the install check for the same
			// package above.
			Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.samsungapps");
			intent.setData(Uri.parse(samsungAppsUrl));
			startIntentFromContext(context, intent);

		} else {

			RalsaviaUtilities.showAlert(context, R.string.samsung_app_unavailable_text, R.string.samsung_app_unavailable_button);

		}
	}

	public static void broadcastBrowserUrlWithTarget(Context context, String url, boolean external) {
		Intent intent = new Intent("com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver");
        intent.putExtra("url", url);
		// External URLs get the target 'browser', all others 'header'.
		String targetlHeader = external ? "browser" : "header";
		intent.putExtra("ppbt", targetlHeader);
		LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
		localBroadcaster.sendBroadcast(intent);
	}

	/**
	 * Uses the given context when it is an Activity and the front activity otherwise, so calls
	 * made with the application context need an activity in front.
	 */
	public static void startIntentFromContext(Context context, Intent intent) {
		Activity activity = context instanceof Activity ? (Activity) context : currentActivity;
		activity.startActivity(intent);
	}

	/**
	 * True only for two exact Build.MODEL strings.
	 */
	public static boolean isSamsungTablet() {

		String model = android.os.Build.MODEL;

		return model.equals("GT-P1000") || model.equals("GT-P1010");

	}

	/**
	 * Close the loading dialog - no message version
	 */
	@Override
	public void refresh() {
		// dismiss throws IllegalArgumentException once the owning activity's window is gone; the
		// finally block clears the field in every case, including the early return, so a stale
		// dialog is not dismissed again.
		try {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		} catch (IllegalArgumentException e) {
			Logger.warn("PPApplication.closeLoadingDialog - the activity that owns this dialog was already closed");
			return;
		} finally {
			loadingDialog = null;
		}
	}

	/**
	 * Reports the keepAlive flag set through setFullscreen, not network state;
	 * scheduleBackgroundPause leaves WebView timers running while it is true.
	 */
	@Override
	public boolean isConnected() {
		return keepAlive;
	}

	@Override
	public Bitmap loadBitmap(String url) {
		return null;
	}

	/**
	 * The parameter has no effect; the panel class is HomeWebActivity in every case.
	 */
	private static void initPanelActivityClass(boolean isStartFromTheme) {
		panelActivityClass = HomeWebActivity.class;
	}

	public static String getBaseUrl() {

		if (TextUtils.isEmpty(baseUrl)) {
			baseUrl = "file://" + RalsaviaUtilities.getHomeFolderPath() + "/";
		}

		return baseUrl;
	}

	/**
	 * Video URLs go to the folio video player with the URL as intent data.
	 */
	private static void openFolioVideo(Context applicationContext, String newUrl) {
		 Intent intent = new Intent(applicationContext, PPFolioVideoPlayerActivity.class);
		 intent.setData(Uri.parse(newUrl));
		 startIntentFromContext(applicationContext, intent);
	}

    /**
	 * @param activeContext the context in which to perform this action
	 * @param issue the current displayed issue
	 * @param newUrl the URL requesting this action
	 */
	private static void handleInternalUrl(final Context activeContext, final PPIssue issue, final String newUrl, final JsonResultListener listener) {

		// The host of an internal URL is the command name; path segments and query parameters are
		// its arguments.
		Uri urlInfo = Uri.parse(newUrl);
		String pathToken = urlInfo.getHost();

		// A URL without a host reports an error with an empty message.
		if (pathToken == null) {

            listener.onStringError("");

		} else if (pathToken.equalsIgnoreCase("sharing")) {

			// Opens the panel URL configured under sharing-url, if one is set.
			PPConfiguration config = PPConfiguration.getInstance();
			String sharingPanelUrl = config.getConfiguration("sharing-url");

			if (sharingPanelUrl != null) {
				openUrl(activeContext, sharingPanelUrl);
			}

		} else if (pathToken.equalsIgnoreCase("bookmarks")) {

			// This command and the five that follow are passed by name to a ReaderActivity and
			// ignored in any other context.
			if (activeContext instanceof ReaderActivity) {
				((ReaderActivity) activeContext).showMessage(pathToken);
			}

		} else if (pathToken.equalsIgnoreCase("toc")) {

			if (activeContext instanceof ReaderActivity) {
				((ReaderActivity) activeContext).showMessage(pathToken);
			}

		} else if (pathToken.equalsIgnoreCase("thumbnails")) {

			if (activeContext instanceof ReaderActivity) {
				((ReaderActivity) activeContext).showMessage(pathToken);
			}

		} else if (pathToken.equalsIgnoreCase("search")) {

			if (activeContext instanceof ReaderActivity) {
				((ReaderActivity) activeContext).showMessage(pathToken);
			}

		} else if (pathToken.equalsIgnoreCase("edit")) {

			if (activeContext instanceof ReaderActivity) {
				((ReaderActivity) activeContext).showMessage(pathToken);
			}

		} else if (pathToken.equalsIgnoreCase("share")) {

			if (activeContext instanceof ReaderActivity) {
				((ReaderActivity) activeContext).showMessage(pathToken);
			}

		} else if (pathToken.equalsIgnoreCase("login")) {

			// The first path segment selects the social handler, with 'mail' when there is none;
			// the handler's success or error JSON goes straight to the listener.
			List<String> pathSegments = urlInfo.getPathSegments();
			String platform = pathSegments.size() > 0 ? pathSegments.get(0) : "mail";

			socialService.getHandler(platform).onTwitterShare(activeContext, new TwitterResponseListener() {
				@Override
				public void onSuccess(JSONObject result) {
					listener.onObjectResult(result);
				}

				@Override
				public void onError(JSONObject result) {
					listener.onObjectError(result);
				}

			});

		} else if (pathToken.equalsIgnoreCase("logout")) {
			// Reports {"platform":<name>,"result":"success"} when the handler finishes; if
			// building that JSON fails, an empty object is sent instead.
			List<String> pathSegments = urlInfo.getPathSegments();
			final String platformName = pathSegments.size() > 0 ? pathSegments.get(0) : "mail";

			socialService.getHandler(platformName).onShareFinished(activeContext, new ShareFinishedListener() {
				@Override
				public void onFinished() {
					JSONObject result = new JSONObject();
					try {
						result = new JSONObject("{\"platform\":\"" + platformName + "\",\"result\":\"success\"}");
					} catch (JSONException e) { }

					listener.onObjectResult(result);
				}
			});

		} else if (pathToken.equalsIgnoreCase("loginStatus")) {
			// Same platform rule as login; the handler's answer is relayed as an object result or
			// error.
			List<String> pathSegments = urlInfo.getPathSegments();
			String platform = pathSegments.size() > 0 ? pathSegments.get(0) : "mail";

			socialService.getHandler(platform).onGooglePlusShare(activeContext, new TwitterResponseListener() {
				@Override
				public void onSuccess(JSONObject result) {
					listener.onObjectResult(result);
				}

				@Override
				public void onError(JSONObject result) {
					listener.onObjectError(result);
				}

			});

		} else if (pathToken.equalsIgnoreCase("share")) {
			// Never reached: "share" is already handled above

			List<String> pathSegments = urlInfo.getPathSegments();
			String platform = pathSegments.size() > 0 ? pathSegments.get(0) : "mail";
			String issueCode = pathSegments.size() > 1 ? pathSegments.get(1) : "";

			ShareResultHandler handler = instance.getViewer();
			if (handler != null) {
                handler.onResult(issueCode, platform);
			}

		} else if (pathToken.equalsIgnoreCase("invitefriends")) {

			// Same platform rule again; the handler's result or error JSON is relayed unchanged.
			List<String> pathSegments = urlInfo.getPathSegments();
			String platform = pathSegments.size() > 0 ? pathSegments.get(0) : "mail";

			socialService.getHandler(platform).onFacebookShare(activeContext, new FacebookResponseListener() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    listener.onObjectResult(jsonObject);
                }

                @Override
                public void onError(JSONObject jsonObject) {
                    listener.onObjectError(jsonObject);
                }
			});

		} else if (pathToken.equalsIgnoreCase("androidOAuth")) {
			// Completes the OAuth flow with the verifier from the redirect; the handler registered
			// under that name has to be a TwitterSocialPlatformHelper for the cast to hold.
			String oauthVerifier = urlInfo.getQueryParameter("oauth_verifier");
			((TwitterSocialPlatformHelper) socialService.getHandler("twitter")).completeLogin(activeContext, oauthVerifier);
		} else if (pathToken.equalsIgnoreCase("androidOAuthLogin")) {
			List<String> pathSegments = urlInfo.getPathSegments();
			if (!pathSegments.isEmpty()) {
				// The first path segment is an encoded URL; it is decoded and shown in the header
				// view.
				String externalUrl = pathSegments.get(0);
				broadcastBrowserUrlWithTarget(activeContext, URLDecoder.decode(externalUrl), false);
			}
		} else if (pathToken.equalsIgnoreCase("crash")) {
			String value = null;
			Log.d("Ralsavia", "Crash : " + value.toString());
		} else if (pathToken.equalsIgnoreCase("template")) {

			List<String> pathSegments = urlInfo.getPathSegments();

			String xmlFile = urlInfo.getQueryParameter("id");
			String contentUrl = urlInfo.getQueryParameter("contentUrl");
			String ppNav = urlInfo.getQueryParameter("ppnav");

			// These two are mandatory
			if (pathSegments != null && pathSegments.size() > 0 && !TextUtils.isEmpty(xmlFile) && !TextUtils.isEmpty(contentUrl)) {
				String templateParamName = pathSegments.get(0);
				String templateParamValue = "filename:" + xmlFile + ".xml,xpath://" + templateParamName.toUpperCase();
				ppNav = TextUtils.isEmpty(ppNav) ? "primary" : ppNav;
				String templateUrl = "file://templates/html/" + templateParamName + "/" + templateParamName + ".html?hwacceleration=true&ppnav={ppnav}&contentUrl={contentUrl}&customParameters={customParameters}#ppbt=header";

				templateUrl = RalsaviaUtilities.replaceToken(templateUrl, "{contentUrl}", contentUrl, true);
				templateUrl = RalsaviaUtilities.replaceToken(templateUrl, "{ppnav}", ppNav, true);
				templateUrl = RalsaviaUtilities.replaceToken(templateUrl, "{customParameters}", templateParamValue, true);

				openUrl(activeContext, templateUrl);
			}

		} else if (pathToken.equalsIgnoreCase("close")) {
			// Return to previous view.
            // Close within a popup / external web view
			boolean shouldCloseWebView = activeContext instanceof Activity && !(activeContext instanceof HomeWebActivity) && !(activeContext instanceof MainReaderActivity);
			boolean shouldCloseHeaderViews = activeContext instanceof PPBrowserActivity || activeContext instanceof PPHeaderActivity;

			if (shouldCloseWebView || shouldCloseHeaderViews) {
				((Activity) activeContext).finish();
			}

		} else if (!handlePanelUrl(activeContext, newUrl)) {

			// Unknown commands that match no panel fall back to the URL configured under
			// '<command>-url', so 'help' reads 'help-url'; when none is configured the listener
			// gets an error.
			PPConfiguration config = PPConfiguration.getInstance();
			String url = config.getConfiguration(pathToken + "-url");
			if (!TextUtils.isEmpty(url)) {
				openUrl(activeContext, url);
			} else {
                listener.onStringError("");
            }
		}
	}

	/**
	 * Looks up the URL among the configured newsstand panels and, on a match, opens the panel
	 * screen at that position; returns whether it matched.
	 */
	private static boolean handlePanelUrl(Context activeContext, String newUrl) {

		PPConfiguration config = PPConfiguration.getInstance();

		String panelUrl = newUrl;

		// androidPanelUrl links carry the panel address in their panelUrl query parameter; any
		// other URL is compared as it is.
		if (newUrl.startsWith("ralsavia://androidPanelUrl")) {
			Uri uri = Uri.parse(newUrl);
			panelUrl = uri.getQueryParameter("panelUrl");
		}

		int index = 0;
		String menuPrefix = "";
        boolean found = false;

		// Scans slots 1 to 200. A slot with its own newsstand-panel URL also updates the menu
		// prefix from its -name key, and an empty slot tries second-level-<prefix>-panel-<i>-url
		// instead. index counts only slots with a URL before the match: with slot 1 set, slot 2
		// empty everywhere and slot 3 matching, index is 1.
		for (int i = 1; i < 201; i++) {

			String panelToken = "newsstand-panel-" + i;
			String menuItemUrl = config.getConfiguration(panelToken + "-url");

			if (!TextUtils.isEmpty(menuItemUrl)) {

				String extraPanelName = config.getConfiguration(panelToken + "-name");
				menuPrefix = TextUtils.isEmpty(extraPanelName) ? menuPrefix : extraPanelName;

			} else {
				menuItemUrl = config.getConfiguration("second-level-" + menuPrefix.toLowerCase() + "-panel-" + i + "-url");
			}

			if (!TextUtils.isEmpty(menuItemUrl)) {
				// this is used to display the panelActivity at the right position
				if (panelUrl.equals(menuItemUrl)) {
                    found = true;
					break;
				}
				index++;

			}
		}

        // A match opens the panel screen at that position through showMessageResource.
        if (found) instance.showMessageResource(activeContext, index);

		return found;
	}

	@Override
	public void openViewer(Context applicationContext, String platform, String issueCode, ShareResultListener listener) {
		shareShortUrl(applicationContext, platform, issueCode, listener);
	}

	/** The app's own ReaderHost (BaseReaderApplication) shares through here too. */
	public static void shareShortUrl(Context applicationContext, String platform, String issueCode, ShareResultListener listener) {

		PPConfiguration config = PPConfiguration.getInstance();
		// Without a social-urlshortener-url setting nothing is shared and the listener is not
		// called.
		String urlTemplate = config.getConfiguration("social-urlshortener-url");

		if (!TextUtils.isEmpty(urlTemplate)) {

			String url = RalsaviaUtilities.replaceParameters(urlTemplate);
			url = RalsaviaUtilities.replaceToken(url, "{url}", issueCode, true);
			url = RalsaviaUtilities.replaceToken(url, "{platform}", platform, true);
			// Strips any placeholder left unreplaced, so 'a={url}&b={other}' becomes 'a=CODE&b='
			// once {url} has been filled with CODE.
			url = url.replaceAll("\\{([^}]*.?)\\}", "");

			ShareUrlTask task = new ShareUrlTask(url, platform, applicationContext, listener, socialService);
			task.execute();
		}
	}

	@Override
	public void setIssue(PPIssue issue) {
		currentIssue = issue;
	}

	@Override
    public void launchUrlViewer(final Context applicationContext, String url, final String platform,
            String pageId, String publicationId, String issueId, String issueType) {
		shareReaderUrl(applicationContext, url, platform, pageId, publicationId, issueId, issueType);
	}

	/**
	 * Fills the page, publication and issue ids before the generic parameters and the url,
	 * platform and issueType tokens after them, then strips leftovers; the outcome goes to a
	 * ShareResultForwarder built from the package name and platform, as there is no caller
	 * listener.
	 */
	public static void shareReaderUrl(final Context applicationContext, String url, final String platform,
            String pageId, String publicationId, String issueId, String issueType) {

		final PPConfiguration config = PPConfiguration.getInstance();
		String urlTemplate = config.getConfiguration("social-urlshortener-url");

		String packageName = RalsaviaUtilities.getPackageInfo(applicationContext).packageName;

		if (!TextUtils.isEmpty(urlTemplate)) {

			final ShareResultForwarder tracker = new ShareResultForwarder(packageName, platform);

			urlTemplate = RalsaviaUtilities.replaceToken(urlTemplate, "{pageId}", pageId, true);
			urlTemplate = RalsaviaUtilities.replaceToken(urlTemplate, "{publicationId}", publicationId, true);
			urlTemplate = RalsaviaUtilities.replaceToken(urlTemplate, "{issueId}", issueId, true);
			urlTemplate = RalsaviaUtilities.replaceParameters(urlTemplate);

			urlTemplate = RalsaviaUtilities.replaceToken(urlTemplate, "{url}", url, true);
			urlTemplate = RalsaviaUtilities.replaceToken(urlTemplate, "{platform}", platform, true);
			urlTemplate = RalsaviaUtilities.replaceToken(urlTemplate, "{issueType}", issueType, true);
			urlTemplate = urlTemplate.replaceAll("\\{([^}]*.?)\\}", "");

			ShareUrlTask task = new ShareUrlTask(urlTemplate, platform, applicationContext, tracker, socialService);
			task.execute();

		}

	}

	@Override
    public ShareResultHandler getViewer() {
		return null;
	}

	/**
	 * Shows the text after the first seven characters of the note URL in a cancelable dialog; a
	 * URL shorter than seven characters makes substring throw.
	 */
	private static void showNoteDialog(Context activeContext, String newUrl) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activeContext);

        builder.setMessage(newUrl.substring(7));
        builder.setIcon(R.drawable.toolbar_icon_add_note_tool);
        builder.setTitle("Nota");
        builder.setCancelable(true);
        builder.show();

	}

	private static void sendMail(Context activeContext, PPIssue issue, String mailUrl) {

		boolean sent = false;
		// Address, subject and cc come from the parsed mailto URL; the body gets parameter
		// substitution and {userId} is replaced by the device id.
		MailtoParser mailOptions = MailtoParser.parse(mailUrl);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mailOptions.getAddress()});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailOptions.getSubject());
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] {mailOptions.getCc()});

		String mailBody = mailOptions.getBody();

		mailBody = RalsaviaUtilities.replaceParameters(mailBody);

        mailBody = RalsaviaUtilities.replaceToken(mailBody, "{userId}", DeviceIdManager.getInstance().getDeviceId(activeContext), true);

        if (!TextUtils.isEmpty(mailBody)) {
			// As a regex '\\\\n' matches a literal backslash followed by n, which becomes an HTML
			// line break before the body is URI-decoded and rendered as HTML.
			String sanitizedBody = mailBody.replaceAll("\\\\n", "<br />");
            if (sanitizedBody == null) sanitizedBody = "";
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(Uri.decode(sanitizedBody)));
            // ShareImagesTask returns whether it has taken over sending; if not, the intent is
            // started here with request code 84, which requires activeContext to be an Activity.
            sent = new ShareImagesTask(activeContext, emailIntent).extractImages(sanitizedBody);
		}

		if (!sent) {
			((Activity) activeContext).startActivityForResult(emailIntent, 84);
		}
		// The mail event is tracked whether or not the intent was started here.
		getInstance().updateIssueInfo(issue, "mail", mailUrl, null);
	}

	private static String getArticleHtmlUrl(String newUrl, Context applicationContext) {
		PPConfiguration config = PPConfiguration.getInstance();
		String articleTemplateUrl = config.getArticleUrl();
		String articleUrl = null;

		// Needs both an article template and a ReaderView context; the reader supplies the
		// publication and issue values and the NITF URL fills {articleUrl} last.
		if (articleTemplateUrl != null && applicationContext != null && applicationContext instanceof ReaderView) {

			ReaderView readerActivity = (ReaderView) applicationContext;
			String issueTitle = readerActivity.getIssueName();

			articleUrl = articleTemplateUrl;
			articleUrl = RalsaviaUtilities.replaceToken(articleUrl, "{publicationId}", readerActivity.getCurrentTitle(), true);
			articleUrl = RalsaviaUtilities.replaceToken(articleUrl, "{issueId}", issueTitle, true);
			articleUrl = RalsaviaUtilities.replaceParameters(articleUrl);
			articleUrl = RalsaviaUtilities.replaceToken(articleUrl, "{articleUrl}", newUrl, true);

			Log.v("Ralsavia", "PPApplication.getArticleHtmlUrl - " + articleUrl);
		}

		return articleUrl;
	}

	/**
	 * Density is read once and reused. With density 2.0, 10 dp gives round(20 + 0.5) = 21; with
	 * density 1.0, 10 dp gives round(10.5) = 11.
	 */
	public static int dpToPx(int dp) {
	    if (cachedDensity < 0) {
            cachedDensity = instance.getResources().getDisplayMetrics().density;
        }

	    return Math.round((float) dp * cachedDensity + 0.5f);
	}

	/**
	 * Smallest screen width in dp, computed again on every call.
	 */
	public static int getScreenLayout() {
		return RalsaviaUtilities.getSmallestDpWidth((Context) instance);
	}

	private static DisplayType displayType;
	public enum DisplayType {DISPLAY_PHONE, DISPLAY_TABLET}

	/**
	 * Computed once from the app instance unless initDisplayType has already set it;
	 * applyActivityTransitionByType reads it to tell phones from larger screens.
	 */
	public static DisplayType getDisplayType() {

		if (displayType == null) {
		    displayType = RalsaviaUtilities.getDisplayType((Context) instance);
		}

		return displayType;
	}

	/**
	 * Loads PP_user.json from the userLogin directory once and keeps the PPUser; a missing or
	 * unreadable file returns null, and since nothing is cached in that case the next call tries
	 * again.
	 */
	@Override
	public PPUser getSession() {
	    // Cache for the current user, so that we minimize the IO
		if (currentUser == null) {
			try {
			    File file = fileStorage.getDirectory("userLogin", "PP_user.json");
                if (file.exists()) {
                    String content = fileStorage.readAll(file);
                    currentUser = new PPUser(content);
                }

			} catch (Exception e) {
				Log.d("Ralsavia", "Current user not loaded: ", e);
			}
		}

		return currentUser;
	}

	@Override
	public PPIssue getCurrentIssue() {
		return currentIssue;
	}

    /**
     * These four getters build a new store on each call and reload from storage; nothing is cached
     * here.
     */
    @Override
    public FavoritesList getSearchFilter() {
        return new FavoriteStore().loadFavorites();
    }

    @Override
    public FavoritesList createFilter(List<String> favorites, List<String> translations) {

        return new FavoriteStore().loadFilteredFavorites(favorites, translations);

    }

    @Override
    public PageRectsList getDownloadQueue() {
	    return new RectStore().load();
    }

    @Override
    public NoteList getReaderSettings() {
	    return new NotesStorage().load();
    }

	/**
	 * Held until the next setOrientation, which notifies it once and drops it.
	 */
	@Override
	public void setFolioListener(FolioReaderListener folioCallback) {
		this.folioCallback = folioCallback;
	}

	@Override
	public void setOrientation(int orientation) {
		// One-shot: after the first orientation change the listener is cleared, so a caller must
		// register again for the next one.
		if (folioCallback != null) {
			folioCallback.onOrientationChanged(orientation);
			folioCallback = null;
		}
	}

	@Override
	public DownloadQueue getLocalStore() {
		return dataStore;
	}

	/**
	 * Created on first use with this app as its context.
	 */
	@Override
	public DownloadNotification getSettingsManager() {

		if (serviceHelper == null)
			serviceHelper = new DownloadNotification(this);

		return serviceHelper;
	}

	/**
	 * Works only after reload has bound AdService; until then the message is dropped.
	 */
	@Override
	public void showStatus(String message) {
		if (contentService != null) {
			contentService.showAd(message);
		}
	}

	/**
	 * Created on first use around the shared PageCache.
	 */
	@Override
	public ContentManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new CachedContentManager(this, PageCache.getInstance());
		}
		return downloadManager;
	}

	/**
	 * -1 means no PANEL_INDEX extra, so the panel screen opens at its default position.
	 */
	@Override
	public void attachActivity(Activity activity) {
        showMessageResource(activity, -1);
	}

	/**
	 * Starts the panel screen with CLEAR_TOP, so an instance already in the task is brought
	 * forward and those above it are cleared.
	 */
	@Override
	public void showMessageResource(Context context, int index) {

		if (panelActivityClass == null) {
			initPanelActivityClass(false);
		}

        Intent intent = new Intent(this, panelActivityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (index != -1) {
			intent.putExtra("PANEL_INDEX", index);
		}

		startIntentFromContext(context, intent);

		// The caller is finished unless it is the main reader, the home screen or a service, so
		// any other context passed here must be an Activity.
		if (!(context instanceof MainReaderActivity) && !(context instanceof HomeWebActivity) && !(context instanceof Service)) {
			((Activity) context).finish();
		}

	}

    @Override
    public void addViewerListener(ShareResultHandler resultHandler) {
        shareHandler = resultHandler;
    }

    /**
     * Only the registered handler can remove itself; passing any other handler leaves the current
     * one in place.
     */
    @Override
    public void removeViewerListener(ShareResultHandler resultHandler) {
        if (shareHandler == resultHandler) shareHandler = null;
    }

    @Override
    public IssueArchive getIssueModel() {
        return archiveSource;
    }

	/**
	 * Executed by an activity from within the onResume method.
     *
	 * @param activity this activity
	 */
	@Override
	public void resumeActivity(Activity activity) {
        // pauseTimers and resumeTimers act on every WebView in the process, so a new instance is
        // enough to undo the pause from scheduleBackgroundPause.
        final WebView wv = new WebView(activity);
        wv.resumeTimers();

		// Binds or reattaches the advertising controller, checks for a configuration update,
		// starts tracking and registers browserUrlReceiver, in this order.
		bindReaderService(PPConfiguration.getInstance());

		handleConfigUpdate(activity);

		analyticsTracker.stopActivityTracking(activity);

		registerBrowserReceiver();
	}

	private void handleConfigUpdate(Activity activity) {

		final PPConfiguration config = PPConfiguration.getInstance();

		// The update settings are captured here and passed into the download callback.
		final boolean forceUpdate = config.getConfigurationBooleanWithDefault("configuration-update-apply-immediately", "false");
		final String notificationTitle = config.getConfigurationWithDefault("configuration-update-apply-notification-title", "");
		final String notificationMessage = config.getConfigurationWithDefault("configuration-update-apply-notification-message", "");

		final String configUrl = config.getPlistUrl();

        // The home and sign-in screens never trigger an update check.
        if (activity == null || (homeActivityClass.isInstance(activity) || activity instanceof PPSignInActivity))
            return;

        // A FULL change already known restarts at the home activity at once; any other level
        // downloads the configuration again and decides in the callback.
        PPConfiguration.ChangeLevel changeType = IssueDownloader.getIssueStatus(config);
		if (changeType == PPConfiguration.ChangeLevel.FULL) {
			restartHome(activity);
		} else {
            tryToUpdateConfiguration(config, forceUpdate, notificationTitle, notificationMessage, configUrl);
        }
	}

	/**
	 * Fetches the configuration URL with maximum age 0 so a cached copy is not reused, then
	 * compares it in the callback; download errors are only logged.
	 */
	private void tryToUpdateConfiguration(final PPConfiguration config, final boolean forceUpdate, final String notificationTitle, final String notificationMessage, String configUrl) {
		CacheCallback fileCallback = new CacheCallback() {
			@Override
			public void onFile(String result, File file) {
                final ArrayList<String> configPaths = new ArrayList<String>();
				// readIssueStatus fills configPaths with the changed paths while computing the
				// change level.
				final PPConfiguration.ChangeLevel changeLevel = IssueDownloader.readIssueStatus(config, configPaths);

                // A FULL change prompts for restart only when the update is marked
                // apply-immediately and a foreground session is running; STRUCTURE changes go to
                // the config listeners; other levels are ignored.
                if (firstActivityStarted && forceUpdate && changeLevel == PPConfiguration.ChangeLevel.FULL) {
                    showUpdateDialog(notificationTitle, notificationMessage);
                } else if (changeLevel == PPConfiguration.ChangeLevel.STRUCTURE) {
                    // With no listener registered yet, the paths are parked in pendingConfigPaths.
                    if (configListeners.isEmpty()) {
                        pendingConfigPaths = configPaths;
                    } else {
                        for (ListResultCallback listener : configListeners) {
                            listener.onResult(configPaths);
                        }
                    }
                }
			}

			@Override
			public void onFileError(String result, Exception error) {
				Log.w("Ralsavia", "PPApplication.tryToUpdateConfiguration#onUrlError - exception downloading configuration update ", error); // preserve the stack trace
			}
		};

		// Download the new configuration
		PageCache.getInstance().getCachedUrlAsyncWithAge(configUrl, 0, fileCallback);
	}

	/**
	 * The dialog's only button dismisses it and restarts at the home activity from whatever
	 * activity is in front at that moment.
	 */
	private void showUpdateDialog(String notificationTitle, String notificationMessage) {
        // Show an alert requiring explicit user action to confirm that the application will be restarted
        new DialogHelper(currentActivity, notificationTitle, notificationMessage, true, null, null, getResources().getString(R.string.sp_ok)) {
	        @Override
	        public void onNeutral(AlertDialog dialog) {
		        dialog.dismiss();
                restartHome(currentActivity);
	        }
        }.show();
	}

    /**
     * Brings the home activity forward with CLEAR_TOP, removing the activities above it, and
     * finishes the caller.
     */
    private void restartHome(Activity activity) {
        Intent intent = new Intent(activity, homeActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The first call binds AdvertisingService, and the controller is attached in the connection
     * callback with the activity in front at that time; later calls reattach directly with the
     * current activity and configuration.
     */
    private void bindReaderService(final PPConfiguration config) {

        Intent mIntentService = new Intent(this, AdvertisingService.class);

        if (downloadService == null) {

            ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {

                    downloadService = ((AdvertisingBinder) service).getController();
                    downloadService.attach(PPApplication.this, currentActivity, config);
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    // Nothing needs to be done here
                }
            };

            bindService(mIntentService, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            downloadService.attach(PPApplication.this, currentActivity, config);
        }
	}

	/**
	 * Delivers the current controller to every queued activity in the order they were queued, then
	 * empties the queue; pauseActivity fills it while the controller is missing or not loaded.
	 */
	public void flushPendingBindings() {

		for (ResultCallback object : pendingBindings) {
			object.onResult(downloadService);
		}

		pendingBindings.clear();
	}

	/**
	 * An activity implementing ResultCallback gets the controller right away when it is loaded,
	 * and is queued for flushPendingBindings otherwise; other activities are ignored.
	 */
	@Override
	public void pauseActivity(Activity activity) {

	       if (activity instanceof ResultCallback) {

	    	   ResultCallback resultReceiver = (ResultCallback) activity;

	           if (downloadService != null && downloadService.isLoaded()) {
	               resultReceiver.onResult(downloadService);
	           } else {
	               pendingBindings.add(resultReceiver);
	           }
	       }
	}

	@Override
	public AdvertisingController getAnalytics() {
		return downloadService;
	}

	/**
	 * Sends the current network type string to every registered listener.
	 */
	@Override
	public void clearCache() {

        String userId = getInstance().getConnectionType();
        for (StringCallback listener : listeners) {
            listener.onMessage(userId);
        }

	}

	@Override
	public void addTask(StringCallback logger) {
		listeners.add(logger);
	}

	@Override
	public void removeTask(StringCallback logger) {
		listeners.remove(logger);
	}

	/**
	 * Only stores the flag; isConnected reads it back and scheduleBackgroundPause uses it to
	 * decide whether WebView timers are paused.
	 */
	@Override
	public void setFullscreen(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

    /**
     * Same as getTypefaceByName with an empty default.
     */
    public Typeface getCustomFont(String name) {
        return getTypefaceByName(name, "");
    }

    /**
     * Reads a font file name from the configuration key cfgName and loads 'assets/<name>' relative
     * to the base URL folder through loadFontFromAssets, which falls back to Typeface.DEFAULT.
     */
    @Override
    public Typeface getTypefaceByName(String cfgName, String defaultValue) {
        String fontPath = PPConfiguration.getInstance().getConfigurationWithDefault(cfgName, defaultValue);
        fontPath = "assets/" + fontPath;
        return loadFontFromAssets(fontPath);
    }

	/**
	 * Callback for the configuration loading event
	 * @param config the PPConfiguration just loaded
	 */
	@Override
	public void onConfigurationLoaded(PPConfiguration config) {

		// Each configuration load rebuilds the archive from archive-type; a
		// MissingConfigKeyException leaves the previous archive in place, and initDownloadManager
		// runs in either case.
		try {

			ArchiveType type = getArchiveType();

			switch (type) {
                case REMOTE_ARCHIVE:
                    archiveSource = new RemoteIssuesArchive(this);
                    break;
                case LOCAL_ARCHIVE:
                    archiveSource = new LocalIssuesArchive(this);
                    break;
                default:
                    break;
			}
		} catch (MissingConfigKeyException e) {
			ThrowableExtension.printStackTrace(e);
		}

		initDownloadManager();
	}

    public static ArchiveType getArchiveType() throws MissingConfigKeyException {
        final PPConfiguration config = PPConfiguration.getInstance();
        DebugChecks.assertNotNull(config);
        String type = config.getConfiguration("archive-type");
        // Only an "archive-type" equal to "ralsavia", in any case, selects the remote archive.
        // Anything else, including an empty value, selects the local one.
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase("ralsavia") ? ArchiveType.REMOTE_ARCHIVE : ArchiveType.LOCAL_ARCHIVE;
    }

	/**
	 * Starts the service as well as binding it, so it keeps running beyond the binding; once
	 * socialService is set, later calls do nothing.
	 */
	public static void startSocialService(Context context) {

		Intent mIntentService = new Intent(context, SocialService.class);

		if (socialService == null) {

			ServiceConnection mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className, IBinder service) {
					socialService = ((SocialBinder) service).getService();
				}

				@Override
				public void onServiceDisconnected(ComponentName className) {

				}
			};

			context.startService(mIntentService);
			context.bindService(mIntentService, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Only in the viewer bundle: starts FirebaseService with the stored firebaseUrl preference as
	 * its data and then binds to it.
	 */
	private void initDownloadManager() {

        if (isPaused()) {
			String url = getSharedPreferences("Ralsavia", PPApplication.MODE_PRIVATE).getString("firebaseUrl", Uri.EMPTY.toString());

            final Intent mIntentService = new Intent(this, FirebaseService.class);
			mIntentService.setData(Uri.parse(url));
			startService(mIntentService);
			bindFirebaseService(mIntentService);

		}
	}

	/**
	 * After binding, the ui-toolbar-style value is watched; a change while a ReaderActivity is in
	 * front finishes it and records its class, so activityResumed of the screen beneath starts the
	 * same reader class again.
	 */
	private void bindFirebaseService(final Intent mIntentService) {

		ServiceConnection mConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {

				// Listens for the style configuration change
				toolbarStyleListener = new FirebaseConfigWatcher("ui-toolbar-style", PPApplication.this, new FirebaseCallback() {
					@Override
					public void onValueChanged(Object result) {

						// Restart the current reader activity so that the new style is applied
						if (currentActivity instanceof ReaderActivity) {

							// Stored before finish so the next activityResumed finds it.
							pendingActivityClass = (Class<? extends Activity>) currentActivity.getClass();
							currentActivity.finish();
						}

					}
				});

				toolbarStyleListener.register();

			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		};

		bindService(mIntentService, mConnection, Context.BIND_AUTO_CREATE);
	}

    /**
     * Synchronized, and guarded by launchRecorded, so concurrent callers report at most one launch
     * until the home activity resumes again.
     */
    public synchronized void trackLaunch() {

        if (!launchRecorded) {

            launchRecorded = true;
            JSONObject snapshot = launchTracker.buildFullState();

            try {
                long cold = snapshot.getLong("launchTime");
                int counter = snapshot.getInt("launchCount");
                String message = String.valueOf(System.currentTimeMillis() - cold);
                // Example: a launchTime 1500 ms before now reports '1500'; a launchCount of 1 uses
                // the launch-first-time key and any other count launch-others-time. A JSON error
                // skips the report but not the broadcast.
                String key = counter == 1 ? "launch-first-time" : "launch-others-time";
                analyticsTracker.trackScreen(key, message);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Tells local listeners that the first content is shown.
            localBroadcastManager.sendBroadcast(new Intent("com.ralsavia.reader.PPApplication.first_content"));

        }
    }

	/**
	 * Overrides the cached display type, which getDisplayType would otherwise compute lazily from
	 * the app instance.
	 */
	public static void initDisplayType(Context context) {
		displayType = RalsaviaUtilities.getDisplayType(context);
	}

	/**
	 * Only an Application can be installed, since static helpers cast the instance to Context.
	 */
	public static void setInstance(ReaderHost application) {
		if (!(application instanceof Application)) {
			throw new IllegalArgumentException("IPPApplication must extends Application");
		}
		PPApplication.instance = application;
	}

	public static void setHomeActivityClass(Class<? extends FragmentActivity> activityClass) {
		PPApplication.homeActivityClass = activityClass;
	}

	public static Class<?> getHomeActivityClass() {
		return homeActivityClass;
	}

	public static void setPlaceholderIcon(int iconResId) {
		PPApplication.placeholderIcon = iconResId;
	}

	public static int getDefaultIconResId() {
		return defaultIconResId;
	}

	public static void setDefaultIconResId(int iconResId) {
		defaultIconResId = iconResId;
	}

	/**
	 * Transition animation for mobile and tablet
	 */
	public static void applyActivityTransitionByType(Activity activity, int startType, int endType) {

		// Maps start and end screen types to an animation type: start 0 to end 1 gives 1, start 3
		// to end 1 gives 3, start 2 to end 1 or 3 gives 3 on phones and 5 otherwise, start 1 or 3
		// to end 2 gives 2 on phones and 4 otherwise, start 1 to end 3 gives 2. Other pairs and
		// other end types give 0.
		int transitionType = 3;

		boolean isPhone = getDisplayType() == DisplayType.DISPLAY_PHONE;

		if (endType == 1) {
			if (startType == 0)
				transitionType = 1;
			else if (startType == 3)
				transitionType = 3;
			else if (startType == 2)
				transitionType = isPhone ? 3 : 5;
			else
				transitionType = 0;

		} else if (endType == 2) {
			if (startType == 1 || startType == 3)
				transitionType = isPhone ? 2 : 4;
			else
				transitionType = 0;

		} else if (endType == 3) {
			if (startType == 1)
				transitionType = 2;
			else if (startType == 2)
				transitionType = isPhone ? 3 : 5;
			else
				transitionType = 0;

		} else {
			transitionType = 0;
		}

		overrideTransitionAnimation(activity, transitionType);

	}

	public static void overrideTransitionAnimation(Activity activity, int transitionType) {

		int intentIn;
		int intentOut;

		// Types 1 to 5 pick fixed enter and exit animation pairs; 0 and any other value fall to
		// the default, which is the same pair as type 2.
		switch (transitionType) {
        case 1:
    		intentIn = R.anim.web_view_fade_in;
    		intentOut = R.anim.splashcreen_fade_out;
        	break;
        case 2:
    		intentIn = R.anim.activity_open_translate;
    		intentOut = R.anim.activity_close_scale;
        	break;
        case 3:
    		intentIn = R.anim.activity_open_scale;
    		intentOut = R.anim.activity_close_translate;
        break;
        case 4:
    		intentIn = R.anim.activity_open_from_bottom;
    		intentOut = R.anim.activity_close_from_bottom;
	        break;
        case 5:
    		intentIn = R.anim.activity_open_from_top;
    		intentOut = R.anim.activity_close_from_top;
        break;
        default:
    		intentIn = R.anim.activity_open_translate;
    		intentOut = R.anim.activity_close_scale;
		break;
		}

		// overridePendingTransition applies to the transition just started or finished by this
		// activity, so it has to follow that call.
		activity.overridePendingTransition(intentIn, intentOut);

	}
}
