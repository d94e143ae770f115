package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralsavia.paperlitcore.manager.StorageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, credits, contact us and rate the app, each from its link as the start opens it, on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SettingsJobsTest {

	/**
	 * Reuses AppStart's single backend rule, so JUnit starts it before this class's first test and
	 * stops it after its last one.
	 */
	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	public void settingsSwitchesAreSavedAndStaySoWhenTheSettingsOpenAgain() throws Exception {
		// The script toggles both switches by view id and then taps Close, which turns push from
		// its default of true to false and makes SD card storage usable.
		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENSETTINGS", null, "id:switch_push|id:switch_sdcard|Close");

		assertTrue(screens.get(1).texts.containsAll(List.of("Push notifications", "Store issues on the SD card",
				"Libraries info", "Read privacy policy")));
		// The settings text is gone from the last screen, which shows that Close finished the
		// screen.
		assertFalse(screens.get(screens.size() - 1).texts.contains("Push notifications"));
		Context app = RuntimeEnvironment.getApplication();
		// The default of true means this passes only if false was actually written under that key.
		assertFalse(app.getSharedPreferences("settings.preferences.key", Context.MODE_PRIVATE)
				.getBoolean("settings.preferences.push.enabled", true));
		assertTrue(StorageManager.getInstance(app, null).canUseSdcard(app));

		// A second boot with no script checks that reopening settings keeps both values, and the
		// finally block still runs if these asserts fail.
		try {
			AppStart.run("ralsavia://OPENSETTINGS", null, null);
			assertFalse(app.getSharedPreferences("settings.preferences.key", Context.MODE_PRIVATE)
					.getBoolean("settings.preferences.push.enabled", true));
			assertTrue(StorageManager.getInstance(app, null).canUseSdcard(app));
		} finally {
			// The storage manager outlives this test's app in the JVM: the next boots store internally again.
			StorageManager.getInstance(app, null).disableSdcard();
		}
	}

	@Test
	public void creditsShowTheVersionDeviceIdAndLegalLinks() throws Exception {
		List<String> texts = AppStart.run("ralsavia://OPENCREDITS", null, null).get(1).texts;

		assertTrue(texts.contains("Version 1.0"));
		assertTrue(texts.stream().anyMatch(text -> text.startsWith("Device id: A-")));
		assertTrue(texts.contains("Read privacy policy/Terms of use"));
	}

	@Test
	public void contactUsRefusesAnEmptyFormAndSendsAFilledOneToTheSupportUrl() throws Exception {
		// The first Send goes out on the empty form; the type: steps then fill email, name,
		// subject and message in that order before the privacy box is ticked and Send is tapped
		// again.
		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENCONTACTUS", null, "Send|type:reader@example.org"
				+ "|type:Ann Reader|type:Missing page|type:Page 3 is blank.|I accept the privacy policy|Send");

		// One toast lists every missing field on its own line, and the unticked privacy policy
		// counts as one of them.
		assertTrue(ShadowToast.showedToast(
				"Fields required \nEmail\nName\nSubject\nMessage\nRead privacy policy"));
		assertTrue(ShadowToast.showedToast("Message Sent"));
		assertFalse(screens.get(screens.size() - 1).texts.contains("Contact us"));
		// Takes item 0, so the check relies on this being the first contact message the backend
		// has stored since it started.
		JSONObject stored = get("/api/support/contact").getJSONObject("data").getJSONArray("items").getJSONObject(0);
		assertEquals("reader@example.org", stored.getString("from"));
		assertEquals("Ann Reader", stored.getString("userName"));
		assertEquals("Missing page", stored.getString("subject"));
		assertEquals("Page 3 is blank.", stored.getString("body"));
		assertTrue(stored.getBoolean("privacy"));
	}

	@Test
	public void rateTheAppOpensTheStoreListing() throws Exception {
		List<String> texts = AppStart.run("ralsavia://RATETHISAPP", null, null).get(1).texts;

		// The started store intent appears among the screen texts as "->" plus the action and URI,
		// and the whole text list is the failure message, so a miss shows what was captured.
		assertTrue(texts.toString(), texts.contains("-> android.intent.action.VIEW market://details?id=com.ralsavia.paperlitsp"));
	}

	/** A GET on the backend stand-in, with a session opened for the sample credentials. */
	private static JSONObject get(String path) throws Exception {
		// The session body is the first entry of the sample credentials file, serialized again as
		// JSON.
		String credentials = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/credentials.json")),
				StandardCharsets.UTF_8)).getJSONArray("items").getJSONObject(0).toString();
		HttpURLConnection session = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/session").openConnection();
		session.setRequestMethod("POST");
		session.setDoOutput(true);
		try (OutputStream out = session.getOutputStream()) {
			out.write(credentials.getBytes(StandardCharsets.UTF_8));
		}
		// The session reply's access token goes onto the URL as the only query parameter, so the
		// path given must not already carry a query.
		String token = read(session).getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("accessToken");
		return read((HttpURLConnection) new URL("http://127.0.0.1:8089" + path + "?accessToken=" + token).openConnection());
	}

	/**
	 * Reads the whole body as UTF-8 JSON; getInputStream throws on an error status, so a refused
	 * request fails the test instead of yielding a body.
	 */
	private static JSONObject read(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
