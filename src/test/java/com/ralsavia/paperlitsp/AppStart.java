/*
 * Boots the app under Robolectric and walks it screen by screen. run resolves the launcher
 * activity and builds the launch intent from the link and extras. It then grants permissions,
 * binds the billing service and the manifest's services, and warms up the native graphics. Its
 * loop builds or resumes activities, replays the steps and calls settle and capture after each
 * change, until nothing is left to do or MAX_SCREENS is reached. settle queues intents for other
 * apps in OUTSIDE, and capture drains them, reads the toast counter, checks each window's views
 * and writes the PNG. A static daemon thread moves the looper's clock forward while a settle round
 * runs long.
 */
package com.ralsavia.paperlitsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import com.android.vending.billing.IInAppBillingService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: boots the app under Robolectric as Android does (manifest, SPApplication, the launcher activity, then each
 * activity the app starts), after starting the backend replacement on 127.0.0.1. For each screen it prints the activity
 * and its visible texts and saves a PNG under target/screens/. Optional launch data: -Dlink=ralsavia://OPENARCHIVE and
 * -Dextra=NAME=VALUE; optional steps once the screens settle, separated by '|' (see run): -Dtap=Download.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=...] [-Dextra=...] [-Dtap=...] [-Dsaved=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = AppStart.LoadingWebView.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

	/** No web engine runs here: as a device's engine does, each page a web view is given is reported loaded to its client. */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		/** The page shown: a script run in it (a javascript: URL) leaves it. */
		String page;

		/**
		 * The page is recorded before the client callbacks run, so a callback or a later "web:"
		 * step that reads page() already sees the new URL. super.loadUrl then keeps the base
		 * shadow's own record, which collectTexts reads through getUrl.
		 */
		@Implementation
		@Override
		protected void loadUrl(String url) {
			page = url.startsWith("javascript:") ? page : url;
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}
	}

	/**
	 * Bounds the run loop: an app that keeps starting activities, or a long step list, stops after
	 * 30 captures. SETTLE_MILLIS is the real-time budget of one settle call.
	 */
	private static final int MAX_SCREENS = 30;
	private static final long SETTLE_MILLIS = 8000;
	/** The intents handed to other apps since the last screen. */
	private static final List<String> OUTSIDE = new ArrayList<>();
	/** The toasts shown before the last screen. */
	private static int toasts;

	/** The backend replacement on 127.0.0.1, around the class: the start and the boot test run on it. */
	@ClassRule
	public static final ExternalResource BACKEND = new ExternalResource() {
		// JUnit runs this once before the class's first test and after its last, so every test in
		// the class shares one backend.
		@Override
		protected void before() throws IOException {
			BackendServer.start();
		}

		@Override
		protected void after() {
			BackendServer.stop();
		}
	};

	/**
	 * saveConfiguration runs first because the application is created lazily, on the first
	 * getApplication call inside run, so the preferences file is already there when the app starts
	 * and reads it.
	 */
	@Test
	public void start() throws Exception {
		saveConfiguration(System.getProperty("saved"));
		List<Screen> screens = run(System.getProperty("link"), System.getProperty("extra"), System.getProperty("tap"));
		for (Screen screen : screens) {
			System.out.println("== " + screen.activity + "  (" + screen.png + ")");
			for (String text : screen.texts) {
				System.out.println("   " + text);
			}
			// The faults of the screen's controls; with -Dviews, each shown view's size and place instead.
			for (String view : Boolean.getBoolean("views") ? screen.views : screen.faults) {
				System.out.println("   | " + view);
			}
		}
	}

	/**
	 * Boots the launcher activity (with the link as its data and the extras, "name=value", as string extras, as
	 * {@code am start -d LINK --es NAME VALUE} would) and follows the activities the app starts.
	 */
	static List<Screen> run(String link, String extra, String tap) throws Exception {
		// Restricting the launcher query to the app's own package makes resolveActivity return its
		// launcher activity. If the manifest declares none, launcher is null and the next line
		// throws.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// A copy of the launcher intent with an explicit component, so the loop can load the class
		// by name.
		Intent intent = new Intent(launch).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// An empty link is treated like no link: the intent stays ACTION_MAIN with no data.
		if (link != null && !link.isEmpty()) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
		}
		// Extras, '&' between them: NAME=VALUE a string extra; NAME:KEY=VALUE a string under KEY in the bundle extra NAME
		// (as the app that opens the dev tools hands their "devTools.Extras"; am start has no bundle extra).
		for (String one : extra == null ? new String[0] : extra.split("&")) {
			// The name ends at the first '=', so "a=b=c" gives name "a" and value "b=c". Text with
			// no '=' gives an empty name and is skipped.
			String name = one.substring(0, Math.max(one.indexOf('='), 0)), value = one.substring(one.indexOf('=') + 1);
			// "X:k=v" followed by "X:j=w" reads the bundle X back each time, so both keys end up
			// in one bundle extra.
			if (name.contains(":")) {
				Bundle bundle = intent.getBundleExtra(name.substring(0, name.indexOf(':')));
				bundle = bundle != null ? bundle : new Bundle();
				bundle.putString(name.substring(name.indexOf(':') + 1), value);
				intent.putExtra(name.substring(0, name.indexOf(':')), bundle);
			} else if (!name.isEmpty()) {
				intent.putExtra(name, value);
			}
		}
		// Used only by the "launch" step: the same launcher activity with neither the link nor the
		// extras.
		Intent relaunch = new Intent(launch).setComponent(intent.getComponent());
		// As an install that grants the runtime permissions (adb install -g): the splash asks for storage on a first start.
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// The store app that a device has: its billing service is the stand-in, which answers unpaid.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
		// Binding happens before any activity is built, so a bind made while the first screen
		// starts already finds its binder.
		bindServices();
		// A device's media player reads a video's length from its file; Robolectric's needs it given (a second).
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		// Android has its graphics loaded before an app starts; Robolectric loads its native graphics on first use, which
		// fails on the app's image threads, so the runner decodes one image stream on the main thread first.
		File warmUp = File.createTempFile("warm-up", ".png");
		// The resource's bytes go through a temp file so that the decode uses
		// decodeFileDescriptor; the bitmap is thrown away, and the file is removed when the JVM
		// exits.
		warmUp.deleteOnExit();
		try (InputStream image = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.sp_splash)) {
			Files.write(warmUp.toPath(), image.readAllBytes());
		}
		try (FileInputStream in = new FileInputStream(warmUp)) {
			BitmapFactory.decodeFileDescriptor(in.getFD());
		}
		// For example, "Download|back" gives ["Download", "back"]. The list is a mutable copy
		// because steps are removed from its front as they run.
		List<String> taps = new ArrayList<>(tap == null || tap.isEmpty() ? List.of() : Arrays.asList(tap.split("\\|")));
		List<Screen> screens = new ArrayList<>();
		// Baseline count, so toasts shown before this run are never reported.
		toasts = ShadowToast.shownToastCount();
		File dir = new File("target/screens");
		// Deletes the previous run's PNGs, so screen numbering starts again at 1.
		dir.mkdirs();
		for (File old : dir.listFiles()) {
			old.delete();
		}
		// The activities started and not yet finished, the one shown last.
		List<ActivityController<? extends Activity>> stack = new ArrayList<>();
		Activity activity = null;
		// Each round does one of three things: builds the activity for a pending intent, drops a
		// finished top activity, or runs the next step. A round with none of these ends the loop.
		while (screens.size() < MAX_SCREENS) {
			if (intent != null) {
				// As Android does: the activity shown pauses, the new one comes up, then the old one stops (and is destroyed
				// if it finished, its window gone).
				ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (below != null) {
					below.pause();
				}
				// Only intents for the app's own package get here, because settle returns only
				// those.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// setup() takes the activity through create, start, post-create, resume and
				// visible.
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
				if (below != null) {
					below.stop();
					// A covered activity that has not finished stays on the stack in the stopped
					// state, ready for restart.
					if (below.get().isFinishing()) {
						below.destroy();
						stack.remove(below);
					}
				}
				stack.add(controller);
				activity = controller.get();
				intent = settle(activity);
				screens.add(capture(activity, new File(dir, (screens.size() + 1) + "-" + type.getSimpleName() + ".png")));
				continue;
			}
			// activity is never null here, because the first round always has the launch intent
			// and sets it.
			if (activity.isFinishing()) {
				// The activity shown finished: its window goes, and the one below it comes back as Android resumes it.
				ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
				finished.pause().stop().destroy();
				if (stack.isEmpty()) {
					System.out.println("== the app's last activity finished");
					// Only a "launch" step at the very front restarts the app. Otherwise the run
					// ends with the remaining steps unused.
					if (taps.isEmpty() || !taps.get(0).equals("launch")) {
						break;
					}
					// The step "launch": the user starts the app again from the launcher (no link, no extras).
					taps.remove(0);
					intent = new Intent(relaunch);
					continue;
				}
				// Its result goes to the activity that started it for one, as it comes back.
				ShadowActivity.IntentForResult request = shadowOf(stack.get(stack.size() - 1).get()).peekNextStartedActivityForResult();
				if (request != null && request.intent.getComponent().getClassName().equals(finished.get().getClass().getName())) {
					shadowOf(stack.get(stack.size() - 1).get()).receiveResult(request.intent, shadowOf(finished.get()).getResultCode(),
							shadowOf(finished.get()).getResultIntent());
				}
				// Brings the activity below back through restart and resume, then settles and
				// captures it as its own screen.
				activity = stack.get(stack.size() - 1).restart().resume().get();
				intent = settle(activity);
				screens.add(capture(activity, new File(dir, (screens.size() + 1) + "-" + activity.getClass().getSimpleName() + ".png")));
				continue;
			}
			if (taps.isEmpty()) {
				break;
			}
			// The steps, one after the other: "TEXT" taps the first view showing it (or its clickable parent), "id:NAME"
			// the view with that resource id, "center" the middle of the screen, "drag:X1,Y1,X2,Y2" draws a finger across
			// it (fractions of its size), "pinch:X,Y,S1,S2" spreads two fingers, "type:TEXT" types into the focused text field (else the first) and presses its
			// action key (a tap on a field focuses it), "back" presses the system back key on the top window (a dialog's, or the activity's: its onBackPressed).
			String step = taps.remove(0);
			// Turns "center" into a zero-length drag: a DOWN, nine MOVEs at the middle point, then
			// an UP.
			if (step.equals("center")) {
				// A tap in the middle of the screen, as a finger gives it (the readers show their bars on it).
				step = "drag:0.5,0.5,0.5,0.5";
			}
			// windows() lists the top window first, so a shown dialog gets the key instead of the
			// activity.
			if (step.equals("back")) {
				View top = windows(activity).get(0);
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (step.startsWith("web:")) {
				// A finger on the link of the shown web page that shows TEXT: as a web engine does, the link goes to the web
				// view's client, which routes it (a ralsavia://gap/ link to the app's bridge), else the view loads it.
				WebView web = null;
				// Looks through the windows top first and keeps the first shown web view found.
				for (View root : windows(activity)) {
					web = web != null ? web : web(root);
				}
				// Fetches the recorded page again through java.net.URL and parses it with jsoup.
				// The selector takes the first anchor with an href whose own text contains TEXT.
				// If no web view is shown, anchor stays null and the run ends.
				org.jsoup.nodes.Element anchor = web == null ? null : org.jsoup.Jsoup.parse(new java.net.URL(page(web)).openStream(),
						"UTF-8", page(web)).select("a[href]:containsOwn(" + step.substring("web:".length()) + ")").first();
				if (anchor == null) {
					System.out.println("== no web page shows " + step);
					break;
				}
				// When the href can't be made absolute, absUrl is empty and the raw attribute goes
				// to the client. When the client declines, the view loads the URL, and the shadow
				// reports that page as loaded.
				if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, anchor.absUrl("href").isEmpty() ? anchor.attr("href") : anchor.absUrl("href"))) {
					web.loadUrl(anchor.absUrl("href"));
				}
			} else if (step.startsWith("pinch:")) {
				// Two fingers about X,Y, side by side, S1 apart, then moved S2 apart (fractions of the screen's width).
				String[] at = step.substring("pinch:".length()).split(",");
				// Coordinates are fractions of the decor view's size, so a step works on any
				// screen size.
				View root = activity.getWindow().getDecorView();
				float x = root.getWidth() * Float.parseFloat(at[0]), y = root.getHeight() * Float.parseFloat(at[1]);
				float s1 = root.getWidth() * Float.parseFloat(at[2]), s2 = root.getWidth() * Float.parseFloat(at[3]);
				long now = SystemClock.uptimeMillis();
				// Sends 13 events, 30 ms apart: a DOWN at step 0, the second finger's POINTER_DOWN
				// at step 1, MOVEs at steps 2–10, its POINTER_UP at step 11 and the UP at step 12.
				for (int i = 0; i <= 12; i++) {
					// The gap widens in tenths between steps 1 and 11. For example, on an 800 px
					// wide screen, "pinch:0.5,0.5,0.1,0.5" gives half = 40 at step 1, 120 at step
					// 6 and 200 from step 11 on.
					float half = (s1 + (s2 - s1) * Math.min(10, Math.max(0, i - 1)) / 10) / 2;
					// ORing in 1 << ACTION_POINTER_INDEX_SHIFT makes the pointer-down and
					// pointer-up events name the second finger (index 1).
					int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP
							: i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
							: i == 11 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
					// Only the first finger is down at steps 0 and 12, at x - half; both fingers
					// are down in between.
					int fingers = i == 0 || i == 12 ? 1 : 2;
					MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
					MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[fingers];
					for (int f = 0; f < fingers; f++) {
						ids[f] = new MotionEvent.PointerProperties();
						ids[f].id = f;
						points[f] = new MotionEvent.PointerCoords();
						points[f].x = f == 0 ? x - half : x + half;
						points[f].y = y;
						points[f].pressure = 1;
						points[f].size = 1;
					}
					root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 30, action, fingers, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
				}
			} else if (step.startsWith("drag:")) {
				String[] at = step.substring("drag:".length()).split(",");
				float x1 = Float.parseFloat(at[0]), y1 = Float.parseFloat(at[1]);
				float x2 = Float.parseFloat(at[2]), y2 = Float.parseFloat(at[3]);
				View root = activity.getWindow().getDecorView();
				long now = SystemClock.uptimeMillis();
				// Sends 11 events, 30 ms apart, along a straight line. For example,
				// "drag:0.9,0.5,0.1,0.5" on an 800 px wide root goes from x 720 to x 80 in steps
				// of 64 px.
				for (int i = 0; i <= 10; i++) {
					float x = root.getWidth() * (x1 + (x2 - x1) * i / 10);
					float y = root.getHeight() * (y1 + (y2 - y1) * i / 10);
					int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
					root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 30, action, x, y, 0));
				}
			} else {
				View target = null;
				// The first window, in top-first order, that yields a match wins. A "type:" step
				// takes the window's focused text field if it is shown, else the first text field;
				// any other step uses find with the step's text or "id:NAME".
				for (View root : windows(activity)) {
					// Typing goes to the focused text field, else to the first one shown.
					View focused = step.startsWith("type:") ? root.findFocus() : null;
					target = target != null ? target : focused instanceof EditText && focused.isShown() ? focused
							: find(root, step.startsWith("type:") ? null : step);
				}
				if (target instanceof EditText && step.startsWith("type:")) {
					((EditText) target).setText(step.substring("type:".length()));
					((EditText) target).onEditorAction(((EditText) target).getImeOptions() & EditorInfo.IME_MASK_ACTION);
				} else {
					// Climbs to the nearest clickable ancestor, for example from a label to the
					// clickable row around it. It stops below an AdapterView so that a list row
					// stays the target.
					while (target != null && !target.isClickable() && target.getParent() instanceof View
							&& !(target.getParent() instanceof AdapterView)) {
						target = (View) target.getParent();
					}
					if (target == null) {
						System.out.println("== no view shows " + step);
						break;
					}
					if (target instanceof EditText) {
						// A finger on a text field focuses it.
						target.requestFocus();
					}
					if (!target.isClickable() && target.getParent() instanceof AdapterView) {
						// A row of a list or a menu: its list takes the tap.
						AdapterView<?> list = (AdapterView<?>) target.getParent();
						// The list reports the tap through its item listener, with the row's
						// position and id.
						int position = list.getPositionForView(target);
						list.performItemClick(target, position, list.getItemIdAtPosition(position));
					} else {
						target.performClick();
					}
				}
			}
			// Every step, whatever it did, is followed by settle and capture. The file name comes
			// from the step: "type:hello world" as the 5th screen becomes
			// "5-type_hello_world.png", and names are cut to 24 characters.
			intent = settle(activity);
			screens.add(capture(activity, new File(dir, (screens.size() + 1) + "-" + step.replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^(.{24}).+", "$1") + ".png")));
		}
		return screens;
	}

	/**
	 * Before the app is built (the class loads it lazily): the configuration that the app saved on an earlier start
	 * (-Dsaved=JSON; the app saves the server's configuration, and its next start reads it, e.g. a previewer's
	 * {"platform":{"isAppPreviewer":true}}), written to the app's preferences file with the app's version (the manifest's versionCode) as it writes them.
	 */
	static void saveConfiguration(String json) throws IOException {
		// Without -Dsaved nothing is written, so the app starts with whatever preferences it
		// finds.
		if (json == null || json.isEmpty()) {
			return;
		}
		// Writes the preferences file named Ralsavia into shared_prefs under Robolectric's temp
		// folder for the package's data directory.
		File prefs = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("com.ralsavia.paperlitsp-dataDir").toFile(), "shared_prefs");
		prefs.mkdir();
		// '&' is escaped first so the entities added by the later replacements are not escaped
		// again. For example, {"a":"<b>"} becomes {&quot;a&quot;:&quot;&lt;b&gt;&quot;}.
		String value = json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		// Replaces the whole file with two entries: the version number and the saved configuration
		// string.
		Files.writeString(new File(prefs, "Ralsavia.xml").toPath(), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
				+ "<int name=\"SPConfiguration.appVersion\" value=\"1\" />\n"
				+ "<string name=\"SPConfiguration.savedConfiguration\">" + value + "</string>\n</map>\n");
	}

	/**
	 * Robolectric creates no service on bindService: as Android would, each service that the manifest declares is
	 * created and its binder handed to the connections that bind it.
	 */
	public static void bindServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each service is only created, never started. Its onBind binder is registered for the
		// explicit intent that names its class.
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
			Intent intent = new Intent(app, type);
			Service service = Robolectric.buildService(type, intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
		}
	}

	/**
	 * Runs the main looper while the app's background work goes on, until it starts another activity or goes quiet. The
	 * looper's clock moves with the real one, so that delayed messages come due as on a device, and the window is drawn
	 * each round as the display's frames draw it (Robolectric draws nothing itself; the PDF pages ask for their render
	 * when drawn).
	 */
	static Intent settle(Activity activity) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		// The frame is at least 1x1, so a decor view not yet laid out (0 px) still gets a bitmap.
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
		long end = System.currentTimeMillis() + SETTLE_MILLIS;
		// Each round lasts about 50 ms of looper time plus 50 ms of real sleep, so background
		// threads can post their results. If no activity of the app starts within SETTLE_MILLIS,
		// the method returns null.
		while (System.currentTimeMillis() < end) {
			// The frames thread reads this to tell how long the current idleFor has been running.
			round = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			round = 0;
			root.draw(frame);
			// Each round takes at most one started intent off the queue. An implicit intent is
			// resolved against the app's own activities and made explicit if one matches.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ResolveInfo own = next == null || next.getComponent() != null ? null
					: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
			if (own != null) {
				next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
			}
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
				// Runs the messages already due before the new activity is built, without moving
				// the clock.
				shadowOf(Looper.getMainLooper()).idle();
				return next;
			}
			if (next != null) {
				// No activity of the app takes it: another app would open it on a device.
				OUTSIDE.add(describe(next));
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** When the running round of settle began (0 between rounds). */
	private static volatile long round;

	/**
	 * The display's frames: an animation that posts its next step at once (a Gallery's fling, a zoom) moves on as the
	 * display's time passes, while the looper's clock stands still within a round; once a round has lasted a second,
	 * the looper's clock moves a frame (16 ms) every 16 ms, so the animation ends as on a device.
	 */
	static {
		Thread frames = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					return;
				}
				// Reads the volatile once, so both checks below use the same value. 0 means no
				// round is running.
				long began = round;
				// For example, if a round began at T, then from T+1000 ms on every 16 ms sleep
				// advances the clock by 16 ms, until settle sets round back to 0.
				if (began != 0 && System.currentTimeMillis() - began > 1000) {
					org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16));
				}
			}
		}, "frames");
		// As a daemon, the thread doesn't keep the JVM alive. The static block starts it once,
		// when the class is initialized.
		frames.setDaemon(true);
		frames.start();
	}

	/** "-> ACTION data {extras}" of an intent that another app takes (a chooser's with the intent it offers). */
	private static String describe(Intent intent) {
		// For example, a share intent becomes "-> android.intent.action.SEND" with one indented
		// "key = value" line per extra. An Intent extra, such as a chooser's offered intent, is
		// described recursively, and arrays are printed element by element.
		StringBuilder line = new StringBuilder("-> " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				line.append("\n     ").append(key).append(" = ").append(value instanceof Intent ? describe((Intent) value)
						: value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		}
		return line.toString();
	}

	/**
	 * The activity's visible texts, the app's notifications shown in the status bar and the intents handed to other
	 * apps, and its windows drawn into the PNG.
	 */
	private static Screen capture(Activity activity, File png) throws IOException {
		// Windows come top first, so a dialog's texts come before those of the activity under it.
		// After the view texts the list gets notifications, then the pending outside intents, then
		// at most one toast.
		Screen screen = new Screen(activity.getClass().getName(), png);
		for (View window : windows(activity)) {
			collectTexts(window, screen.texts);
			survey(window, window, screen);
		}
		for (Notification shown : shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications()) {
			screen.texts.add("notification: " + shown.extras.get(Notification.EXTRA_TITLE) + " / " + shown.extras.get(Notification.EXTRA_TEXT));
		}
		screen.texts.addAll(OUTSIDE);
		OUTSIDE.clear();
		// Only the latest toast's text is added. For example, with a baseline of 2 and a count of
		// 4, one "toast:" line is added and the baseline becomes 4.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			screen.texts.add("toast: " + ShadowToast.getTextOfLatestToast());
		}
		savePng(activity.getWindow().getDecorView(), windows(activity), png);
		return screen;
	}

	/** The activity's windows on screen, the top one (a dialog or a menu over the activity) first. */
	private static List<View> windows(Activity activity) {
		List<View> roots = new ArrayList<>();
		// The activity's window token. Every other root window is matched against it.
		IBinder token = ((WindowManager.LayoutParams) activity.getWindow().getDecorView().getLayoutParams()).token;
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			// Its dialogs share its token; its popups (menus) hang on its window's.
			IBinder owner = root.getLayoutParams() instanceof WindowManager.LayoutParams
					? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
			// The activity's own window lies under them all, whatever came first (a dialog shown as it starts is added before it).
			if (root == activity.getWindow().getDecorView()) {
				roots.add(root);
			} else if (owner != null && (owner == token || owner == activity.getWindow().getDecorView().getWindowToken())) {
				// Each matching window is inserted at the front, so of two such windows the one
				// listed later comes first.
				roots.add(0, root);
			}
		}
		return roots;
	}

	/**
	 * The first shown view that shows the text (or has it as its description), with "id:NAME" the one with that
	 * resource id, or with no text the first text field.
	 */
	static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		// One condition covers all three modes. "id:" compares the view's id with the id resource
		// of that name in the app's package. null matches any EditText. Otherwise the whole text
		// or content description must equal the text exactly, case included.
		if (text != null && text.startsWith("id:") ? view.getId() != View.NO_ID && view.getId()
				== view.getResources().getIdentifier(text.substring("id:".length()), "id", view.getContext().getPackageName())
				: text == null ? view instanceof EditText : text.equals(String.valueOf(view.getContentDescription()))
				|| view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// In a frame or relative layout the later children lie on top: the top one takes the tap, as on a device.
				boolean stacked = group instanceof FrameLayout || group instanceof RelativeLayout;
				// For example, if children [A, B] of a FrameLayout both show "OK", B is returned.
				View found = find(group.getChildAt(stacked ? group.getChildCount() - 1 - i : i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String page(WebView web) {
		// Shadow.extract returns the LoadingWebView, because the class's @Config installs that
		// shadow for every WebView.
		return ((LoadingWebView) org.robolectric.shadow.api.Shadow.extract(web)).page;
	}

	/** The first shown web view. */
	private static WebView web(View view) {
		// A depth-first search in child order. Hidden subtrees are never entered.
		if (view instanceof WebView && view.isShown()) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && view.isShown() && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = web(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return null;
	}

	/**
	 * Adds texts in depth-first order and skips hidden subtrees. Texts are trimmed, and blank ones
	 * are dropped.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		// Seek bars and indeterminate bars are left out. Others give, for example, "progress: 40
		// of 100".
		if (view instanceof ProgressBar && !(view instanceof AbsSeekBar) && !((ProgressBar) view).isIndeterminate()) {
			texts.add("progress: " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax());
		}
		if (view instanceof WebView) {
			// No web engine draws here: what the web view was given to load stands for its page.
			String url = ((WebView) view).getUrl();
			ShadowWebView web = shadowOf((WebView) view);
			// The URL wins. With none, the HTML passed to loadDataWithBaseURL is reported instead.
			String page = url != null && !url.isEmpty() ? url
					: web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
			if (page != null) {
				texts.add("web: " + page);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * Each shown view's size and place in its window ("Class#id WxH+X+Y"), and a fault where a control (a clickable
	 * view, a text field or a text) is 0 px, lies off the screen where no scrolling brings it, is covered by a later
	 * view so that a touch on its middle reaches another, shows nothing, or draws its text in about its background's
	 * colour (a contrast below 1.5).
	 */
	private static void survey(View window, View view, Screen screen) {
		// A view that the app moves aside or shrinks (home, as the side menu opens) is not checked.
		if (!view.isShown() || view.getScaleX() != 1 || view.getTranslationX() != 0) {
			return;
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		String name = name(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
		// For example, a TextView with no id, 300x48 at (24, 160), showing "Download" gives
		// "TextView 300x48+24+160 'Download'". Newlines become spaces, and texts over 30
		// characters are cut and get "...".
		String line = name + " " + view.getWidth() + "x" + view.getHeight() + "+" + at[0] + "+" + at[1]
				+ (text.isEmpty() ? "" : " '" + text.replace('\n', ' ').replaceAll("^(.{30}).+", "$1...") + "'");
		screen.views.add(line);
		// A plain view with no background (a touch area, a spacer) shows the user nothing to find.
		boolean control = (view.isClickable() && view.isEnabled() || view instanceof EditText || !text.isEmpty())
				&& !(view.getClass() == View.class && view.getBackground() == null);
		if (control) {
			Rect shown = new Rect();
			boolean scrolled = false;
			// The walk stops at the window root, so only containers inside this window count as
			// scrolling.
			for (View up = view; up.getParent() instanceof View && up != window; up = (View) up.getParent()) {
				scrolled |= scrolls((View) up.getParent());
			}
			// getLocalVisibleRect is false when nothing of the view is visible. The offset turns
			// the rect into window coordinates; the scroll is subtracted because the local rect
			// includes it.
			boolean seen = view.getLocalVisibleRect(shown);
			shown.offset(at[0] - view.getScrollX(), at[1] - view.getScrollY());
			// Only the first fault found is kept: 0 px, then clipped outside any scrolling
			// container, then covered. The covered check runs only for visible views narrower than
			// the window.
			String fault = view.getWidth() == 0 || view.getHeight() == 0 ? "0 px"
					: !scrolled && (!seen || shown.width() < view.getWidth() || shown.height() < view.getHeight()) ? "off the screen"
					: seen && view.getWidth() < window.getWidth() ? covered(window, view, shown.centerX(), shown.centerY()) : null;
			if (fault == null && view.isClickable() && !draws(view)) {
				fault = "shows nothing";
			}
			// For example, white text on an opaque #EEEEEE background gives about 1.05 / 0.905 ≈
			// 1.16, which is below 1.5 and is reported.
			if (fault == null && !text.isEmpty() && contrast(((TextView) view).getCurrentTextColor(), background(view)) < 1.5) {
				fault = "text in its background's colour";
			}
			if (fault != null) {
				screen.faults.add(line + ": " + fault);
			}
		}
		// Children are surveyed even when their parent was skipped as a non-control.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			survey(window, ((ViewGroup) view).getChildAt(i), screen);
		}
	}

	/** A list, a pager or a scroll view: what lies past its edge comes in as the user scrolls. */
	private static boolean scrolls(View view) {
		return view instanceof AdapterView || view instanceof android.widget.ScrollView || view instanceof android.widget.HorizontalScrollView
				|| view.getClass().getName().matches(".*(RecyclerView|ViewPager|NestedScrollView|Gallery).*");
	}

	/** "covered by Class#id" where the top view at the point (x, y) of the window is neither the view nor in it. */
	private static String covered(View window, View view, int x, int y) {
		// Nothing is reported when nothing is hit at the centre, or when the hit view is the view
		// itself, inside it, or contains it.
		View top = top(window, x, y);
		if (top == null || isAncestor(view, top) || isAncestor(top, view)) {
			return null;
		}
		// An overlay that the code shows over the whole window (a selection, a loading screen) covers it by design.
		for (View up = top; up != null && !isAncestor(up, view); up = up.getParent() instanceof View ? (View) up.getParent() : null) {
			// For example, in an 800x1600 window an 800x1000 loading layer counts as an overlay,
			// and a covered view under it is not reported.
			if (up.getWidth() >= window.getWidth() && up.getHeight() >= window.getHeight() / 2) {
				return null;
			}
		}
		return "covered by " + name(top);
	}

	/** "Class#id", with the id's resource name where the id is a resource (the code sets others). */
	private static String name(View view) {
		try {
			// Only positive ids are looked up. An id set in code is not a resource, so it ends up
			// printed as a number, such as "ImageView#12345".
			return view.getClass().getSimpleName() + (view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "");
		} catch (android.content.res.Resources.NotFoundException e) {
			return view.getClass().getSimpleName() + "#" + view.getId();
		}
	}

	private static boolean isAncestor(View ancestor, View view) {
		for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
			if (up == ancestor) {
				return true;
			}
		}
		return false;
	}

	/** The top shown view at (x, y) of its window that takes a touch or draws something there, as the later children lie on top. */
	private static View top(View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Returns null for hidden views and for points outside the view's bounds in window
		// coordinates.
		if (!view.isShown() || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
			return null;
		}
		// Children are tried last first, because the last-drawn child lies on top.
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			View top = top(((ViewGroup) view).getChildAt(i), x, y);
			if (top != null) {
				return top;
			}
		}
		// The whole or-expression is the condition. A view qualifies if it is clickable, a
		// non-group that draws, or has a visible background and a View parent. The last rule keeps
		// the window root from ever being hit.
		return view.isClickable() || draws(view) && !(view instanceof ViewGroup) || view.getBackground() != null
				&& view.getBackground().getAlpha() > 0 && view.getParent() instanceof View ? view : null;
	}

	/** Whether the view, or a view in it, shows a picture, a text or a background. */
	private static boolean draws(View view) {
		// A ProgressBar, WebView or SurfaceView always counts as drawing. For a group, only its
		// shown children are checked.
		if (view.getBackground() != null || view instanceof TextView && ((TextView) view).getText().length() > 0
				|| view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
				|| view instanceof ProgressBar || view instanceof WebView || view instanceof android.view.SurfaceView) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (((ViewGroup) view).getChildAt(i).isShown() && draws(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** The colour of the nearest opaque plain background under the view, or 0 where none is, or a picture lies nearer. */
	private static int background(View view) {
		// A translucent ColorDrawable is passed over. A background of another kind, nearer than
		// any opaque colour, ends the search with 0.
		for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
			if (up.getBackground() instanceof android.graphics.drawable.ColorDrawable
					&& Color.alpha(((android.graphics.drawable.ColorDrawable) up.getBackground()).getColor()) == 255) {
				return ((android.graphics.drawable.ColorDrawable) up.getBackground()).getColor();
			} else if (up.getBackground() != null && !(up.getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
				return 0;
			}
		}
		return 0;
	}

	/** The contrast of a text's colour on its background (1 the same, 21 black on white); none (21) without a background. */
	private static double contrast(int text, int background) {
		// An opaque colour never equals 0 because its alpha is 255, so 0 only means "no plain
		// background". Returning 21 means no contrast fault is reported.
		if (background == 0) {
			return 21;
		}
		double one = Color.luminance(text) + 0.05, other = Color.luminance(background) + 0.05;
		// Luminance ratio with 0.05 added to each side: black on white gives 1.05 / 0.05 = 21.
		return Math.max(one, other) / Math.min(one, other);
	}

	/** What the user sees: the activity's window and, over it, each of its windows where the window manager places it. */
	private static void savePng(View root, List<View> windows, File file) throws IOException {
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// Goes from the end of the top-first list, so the top window is drawn last, over the
		// others.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View window = windows.get(i);
			if (window == root) {
				continue;
			}
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				// For example, a dimAmount of 0.6 paints black at alpha 153 over everything drawn
				// so far.
				canvas.drawColor(Color.argb(Math.round(255 * params.dimAmount), 0, 0, 0));
			}
			Rect frame = new Rect();
			// Places the window inside the screen's rect by its gravity and offsets, with no
			// gravity treated as top-start. For example, a centred 600x400 dialog on an 800x1600
			// screen lands at (100, 600).
			Gravity.apply(params.gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.START : params.gravity,
					window.getWidth(), window.getHeight(), new Rect(0, 0, width, height), params.x, params.y, frame);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			window.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100; PNG compression is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Holds one captured screen. texts and faults are filled by capture and survey, and start
	 * prints them.
	 */
	static final class Screen {
		final String activity;
		final File png;
		final List<String> texts = new ArrayList<>();
		/** Each shown view's size and place, and the faults of the controls (see survey). */
		final List<String> views = new ArrayList<>();
		final List<String> faults = new ArrayList<>();

		Screen(String activity, File png) {
			this.activity = activity;
			this.png = png;
		}
	}
}
