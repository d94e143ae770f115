/*
 * Boots the app into its sign-in flows through AppStart and checks the form texts, the refusal the
 * backend gives, error logs under the "Ralsavia" tag and a stored user id. Each test names its own
 * instrumentedPackages value so that Robolectric gives it a fresh sandbox. logged scans ShadowLog
 * for an ERROR entry containing a given text, which lets a test prove whether an authentication
 * call was made.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The sign-in jobs from the start, on the backend stand-in (whose account sign-in refuses): the sign-in form of the
 * sample configuration's login type, its checks, the login and logout links. Each job runs in a sandbox of its own, as
 * each start is a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SignInTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "process.opensso")
	public void theSignInLinkShowsTheFormAndAnEmptyFieldSendsNothing() throws Exception {
		// Tapping Login with the form untouched must leave the form on screen, show no failure and
		// log no authentication.
		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENSSO", null, "Login");

		List<String> form = screens.get(1).texts;
		assertTrue(form.toString(), form.contains("Sign in with your Sample Weekly account."));
		assertTrue(form.contains("E-mail"));
		assertTrue(form.contains("Password"));
		List<String> after = screens.get(2).texts;
		assertTrue(after.contains("E-mail"));
		assertFalse(after.contains("Login failed"));
		// logged matches by substring, so this catches any error message that mentions
		// authenticating a user.
		assertFalse(logged("authenticate user"));
	}

	@Test
	@Config(instrumentedPackages = "process.openaccount")
	public void theAccountLinkSignsInWithTheFormAndShowsTheRefusal() throws Exception {
		// The two type: steps fill the e-mail field and then the password field before Login is
		// tapped.
		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENACCOUNT", null, "type:reader@example.com|type:secret|Login");

		assertTrue(screens.get(1).texts.contains("Sign in"));
		List<String> refusal = screens.get(screens.size() - 1).texts;
		assertTrue(refusal.toString(), refusal.contains("Login failed"));
		assertTrue(refusal.contains("Sign-in is not available"));
	}

	@Test
	@Config(instrumentedPackages = "process.menusso")
	public void theMenusSignInEntryShowsTheFormToASignedOutUser() throws Exception {
		// Closes a view by its id and then taps Menu and its Login entry; the checks read the
		// screens captured after those last taps.
		List<AppStart.Screen> screens = AppStart.run(null, null, "id:close|Menu|Login");

		assertTrue(screens.get(3).texts.toString(), screens.get(3).texts.contains("Login"));
		assertTrue(screens.get(4).texts.contains("Sign in with your Sample Weekly account."));
	}

	@Test
	@Config(instrumentedPackages = "process.previewer")
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public void aPreviewerSignsInOnTheSplashsSignInScreenAndHearsTheRefusal() throws Exception {
		// Written before the boot so the previewer flag is in the configuration the app starts
		// with; LazyApplication ON defers creating the application until something first asks for
		// it.
		AppStart.saveConfiguration("{\"platform\":{\"isAppPreviewer\":true}}");

		List<AppStart.Screen> screens = AppStart.run(null, null, "type:editor@example.org|type:wrong");

		assertTrue(screens.get(1).activity.endsWith(".SPSignInActivity"));
		// The refusal is captured as a "toast: " text rather than as a form message.
		assertTrue(screens.get(3).texts.toString(), screens.get(3).texts.contains("toast: Invalid Credentials"));
	}

	@Test
	@Config(instrumentedPackages = "process.ssologin")
	public void theLoginLinkSendsItsQueryAndHearsTheRefusal() throws Exception {
		// The login type and credentials travel in the link's query, with the slash in the type
		// URL-encoded; the only visible result is the error log.
		AppStart.run("ralsavia://SSOLOGIN?loginType=account%2Femail&username=reader&password=secret", null, null);

		assertTrue(logged("authenticate user:  Sign-in is not available"));
	}

	@Test
	@Config(instrumentedPackages = "process.ssologout")
	public void theLogoutLinkSignsOutAndForgetsTheUser() throws Exception {
		// Seeds a signed-in user id before the boot so that the logout link has something to
		// forget.
		SharedPreferences analytics = RuntimeEnvironment.getApplication().getSharedPreferences("PPAnalytics.preferences", Context.MODE_PRIVATE);
		analytics.edit().putString("sso_user_id", "reader-1").commit();

		AppStart.run("ralsavia://SSOLOGOUT", null, null);

		// With a null default, this passes only if the key was removed, not merely changed.
		assertNull(analytics.getString("sso_user_id", null));
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ralsavia")) {
			// Only ERROR-level entries count, so the same text logged at a lower level is ignored.
			if (item.type == Log.ERROR && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
