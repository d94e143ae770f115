/*
 * Tests drive the reader through AppStart.run scripts, which here also use center, pinch, type:
 * and id: steps. They check either the last screen, through assertReaderShows, or the live
 * PPReaderView and issue of the current activity. The zoom tests read the view by its id from the
 * current activity, so the reader must still be in front when the script ends.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.issue.PPAnnotation;
import com.ralsavia.reader.pdf.PPPdfReaderActivity;
import com.ralsavia.reader.pdf.PPReaderView;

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
 * The PDF reader's own views as a user reaches them from home: the thumbnails panel of the free PDF issue, its pinch zoom and Back's undoing of it, its notes, and the
 * preview of the issue for sale, whose edit tools are refused in preview mode. Each boot runs in a sandbox of its own,
 * as a new process: the app's static state outlives a sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class PdfReaderViewsTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "process.thumbnails")
	public void theThumbnailsCommandOpensThePanelOnTheCurrentPage() throws Exception {
		// The panel must show the current page's label, Page 1, and the reader must be the last
		// screen.
		assertReaderShows("Harbour lights|back|center|More options|Thumbnails", "Page 1");
		// The panel's title line shows the page's title (the issue's, in a PDF), the line above it the page's label.
		TextView title = PPApplication.getCurrentActivity().findViewById(com.ralsavia.readers.R.id.stack_title);
		assertEquals("Harbour lights", title.getText().toString());
	}

	@Test
	@Config(instrumentedPackages = "process.preview")
	public void thePreviewOfTheIssueForSaleOpensInPreviewMode() throws Exception {
		// The preview is opened from its row's preview button, found by view id. Trying Highlight
		// must bring up the refusal message while the reader is still on top.
		assertReaderShows("id:issue_list_element_preview|back|center|More options|Edit|Highlight", "This feature is not available in preview");
	}

	@Test
	@Config(instrumentedPackages = "process.pinch")
	public void twoFingersSpreadOnThePageZoomIt() throws Exception {
		AppStart.run(null, null, "Harbour lights|back|pinch:0.3,0.15,0.05,0.1");
		PPReaderView reader = PPApplication.getCurrentActivity().findViewById(com.ralsavia.reader.pdf.R.id.reader_view);
		// A zoom above 1 means the page is magnified. The failure message shows the zoom, or null
		// when the view is not found.
		assertTrue(String.valueOf(reader == null ? null : reader.getZoom()), reader != null && reader.getZoom() > 1);
	}

	@Test
	@Config(instrumentedPackages = "process.pinchback")
	public void backUndoesASmallZoomAndStaysInTheReader() throws Exception {
		// The last screen, after the final back, must still be the reader.
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights|back|pinch:0.3,0.15,0.2,0.22|back");
		assertEquals(PPPdfReaderActivity.class.getName(), screens.get(screens.size() - 1).activity);
		PPReaderView reader = PPApplication.getCurrentActivity().findViewById(com.ralsavia.reader.pdf.R.id.reader_view);
		// Zoom 1 is the unzoomed page, compared within 0.001.
		assertEquals(1, reader.getZoom(), 0.001);
	}

	@Test
	@Config(instrumentedPackages = "process.notes")
	public void aNoteEditedAndThenDeletedLeavesNoNoteOnThePage() throws Exception {
		// The first tap with the note tool finds the page's document not yet on the engine (it loads then) and says so.
		AppStart.run(null, null, "Harbour lights|back|center|More options|Edit|Add note|center|OK|center|type:First|Save"
				+ "|center|type:Second|Save|More options|Edit|More options|Edit|Remove highlight|center|Delete note");
		List<String> notes = new ArrayList<>();
		// Only page 1's annotations of media type note are kept, listed by URL, so highlights and
		// other kinds do not count.
		for (PPAnnotation annotation : ((PPPdfReaderActivity) PPApplication.getCurrentActivity()).getIssue().getPage(1).annotations) {
			if ("note".equals(annotation.getMediaType())) {
				notes.add(annotation.getUrl());
			}
		}
		// Comparing the list's text puts any leftover note URLs into the failure message.
		assertEquals("[]", notes.toString());
	}

	/** Runs the steps from the start; the reader is the last screen and shows the text. */
	private static void assertReaderShows(String steps, String text) throws Exception {
		// The last screen must be the PDF reader, and its captured texts must hold the text.
		List<AppStart.Screen> screens = AppStart.run(null, null, steps);
		AppStart.Screen last = screens.get(screens.size() - 1);
		assertEquals(PPPdfReaderActivity.class.getName(), last.activity);
		assertTrue(last.texts.toString(), last.texts.contains(text));
	}
}
