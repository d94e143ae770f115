/*
 * The single test plays one script and then reads the returned screens by index. Screen 1 is home
 * as the app first shows it, and each later index is the screen after one step, so screens 2 to 9
 * follow back, Menu, Settings, back, Menu, back, Harbour lights and back. The expected issue names
 * come from the issues.json file itself, not from a fixed list.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.pdf.PPPdfReaderActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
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

/**
 * Boots the app as the start does, on the backend stand-in, checks that home lists the issues it serves (with the
 * first-install restore dialog's worded buttons over it and the template's bottom bar), that back closes that dialog
 * (home stays), that the menu button opens the side menu with the configuration's items, its Settings item opens the
 * settings and back closes them, back closes the menu (home stays), and opens the free PDF issue from its row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class HomeBootTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	public void homeListsThePublishedIssuesThatTheServerServesAndOpensThePdfOne() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "back|Menu|Settings|back|Menu|back|Harbour lights|back");

		AppStart.Screen home = screens.get(1);
		assertEquals(PPNativeHomeActivity.class.getName(), home.activity);
		// The path is relative, so the test must run with the project directory as its working
		// directory. Every item needs status and issueName, or getString throws.
		JSONArray issues = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/issues.json")),
				StandardCharsets.UTF_8)).getJSONArray("items");
		for (int i = 0; i < issues.length(); i++) {
			JSONObject issue = issues.getJSONObject(i);
			boolean published = "published".equals(issue.getString("status"));
			// The check runs both ways. A published issue must be listed, and an item with any
			// other status must not be; the issue's name is the failure message.
			assertEquals(issue.getString("issueName"), published, home.texts.contains(issue.getString("issueName")));
		}
		assertTrue(home.texts.containsAll(Arrays.asList("Restore purchases", "Redeem coupon", "Credits")));
		assertEquals(PPNativeHomeActivity.class.getName(), screens.get(2).activity);
		assertFalse(screens.get(2).texts.contains("Restore purchases"));
		assertTrue(screens.get(2).texts.contains("Harbour lights"));
		assertTrue(screens.get(3).texts.toString(), screens.get(3).texts.containsAll(Arrays.asList("Newsstand", "Archive", "Settings")));
		assertTrue(screens.get(4).texts.containsAll(Arrays.asList("Push notifications", "Libraries info")));
		assertFalse(screens.get(5).texts.contains("Libraries info"));
		assertTrue(screens.get(6).texts.contains("Settings"));
		assertFalse(screens.get(7).texts.contains("Settings"));
		// png is a File, so a capture of zero bytes fails here.
		assertTrue(home.png.length() > 0);
		assertFalse(home.texts.isEmpty());
		// The last screen, after the final back, must still be the PDF reader that the Harbour
		// lights row opened.
		assertEquals(PPPdfReaderActivity.class.getName(), screens.get(screens.size() - 1).activity);
	}
}
