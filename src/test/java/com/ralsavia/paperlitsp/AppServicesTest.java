/*
 * Boots the app through AppStart.run and checks its services through Robolectric shadows: tracker
 * lines in ShadowLog, the push token kept in the "Ralsavia" shared preferences, local broadcasts
 * and a toast on a connectivity change, and a configuration update passed through
 * ConfigurationUpdateReceiver. Work finishes on other threads or on posted callbacks. Tests
 * therefore poll with a deadline, idling the main looper between checks so queued messages run
 * before each assertion.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.configuration.ConfigurationUpdateReceiver;
import com.ralsavia.paperlitsp.push.PushRegistrar;
import com.ralsavia.paperlitsp.ui.binding.LiveConfigurationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's services as the start boots it: the analytics fan-out to the trackers that the sample configuration enables,
 * the push token sent to the backend stand-in, the offline state on a connectivity broadcast, and a live configuration
 * update as the Firebase service hands it on. Each test boots the
 * app in a sandbox of its own (its own instrumented package), as a new process: the app's singletons outlive a second
 * boot in the same sandbox, which Android never does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppServicesTest {

	/**
	 * As a class rule, the shared backend resource starts once before this class's tests and stops
	 * after the last one.
	 */
	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "ralsavia.com.analytics")
	public void eachEnabledTrackerHearsTheReaderScreen() throws Exception {
		// The last argument is the step script, whose steps are split by "|" in the other tests;
		// here a single step opens the issue the trackers report.
		AppStart.run(null, null, "Harbour lights");

		// Each pair is a log tag and the start of a message, matched by prefix so the trailing
		// parameters of each hit may vary.
		String[][] expected = {
				{"GoogleAnalytics", "UA-00000000-9 screen reader/"},
				{"FirebaseAnalytics", "screen reader/"},
				{"GoogleAnalyticsTracker", "SAMPLEFLURRYKEY screen reader/"},
				{"Caldalin", "page app.android.sample."}};
		for (String[] hit : expected) {
			// The tag is the failure message, so a failing run names the tracker that logged
			// nothing.
			assertTrue(hit[0], waitForLog(hit[0], hit[1]));
		}
		// Caldalin's parameters name the app under its own key.
		assertTrue(ShadowLog.getLogsForTag("Caldalin").get(0).msg.contains("cat_individualApp="));
	}

	@Test
	@Config(instrumentedPackages = "com.ralsavia.paperlitsp.push")
	public void thePushTokenReachesTheBackendAndIsKept() throws Exception {
		AppStart.run(null, null, null);
		SPApplication app = (SPApplication) RuntimeEnvironment.getApplication();
		// The private listener is read by reflection so the test can hand it a token directly;
		// renaming the field fails here with NoSuchFieldException.
		Field listener = app.notificationSetup.getClass().getDeclaredField("settingsListener");
		listener.setAccessible(true);

		// A token renewed soon after the first one reaches the backend too.
		for (String token : new String[] {"push-token-1", "push-token-2"}) {
			((PushRegistrar) listener.get(app.notificationSetup)).register("player-1", token);

			// Each round idles the main looper so posted callbacks run, then sleeps so background
			// work can finish; the loop gives up after ten seconds.
			long end = System.currentTimeMillis() + 10000;
			String saved = "";
			while (!saved.contains(token) && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
				// Read again each round; an absent key yields "", which never contains a token.
				saved = app.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE).getString("registrationToken", "");
			}
			// Looping twice proves the second, renewed token also replaces what was kept, not just
			// the first.
			assertTrue(saved, saved.contains(token));
		}
	}

	@Test
	@Config(instrumentedPackages = "com.ralsavia.paperlitsp.dispatch")
	public void goingOfflineShowsTheOfflineMessageAndComingBackGoesOnline() throws Exception {
		AppStart.run(null, null, null);
		Context app = RuntimeEnvironment.getApplication();
		final List<String> heard = new ArrayList<>();
		BroadcastReceiver recorder = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Keeps the text after the last '.', so
				// "...PPConnectionChangeReceiver.applicationWentOffline" is recorded as
				// "applicationWentOffline", the form compared at the end.
				heard.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
			}
		};
		IntentFilter filter = new IntentFilter("com.ralsavia.reader.PPConnectionChangeReceiver.applicationWentOffline");
		filter.addAction("com.ralsavia.reader.PPConnectionChangeReceiver.applicationWentOnline");
		LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to restore the connected state before the second broadcast.
		NetworkInfo online = manager.getActiveNetworkInfo();

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The no-connectivity extra and the disconnected network info together describe going
		// offline; idling delivers the broadcast before the toast is read.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.reader_loadingErrorWhileOffline), ShadowToast.getTextOfLatestToast());

		shadowOf(manager).setActiveNetworkInfo(online);
		// This broadcast has no extra, so the app must judge the restored network as online.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Order counts: offline first, then online, each announced once.
		assertEquals("[applicationWentOffline, applicationWentOnline]", heard.toString());
	}

	@Test
	@Config(instrumentedPackages = "com.ralsavia.paperlitcore.configuration")
	public void aLiveConfigurationUpdateIsAppliedAndAnnounced() throws Exception {
		// No AppStart.run here; the application Robolectric created for this test is used as is.
		SPApplication app = (SPApplication) RuntimeEnvironment.getApplication();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
		final List<String> heard = new ArrayList<>();
		broadcasts.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter("SPApplication.configurationUpdated"));
		// The test registers the receiver itself, wiring it to the app's configuration and a live
		// configuration manager.
		broadcasts.registerReceiver(new ConfigurationUpdateReceiver(broadcasts, app.appConfiguration,
				new LiveConfigurationManager(app)), new IntentFilter("FirebaseService.configurationUpdate"));

		broadcasts.sendBroadcast(new Intent("FirebaseService.configurationUpdate").putExtra("FirebaseService.configuration",
				"{\"whitelist\":{\"url\":\"http://127.0.0.1:8089/api/whitelist?live=1\"},\"ui\":{\"ui-background-color\":\"#000000\"}}"));
		// LocalBroadcastManager delivers through a main-looper handler, so nothing is applied
		// until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("http://127.0.0.1:8089/api/whitelist?live=1", app.appConfiguration.getWhitelistUrl());
		assertEquals("[SPApplication.configurationUpdated]", heard.toString());
	}

	/** Whether a log line of the tag starting with the text shows within a few seconds (the trackers hear calls later). */
	private static boolean waitForLog(String tag, String start) throws InterruptedException {
		// ShadowLog keeps every line, so each pass rescans them all and a line logged before the
		// call is found at once; on timeout it returns false rather than throwing.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				if (item.msg.startsWith(start)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}
}
