/*
 * Every test boots the app through AppStart.run with a step script split by "|" (a label to tap,
 * back, or drag:x1,y1,x2,y2 given as fractions of the screen, where a drag to the same point
 * stands for a tap). It then checks the activity that PPApplication reports as current, or the
 * overlays under its decor view. collect gathers those overlays by walking the view tree, keeping
 * only shown FolioOverlayView instances and recording each by its simple class name. Each test's
 * distinct instrumentedPackages value is what gives it fresh classes. BACKEND serves the whole
 * class.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsavia.folioreader.PPFolioReaderActivity;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.folioreader.view.overlay.PPOverlayWebView;
import com.ralsavia.reader.activity.PPBrowserActivity;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;
import com.ralsavia.reader.PPApplication;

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

/**
 * The sample folio stack's overlays, placed on its page as the folio reader opens the issue, and each one's job from a
 * user's tap; the reader's thumbnails and contents. Each job runs in a sandbox of its own (fresh classes), as the app keeps static state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = AppStart.LoadingWebView.class)
public class FolioOverlaysBootTest {

	/**
	 * As a JUnit ClassRule, the shared resource is set up once before this class's first test and
	 * torn down after its last test, so every test here talks to the same backend.
	 */
	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	public void theFolioReaderPlacesTheStacksOverlaysOnItsPage() throws Exception {
		AppStart.run(null, null, "Harbour panorama|back");
		Activity reader = PPApplication.getCurrentActivity();
		assertTrue(String.valueOf(reader), reader instanceof PPFolioReaderActivity);

		List<String> overlays = new ArrayList<>();
		// The walk starts at the decor view, so overlays nested at any depth count; a hidden
		// overlay is left out, so it cannot satisfy the check.
		collect(reader.getWindow().getDecorView(), overlays);
		assertTrue(overlays.toString(), overlays.contains("SlideshowOverlayView") && overlays.contains("ButtonOverlayView"));
	}

	@Test
	@Config(instrumentedPackages = "process.button")
	public void theButtonMovesTheContainerToItsNextState() throws Exception {
		AppStart.run(null, null, "Harbour panorama|back");
		// The tap on the button, then the overlays as they settle: a whole step's settling would give the reader's next
		// interstitial (due 30 s of the looper's clock after the first) time to open over the page on a slow machine.
		View page = PPApplication.getCurrentActivity().getWindow().getDecorView();
		// Both events share one down time, and the up is stamped 30 ms after the down so the pair
		// reads as a short tap. The point sits at 82% of the page's width and 42% of its height;
		// on an 822 px wide page, for example, x is about 674.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			page.dispatchTouchEvent(MotionEvent.obtain(now, action == MotionEvent.ACTION_UP ? now + 30 : now, action, page.getWidth() * 0.82f, page.getHeight() * 0.42f, 0));
		}
		List<String> overlays = new ArrayList<>();
		// Polls for up to 4 s of wall time. Each round advances the looper by 50 ms, sleeps 50 ms
		// so work on other threads can post back, and rebuilds the list so that overlays which
		// have left the page drop out. It stops early once the asset overlay shows and the
		// slideshow does not.
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end
				&& !(overlays.contains("AssetOverlayView") && !overlays.contains("SlideshowOverlayView")); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			overlays.clear();
			collect(page, overlays);
		}
		// Checked again after the loop, because the loop also ends on timeout.
		assertTrue(overlays.toString(), overlays.contains("AssetOverlayView") && !overlays.contains("SlideshowOverlayView"));
	}

	@Test
	@Config(instrumentedPackages = "process.web")
	public void theWebOverlayStartsWithItsPageFromTheStack() throws Exception {
		AppStart.run(null, null, "Harbour panorama|back");
		// findViewWithTag returns null when no view carries the tag, and the next assertion
		// reports that null by printing it.
		ViewGroup overlay = PPApplication.getCurrentActivity().getWindow().getDecorView().findViewWithTag("guide");
		assertTrue(String.valueOf(overlay), overlay instanceof PPOverlayWebView);
		// The overlay's first child is its WebView. Its content is read from the last
		// loadDataWithBaseURL call, since nothing renders it here.
		String page = shadowOf((WebView) overlay.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Harbour guide"));
	}

	@Test
	@Config(instrumentedPackages = "process.video")
	public void aTapOnTheVideoPlaysItFullScreen() throws Exception {
		// The drag starts and ends at the same point, 70% across and 68% down, so it acts as a tap
		// on the video.
		AppStart.run(null, null, "Harbour panorama|back|drag:0.7,0.68,0.7,0.68");
		Activity player = PPApplication.getCurrentActivity();
		assertTrue(String.valueOf(player), player instanceof PPFolioVideoPlayerActivity);
		// String.valueOf turns missing data into "null", so a player started without an address
		// fails with a readable message.
		assertEquals("http://127.0.0.1:8089/files/video/harbour.mp4", String.valueOf(player.getIntent().getData()));
	}

	@Test
	@Config(instrumentedPackages = "process.link")
	public void aTapOnTheLinkOpensItsPage() throws Exception {
		AppStart.run(null, null, "Harbour panorama|back|drag:0.3,0.64,0.3,0.64");
		assertTrue(PPApplication.getCurrentActivity() instanceof PPBrowserActivity);
	}

	@Test
	@Config(instrumentedPackages = "process.thumbnails")
	public void thumbnailsOpensTheGridOfPages() throws Exception {
		// The drag to one point near the bottom edge (97% down) must make More options reachable
		// for the next step.
		AppStart.run(null, null, "Harbour panorama|back|drag:0.3,0.97,0.3,0.97|More options|Thumbnails");
		View grid = PPApplication.getCurrentActivity().findViewById(com.ralsavia.paperlitsp.R.id.reader_thumbnails_grid);
		// isShown also needs every ancestor to be visible, so a grid that is inflated but hidden
		// fails.
		assertTrue(String.valueOf(grid), grid != null && grid.isShown());
	}

	@Test
	@Config(instrumentedPackages = "process.contents")
	public void contentsListsTheStackByItsTitle() throws Exception {
		// The second-to-last screen is the one before Contents is tapped and the last is the one
		// after, so the title counts only if the contents list shows it.
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour panorama|back|drag:0.3,0.97,0.3,0.97|More options|Contents");
		assertTrue(screens.get(screens.size() - 2).texts.toString(), !screens.get(screens.size() - 2).texts.contains("Harbour panorama"));
		assertTrue(screens.get(screens.size() - 1).texts.toString(), screens.get(screens.size() - 1).texts.contains("Harbour panorama"));
	}

	/**
	 * A depth-first walk that keeps descending beneath an overlay, so nested overlays are listed
	 * too. Names are appended in tree order and duplicates are kept.
	 */
	private static void collect(View view, List<String> overlays) {
		if (view instanceof FolioOverlayView && view.isShown()) {
			overlays.add(view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), overlays);
			}
		}
	}
}
