/*
 * Round-trips the per-page highlight rects of PageRects and the per-page notes of PageNotes
 * through their JSON form. The written JSON is turned back into text and parsed again, as it would
 * be when an issue is reopened. One test also checks the stored notation of a rect. Both stores
 * are built from a publication id and an issue id, and their key joins the two with a hyphen; that
 * key is passed back to fromJson, and the object read back reports the issue id again.
 */
package com.ralsavia.reader.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsavia.reader.model.notes.Note;
import com.ralsavia.reader.model.notes.PageNotes;
import com.ralsavia.reader.model.rects.PageRects;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSON that the highlight and note stores write for an issue, and read back when it opens again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HighlightAndNoteFormatTest {

    @Test
    public void highlightsOfEachPageAreReadBackAsWritten() {
        PageRects highlights = new PageRects("pub", "issue", null);
        // Rects are stored per page index; pages 0 and 7 leave a gap, so the read-back must not
        // depend on pages being contiguous.
        highlights.setRects(new ArrayList<>(Arrays.asList(new Rect(10, 20, 40, 60), new Rect(0, 0, 5, 5))), 0);
        highlights.setRects(new ArrayList<>(Arrays.asList(new Rect(100, 200, 300, 250))), 7);

        JsonObject json = PageRects.toJson(highlights);
        // Going through toString and parsing the text checks the text form itself, not just the
        // same object in memory.
        PageRects read = PageRects.fromJson(highlights.getKey(), JsonParser.parseString(json.toString()).getAsJsonObject());

        assertEquals("pub-issue", read.getKey());
        assertEquals("issue", read.getPageId());
        assertEquals(highlights.getRects(0), read.getRects(0));
        assertEquals(highlights.getRects(7), read.getRects(7));
    }

    @Test
    public void storedRectIsItsOriginAndSize() {
        // The stored string is an origin followed by a size, so origin (10, 20) with size (30, 40)
        // becomes the Rect with left 10, top 20, right 40 and bottom 60.
        JsonObject json = JsonParser.parseString("{\"3\":{\"rect\":[\"{{10, 20}, {30, 40}}\"]}}").getAsJsonObject();

        assertEquals(new Rect(10, 20, 40, 60), PageRects.fromJson("pub-issue", json).getRects(3).get(0));
    }

    @Test
    public void notesKeepTheirRectAndTextPerPage() {
        PageNotes notes = new PageNotes("pub", "issue", null);
        // The note carries page 2 and is stored under page 2, so both agree when it is read back.
        notes.setNotes(new ArrayList<>(Arrays.asList(new Note("pub", "issue", 2, new Rect(5, 6, 15, 26), "see page 9"))), 2);

        PageNotes read = PageNotes.fromJson(notes.getKey(), JsonParser.parseString(PageNotes.toJson(notes).toString()).getAsJsonObject());

        Note note = read.getNotes(2).get(0);
        assertEquals(new Rect(5, 6, 15, 26), note.getRect());
        assertEquals("see page 9", note.getText());
    }
}
