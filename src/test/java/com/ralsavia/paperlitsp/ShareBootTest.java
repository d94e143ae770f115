package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralsavia.gap.commands.ShareCommand;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.EmptyCallbacks;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * A reader's page shared from the start: the system chooser gets the page, the issue and the store link. Each test
 * boots in a sandbox of its own, as AppServicesTest says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ShareBootTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "com.ralsavia.reader.social")
	public void thePdfReadersShareCommandHandsThePageToTheChooser() throws Exception {
		assertShared(AppStart.run(null, null, "Harbour lights|back|center|More options|Share"), "Page 1 from issue Harbour lights, ");
	}

	@Test
	@Config(instrumentedPackages = "com.ralsavia.reader.share")
	public void theHpubReadersShareHandsThePageToTheChooser() throws Exception {
		assertShared(AppStart.run(null, null, "Download|center|Share"), "Page 1 from issue Gardens and letters, ");
	}

	@Test
	@Config(instrumentedPackages = "com.ralsavia.reader.pdf.annotations")
	public void aPdfArticleLinkOpensTheArticleWhoseShareGoesToTheChooser() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights|back|drag:0.9,0.18,0.9,0.18|Share");

		AppStart.Screen article = screens.get(screens.size() - 1);
		assertTrue(article.activity, article.activity.endsWith("ArticleAnnotationsActivity"));
		String shared = String.join("\n", article.texts);
		assertTrue(shared, shared.contains("-> android.intent.action.CHOOSER\n     android.intent.extra.INTENT = -> android.intent.action.SEND"));
		assertTrue(shared, shared.contains("android.intent.extra.TEXT = The lights are back on the quay from Friday."));
	}

	/**
	 * A web page's share (the gap bridge's share command with a platform and a link): the link is shortened by the
	 * configuration's service and mailed; Facebook, which the sample leaves without an app id, answers the app's error.
	 */
	@Test
	@Config(instrumentedPackages = "com.ralsavia.gap")
	public void aWebPagesShareShortensItsLinkForMailAndFacebookAndTwitterAnswerTheirErrors() throws Exception {
		AppStart.run(null, null, null);
		android.app.Activity home = PPApplication.getCurrentActivity();
		JSONObject[] error = new JSONObject[1];
		EmptyCallbacks listener = new EmptyCallbacks() {
			@Override
			public void onObjectError(JSONObject result) {
				error[0] = result;
			}
		};
		String link = "http://127.0.0.1:8089/files/web/guide.html";
		new ShareCommand().run2(home, new JSONArray().put("mail").put(link), listener);
		Intent mail = null;
		for (int i = 0; i < 200 && mail == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			mail = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertTrue(String.valueOf(mail.getExtras()), String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).matches("http://127\\.0\\.0\\.1:8089/s/\\d+"));

		new ShareCommand().run2(home, new JSONArray().put("facebook").put(link), listener);
		for (int i = 0; i < 200 && error[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertEquals("{\"result\":\"error\",\"error\":\"Facebook not configured\"}", String.valueOf(error[0]));

		new ShareCommand().run2(home, new JSONArray().put("twitter").put(link), listener);
		String refused = null;
		for (int i = 0; i < 200 && refused == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ralsavia")) {
				if (item.throwable != null && String.valueOf(item.throwable.getMessage()).contains("Sign-in is not available")) {
					refused = item.msg;
				}
			}
		}
		assertEquals("PPTwitterSocialPlatformHelper.login - Exception during authentication:", refused);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static void assertShared(List<AppStart.Screen> screens, String text) {
		String shared = String.join("\n", screens.get(screens.size() - 1).texts);
		assertTrue(shared, shared.contains("-> android.intent.action.CHOOSER\n     android.intent.extra.INTENT = -> android.intent.action.SEND"));
		assertTrue(shared, shared.contains("android.intent.extra.TEXT = " + text + "http://play.google.com/store/apps/details?id="));
	}
}
