/*
 * Drives the whole app through AppStart against the local backend and checks its adverts through
 * the "web: " texts that AppStart records for each web view. The interstitial test instruments the
 * interstitial activity's package, so that ShadowSystemClock moves the clock that package reads,
 * and it turns pages with a swipe to test the refresh interval. The home test relaunches the app
 * after the developer tools force a template that holds a banner.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.pdf.PPPdfReaderActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The sample configuration's adverts, served by the backend stand-in: the reader's banner and the interstitial that
 * opens with the PDF issue, closes back to it, and opens again as a page is turned once its refresh has passed, not
 * before; home's newsstand banner in the templates that hold one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = AppStart.LoadingWebView.class)
public class AdvertisingTest {

	/**
	 * The advert page as AppStart records a web view; the ad sizes and the refresh time are
	 * appended to it as a query.
	 */
	private static final String AD = "web: http://127.0.0.1:8089/files/ads/ad.html";

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "com.ralsavia.reader.activity")
	public void theReaderShowsItsBannerAndTurningAPageOpensTheInterstitialOnceItsRefreshHasPassed() throws Exception {
		// Taps the view showing "Harbour lights", then the middle of the screen.
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights|center");

		List<String> shown = new ArrayList<>();
		for (AppStart.Screen screen : screens) {
			shown.add(screen.activity);
		}
		// The interstitial must appear after the first screen, and the reader must come back after
		// it.
		int opened = shown.indexOf(PPInterstitialAdActivity.class.getName());
		int back = shown.lastIndexOf(PPPdfReaderActivity.class.getName());
		assertTrue(shown.toString(), opened > 0 && back > opened);
		// The interstitial asks for 300 by 250, refreshing every 60 seconds; the reader's banner
		// asks for 320 by 50, every 30.
		assertTrue(screens.get(opened).texts.toString(), screens.get(opened).texts.contains(AD + "?width=300&height=250&refresh=60"));
		assertTrue(screens.get(back).texts.toString(), screens.get(back).texts.contains(AD + "?width=320&height=50&refresh=30"));

		Activity reader = PPApplication.getCurrentActivity();
		assertTrue(String.valueOf(reader), reader instanceof PPPdfReaderActivity);
		// Right after the reader comes back, the 60-second refresh has not passed, so a page turn
		// starts no activity.
		assertNull(turnPage(reader));
		// The interstitial's package is instrumented: its clock is the looper's, which a minute passes here.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		Intent next = turnPage(reader);
		assertEquals(PPInterstitialAdActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	/** A finger drawn from right to left across the reader; the activity it starts, if any. */
	private static Intent turnPage(Activity reader) throws InterruptedException {
		// Eleven events 30 ms apart: x runs from 0.9 of the width at i 0 to 0.1 at i 10, at half
		// height; settle returns the app activity that the swipe started, or null.
		View root = reader.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 30, action, root.getWidth() * (0.9f - 0.08f * i),
					root.getHeight() / 2f, 0));
		}
		return AppStart.settle(reader);
	}

	@Test
	@Config(instrumentedPackages = "process.newsstandbanner")
	public void homeShowsTheNewsstandBannerInATemplateThatHoldsOne() throws Exception {
		// The dev tools force template 4, then the app is started again.
		List<AppStart.Screen> screens = AppStart.run(null, "devTools.Flag=force_template&devTools.Extras:template=phone4", "OK|launch");

		AppStart.Screen home = screens.get(screens.size() - 1);
		assertEquals(PPNativeHomeActivity.class.getName(), home.activity);
		// Home's banner loads the bare advert page, with no size query.
		assertTrue(home.texts.toString(), home.texts.contains(AD));
	}
}
