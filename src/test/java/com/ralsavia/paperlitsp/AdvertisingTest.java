package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.pdf.PPPdfReaderActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sample configuration's adverts, served by the backend stand-in: the reader's banner and the interstitial that
 * opens with the PDF issue and again as pages are turned once its refresh has passed; home's newsstand banner in the
 * templates that hold one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = AppStart.LoadingWebView.class)
public class AdvertisingTest {

	private static final String AD = "web: http://127.0.0.1:8089/files/ads/ad.html";

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "process.interstitial")
	public void theReaderShowsItsBannerAndTurningAPageOpensTheInterstitialWhoseCloseReturnsToThePage() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights|center|drag:0.9,0.5,0.1,0.5");

		List<String> shown = new ArrayList<>();
		for (AppStart.Screen screen : screens) {
			shown.add(screen.activity.substring(screen.activity.lastIndexOf('.') + 1));
		}
		int opened = shown.indexOf(PPInterstitialAdActivity.class.getSimpleName());
		int back = shown.lastIndexOf(PPPdfReaderActivity.class.getSimpleName());
		assertTrue(shown.toString(), opened > 0 && back > opened);
		assertTrue(screens.get(opened).texts.toString(), screens.get(opened).texts.contains(AD + "?width=300&height=250&refresh=10"));
		assertTrue(screens.get(back).texts.toString(), screens.get(back).texts.contains(AD + "?width=320&height=50&refresh=30"));
		assertEquals(PPInterstitialAdActivity.class.getName(), screens.get(screens.size() - 1).activity);
	}

	@Test
	@Config(instrumentedPackages = "process.newsstandbanner")
	public void homeShowsTheNewsstandBannerInATemplateThatHoldsOne() throws Exception {
		// As the dev tools' force template stores it.
		RuntimeEnvironment.getApplication().getSharedPreferences("forced_template_prefs_name", Context.MODE_PRIVATE).edit()
				.putString("forced_template_prefs_key", "phone4").commit();

		List<AppStart.Screen> screens = AppStart.run(null, null, null);

		AppStart.Screen home = screens.get(screens.size() - 1);
		assertEquals(PPNativeHomeActivity.class.getName(), home.activity);
		assertTrue(home.texts.toString(), home.texts.contains(AD));
	}
}
