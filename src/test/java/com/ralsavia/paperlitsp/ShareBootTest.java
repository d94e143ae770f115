package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * A reader's page shared from the start: the system chooser gets the page, the issue and the store link, and no loading
 * dialog stays behind it. Each test boots in a sandbox of its own, as AppServicesTest says.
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
	@Config(instrumentedPackages = "com.ralsavia.folioreader.share")
	public void theFolioReadersShareHandsItsFirstPageToTheChooser() throws Exception {
		assertShared(AppStart.run(null, null, "Harbour panorama|back|drag:0.3,0.97,0.3,0.97|More options|Share"), "Page 1 from issue Harbour panorama, ");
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
	 * A web page's share links (the gap bridge's share command with a platform and a link), in the page that the PDF
	 * issue's link opens: the link is shortened by the configuration's service and mailed; Facebook, which the sample
	 * leaves without an app id, answers the page's error callback; Twitter's sign-in is refused and logged.
	 */
	@Test
	@Config(instrumentedPackages = "com.ralsavia.gap", shadows = AppStart.LoadingWebView.class)
	public void aWebPagesShareShortensItsLinkForMailAndFacebookAndTwitterAnswerTheirErrors() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights|back|drag:0.12,0.18,0.12,0.18|web:Mail this page|web:Facebook|web:Twitter");

		String mail = String.join("\n", screens.get(screens.size() - 3).texts);
		assertTrue(mail, mail.matches("(?s).*-> android.intent.action.SEND_MULTIPLE\n.*android.intent.extra.TEXT = http://127\\.0\\.0\\.1:8089/s/\\d+\\b.*"));
		assertTrue(screens.get(screens.size() - 2).texts.toString(), screens.get(screens.size() - 2).texts
				.contains("web: javascript:notShared({\"result\":\"error\",\"error\":\"Facebook not configured\"});"));
		String refused = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ralsavia")) {
			if (item.throwable != null && String.valueOf(item.throwable.getMessage()).contains("Sign-in is not available")) {
				refused = item.msg;
			}
		}
		assertEquals("PPTwitterSocialPlatformHelper.login - Exception during authentication:", refused);
	}

	/** The same page's confirm (the bridge's dialog with the page's labels) answers the number of the label pressed. */
	@Test
	@Config(instrumentedPackages = "process.confirm", shadows = AppStart.LoadingWebView.class)
	public void aWebPagesConfirmAnswersTheNumberOfTheLabelPressed() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights|back|drag:0.12,0.18,0.12,0.18|web:Leave the guide|Yes");
		List<String> texts = screens.get(screens.size() - 1).texts;
		assertTrue(texts.toString(), texts.contains("web: javascript:answered(\"1\");"));
	}

	private static void assertShared(List<AppStart.Screen> screens, String text) {
		List<String> texts = screens.get(screens.size() - 1).texts;
		String shared = String.join("\n", texts);
		assertTrue(shared, shared.contains("-> android.intent.action.CHOOSER\n     android.intent.extra.INTENT = -> android.intent.action.SEND"));
		assertTrue(shared, shared.contains("android.intent.extra.TEXT = " + text + "http://play.google.com/store/apps/details?id="));
		assertFalse(shared, texts.contains("Loading…"));
	}
}
