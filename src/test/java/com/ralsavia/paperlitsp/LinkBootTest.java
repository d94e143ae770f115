package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Gallery;

import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPGalleryActivity;
import com.ralsavia.reader.pdf.PPPdfReaderActivity;

import java.util.List;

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
 * Links from the start, on the backend stand-in: a feed channel (feed.json) lists its articles and one opens in its
 * details; the configuration's header channel opens as home's feed tab; an unknown channel is told in a toast; a web
 * content item opens its page; the last issue's link reopens the issue last read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LinkBootTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	public void aChannelListsItsArticlesAndOneOpensWithItsText() throws Exception {
		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENFEED/1", null, "Harbour festival this weekend");

		List<String> feed = screens.get(1).texts;
		assertTrue(feed.contains("News"));
		assertTrue(feed.contains("Ferry timetable changes"));
		assertTrue(feed.contains("By Desk"));
		assertTrue(feed.contains("Music and boats on the quay."));
		List<String> details = screens.get(screens.size() - 1).texts;
		assertTrue(details.contains("Events - Sample Weekly"));
		assertTrue(details.contains("web: The harbour festival brings music and boats to the quay on Saturday and Sunday."));
		// The article's page runs its script (the custom font), but reaches no file or content of the device.
		WebView content = (WebView) inWindows(R.id.feed_content);
		assertTrue(content.getSettings().getJavaScriptEnabled());
		assertFalse(content.getSettings().getAllowFileAccess());
		assertFalse(content.getSettings().getAllowContentAccess());
	}

	@Test
	public void theHeaderChannelOpensAsHomesFeedTab() throws Exception {
		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENHEADERFEED/1", null, null);

		assertEquals(PPNativeHomeActivity.class.getName(), screens.get(1).activity);
		ViewPager tabs = (ViewPager) inWindows(R.id.home_viewpager);
		assertEquals(1, tabs.getCurrentItem());
		assertTrue(screens.get(1).texts.contains("Ferry timetable changes"));
	}

	@Test
	public void anUnknownChannelIsToldAndNothingOpens() throws Exception {
		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENFEED/99", null, null);

		assertEquals("Channel not found", ShadowToast.getTextOfLatestToast());
		assertFalse(screens.get(screens.size() - 1).texts.contains("News"));
	}

	@Test
	@Config(instrumentedPackages = "com.ralsavia.reader.pdf.touch")
	public void thePdfIssuesLinksOpenTheirScreensAndTheOutsideSiteGoesOut() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights|back|drag:0.12,0.18,0.12,0.18|back|"
				+ "drag:0.12,0.34,0.12,0.34|back|drag:0.12,0.5,0.12,0.5|back|drag:0.12,0.66,0.12,0.66|back|drag:0.12,0.82,0.12,0.82");

		List<String> opened = new java.util.ArrayList<>();
		for (AppStart.Screen screen : screens) {
			opened.add(screen.activity.substring(screen.activity.lastIndexOf('.') + 1));
		}
		assertTrue(String.valueOf(opened), String.join(" ", opened).matches(".* PPPdfReaderActivity PPBrowserActivity .*"
				+ " PPGalleryActivity .* PPImageGalleryActivity .* PPFolioVideoPlayerActivity .*"));
		assertTrue(screens.get(opened.indexOf("PPBrowserActivity")).texts.contains("web: http://127.0.0.1:8089/files/web/guide.html"));
		assertTrue(screens.get(screens.size() - 1).texts.contains("-> android.intent.action.VIEW https://www.example.org/harbour#ppbt=safari"));
	}

	/**
	 * The PDF issue's gallery link: the configuration's gallery (galleries.json) answers the stand-in's gallery post,
	 * whose images show with their titles and descriptions; a swipe selects the next image.
	 */
	@Test
	@Config(instrumentedPackages = "process.gallery")
	public void theGalleryLinkShowsTheImagesWithTheirTitlesAndASwipeSelectsTheNext() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights|back|drag:0.12,0.34,0.12,0.34|drag:0.8,0.5,0.2,0.5");

		AppStart.Screen gallery = screens.get(screens.size() - 2);
		assertEquals(PPGalleryActivity.class.getName(), gallery.activity);
		assertTrue(gallery.texts.toString(), gallery.texts.containsAll(List.of("Harbour lights", "The lights return to the old town's quay.")));
		assertTrue(screens.get(screens.size() - 1).texts.containsAll(List.of("Harbour panorama", "The bay seen from the lighthouse.")));
		assertEquals(3, ((Gallery) PPApplication.getCurrentActivity().findViewById(R.id.native_gallery_gallery)).getCount());
	}

	@Test
	public void aWebContentItemOpensItsPage() throws Exception {
		List<String> home = AppStart.run("ralsavia://OPENWEBCONTENT/1", null, null).get(1).texts;

		assertTrue(home.contains("Harbour guide"));
		assertTrue(home.contains("web: http://127.0.0.1:8089/files/web/guide.html"));
	}

	@Test
	@Config(instrumentedPackages = "process.lastissue")
	public void theLastIssueLinkReopensTheIssueLastRead() throws Exception {
		// As a reader opening the free PDF issue leaves it in the user data (AppConfiguration.openReader).
		RuntimeEnvironment.getApplication().getSharedPreferences("Ralsavia", 0).edit().putString(
				"SPConfiguration.configurationUserData", "{\"LastIssue\":{\"publicationId\":\"sample\",\"issueId\":\"101\"}}").commit();

		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENLASTISSUE", null, null);

		assertTrue(screens.stream().anyMatch(screen -> PPPdfReaderActivity.class.getName().equals(screen.activity)));
	}

	/** The view with the id in the app's windows, the last window's where several have one. */
	private static View inWindows(int id) {
		View view = null;
		for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View found = WindowManagerGlobal.getInstance().getRootView(window).findViewById(id);
			view = found != null ? found : view;
		}
		return view;
	}
}
