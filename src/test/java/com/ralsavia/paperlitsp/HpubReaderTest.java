/*
 * Each test opens the issue with the Download step and then works on live views; only the bookmark
 * test reads the returned screens. first finds the page view across every window. Later lookups
 * start from that page's root view, so they stay in the reader's window. Links are driven by
 * calling the page's WebViewClient directly, and the activities they start are read from the
 * application shadow's record of started intents. The looper is idled 500 ms after each action so
 * that work the action posts has run before the checks.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.ralsavia.hpubreader.hpub.view.activity.HpubModalActivity;
import com.ralsavia.hpubreader.hpub.view.component.HpubSinglePageWebView;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The HPUB reader from the start (Download opens the free HPUB issue, two pages): a tap on a page shows the
 * thumbnails, and a thumbnail opens its page; the bookmark command's panel bookmarks the page; the page's links, as the web engine hands them to the page's client
 * (no web engine runs here), open another page, the browser and the modal page. Each job in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class HpubReaderTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "process.hpub.thumbnails")
	public void aTapOnThePageShowsTheThumbnailsAndOneOpensItsPage() throws Exception {
		AppStart.run(null, null, "Download");
		HpubSinglePageWebView page = first(null, HpubSinglePageWebView.class);
		long now = SystemClock.uptimeMillis();
		// A down, then an up 50 ms later at the same point (10, 10) near the page's top-left
		// corner, so the pair is a tap and not a scroll.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		RecyclerView thumbnails = first(page.getRootView(), RecyclerView.class);
		// Two thumbnails, one for each page of the issue.
		assertEquals(2, thumbnails.getAdapter().getItemCount());
		// Adapter position 1 is the second page. findViewHolderForAdapterPosition returns null
		// when that item is not laid out, which would end the test with a NullPointerException.
		thumbnails.findViewHolderForAdapterPosition(1).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// ViewPager items count from 0, so 1 means the second page is current.
		assertEquals(1, first(page.getRootView(), ViewPager.class).getCurrentItem());
	}

	@Test
	@Config(instrumentedPackages = "process.hpub.links")
	public void aLinkOpensAnotherPageOrTheBrowser() throws Exception {
		AppStart.run(null, null, "Download");
		HpubSinglePageWebView page = first(null, HpubSinglePageWebView.class);
		// The client the reader installed on the page, and the URL the page last loaded. The link
		// to the second page is built from that URL by swapping page1.html for page2.html, so it
		// points into the same downloaded issue.
		WebViewClient client = shadowOf(page).getWebViewClient();
		String url = shadowOf(page).getLastLoadedUrl();

		// The client is called as the web engine would call it on a link click; only the page
		// change is checked, not the return value.
		client.shouldOverrideUrlLoading(page, url.replace("page1.html", "page2.html"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, first(page.getRootView(), ViewPager.class).getCurrentItem());

		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:8089/files/web/guide.html?referrer=safari");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser gets the address unchanged, with its referrer=safari query included.
		assertEquals("http://127.0.0.1:8089/files/web/guide.html?referrer=safari", browser.getDataString());
	}

	@Test
	@Config(instrumentedPackages = "process.hpub.modal")
	public void aHighlightLinkOpensTheModalPage() throws Exception {
		AppStart.run(null, null, "Download");
		HpubSinglePageWebView page = first(null, HpubSinglePageWebView.class);

		// With ref=hl the reader starts its modal activity instead. The address passed in
		// MODAL_INTENT_MODAL_URL must arrive with its query removed, as the assertion below
		// requires.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8089/files/web/guide.html?ref=hl");

		Intent modal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HpubModalActivity.class.getName(), modal.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/files/web/guide.html", modal.getStringExtra("MODAL_INTENT_MODAL_URL"));
	}

	@Test
	@Config(instrumentedPackages = "process.hpub.bookmarks")
	public void theBookmarkCommandShowsThePanelWhereThePageIsBookmarked() throws Exception {
		// The second-to-last screen is after the Bookmark command opens the empty panel; the last
		// is after the add button, found by its view id, is tapped.
		java.util.List<AppStart.Screen> screens = AppStart.run(null, null, "Download|Bookmark|id:add_to_bookmarks_button_image");

		assertTrue(screens.get(screens.size() - 2).texts.contains("No bookmarks"));
		assertFalse(screens.get(screens.size() - 1).texts.toString(), screens.get(screens.size() - 1).texts.contains("No bookmarks"));
	}

	/** The first view of the type under the root, or in the windows on screen (the top one last) when no root is given. */
	private static <T extends View> T first(View root, Class<T> type) {
		T found = null;
		// With no root, every window is searched and the last match wins. When two windows hold
		// the type, the later root in WindowManagerGlobal's list is returned.
		if (root == null) {
			for (String name : android.view.WindowManagerGlobal.getInstance().getViewRootNames()) {
				T view = first(android.view.WindowManagerGlobal.getInstance().getRootView(name), type);
				found = view != null ? view : found;
			}
			// The assertion reports the missing type by name instead of letting a null reach the
			// caller.
			assertNotNull(type.getSimpleName(), found);
			return found;
		}
		// The root itself counts. Below it the search goes depth-first and stops at the first
		// child subtree that holds a match.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount() && found == null; i++) {
				found = first(((ViewGroup) root).getChildAt(i), type);
			}
		}
		return found;
	}
}
