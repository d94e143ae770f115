/*
 * One script types two words and then downloads from the results. The test reads screen 2 (after
 * the first word) and screen 3 (after the second), and relies on the order in which texts are
 * captured: each label is checked against the text that directly follows it.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsavia.folioreader.PPFolioReaderActivity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Opens the newsstand search from its link as the start does, searches for a word that no issue holds, then for one
 * that two issues hold, and downloads and opens the first of them from its row. It runs in a sandbox of its own, as a
 * new process: the app's static state outlives a sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class NewsstandSearchTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "process.search")
	public void theSearchListsTheMatchingIssuesWithTheirMatchesAndOpensOne() throws Exception {
		List<AppStart.Screen> screens = AppStart.run("ralsavia://OPENNEWSSTANDSEARCH", null, "type:Zebra|type:Harbour|Download|back");

		assertTrue(screens.get(2).texts.contains("Matches found: 0"));
		List<String> found = screens.get(3).texts;
		// The count follows the typed word, and the first matching issue follows the count. If
		// indexOf finds nothing it returns -1, so get reads the first text, and the assertion
		// fails on that text.
		assertEquals("Matches found: 2", found.get(found.indexOf("Harbour") + 1));
		assertEquals("Harbour panorama", found.get(found.indexOf("Matches found: 2") + 1));
		assertEquals("Matches in this issue: 1", found.get(found.indexOf("Harbour panorama") + 1));
		assertEquals("Matches in this issue: 1", found.get(found.indexOf("Harbour lights") + 1));
		// The folio issue's download takes its time: its reader opens on the step or on the back that follows it.
		assertTrue(screens.stream().anyMatch(screen -> screen.activity.equals(PPFolioReaderActivity.class.getName())));
	}
}
