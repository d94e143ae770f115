/*
 * Each test writes a book.json into its own temporary folder with write and runs
 * BookJsonLoader.parseFile with a listener that collects every result into parsed. A successful
 * parse calls the listener once, and a failure throws without calling it, which the tests check
 * through the size of parsed. The last test writes the parsed BookJson to a Parcel and reads a
 * copy back from it.
 */
package com.ralsavia.hpubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.hpubreader.hpub.BookJsonLoader;
import com.ralsavia.hpubreader.parser.BaseParser;
import com.ralsavia.hpubreader.parser.exception.ParseFailedException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An HPUB issue's book.json read as HpubReaderActivity reads it (BookJsonLoader.parseFile), and the
 * BookJson handed to the page fragments as a Parcelable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookJsonTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects each BookJson the loader delivers, so both the number of callbacks and their
     * contents can be checked.
     */
    private final List<BookJson> parsed = new ArrayList<>();
    private final BaseParser.ParseListener<BookJson> listener = new BaseParser.ParseListener<BookJson>() {
        @Override
        public void onParsed(BookJson parsedObject) {
            parsed.add(parsedObject);
        }
    };

    /**
     * Always writes to the same book.json in the temporary folder and returns its path for
     * parseFile.
     */
    private String write(String json) throws Exception {
        File file = new File(folder.getRoot(), "book.json");
        try (FileWriter w = new FileWriter(file)) {
            w.write(json);
        }
        return file.getPath();
    }

    @Test
    public void bookJsonIsReadIntoItsFields() throws Exception {
        // The extra author key does not stop the parse; the listener is still called once.
        new BookJsonLoader().parseFile(write("{\"title\":\"Spring issue\",\"orientation\":\"portrait\","
                + "\"zoomable\":true,\"contents\":[\"cover.html\",\"story.html\",\"back.html\"],\"author\":[\"x\"]}"), listener);

        assertEquals(1, parsed.size());
        BookJson book = parsed.get(0);
        assertEquals("Spring issue", book.getTitle());
        assertEquals("portrait", book.getOrientation());
        assertTrue(book.isZoomable());
        assertEquals(Arrays.asList("cover.html", "story.html", "back.html"), book.getContents());
        // Preview stays off unless enablePreview is called.
        assertFalse(book.isPreviewEnabled());
        assertTrue(book.toJSON().contains("\"story.html\""));
    }

    @Test
    public void missingFieldsStayEmpty() throws Exception {
        // With only contents present, title and orientation are null and zoomable is false.
        new BookJsonLoader().parseFile(write("{\"contents\":[\"a.html\"]}"), listener);

        BookJson book = parsed.get(0);
        assertNull(book.getTitle());
        assertNull(book.getOrientation());
        assertFalse(book.isZoomable());
    }

    @Test
    public void anEmptyFileFailsWithoutCallingTheListener() throws Exception {
        try {
            // fail() is reached only if no exception is thrown. An empty file raises
            // ParseFailedException before the listener runs.
            new BookJsonLoader().parseFile(write(""), listener);
            fail();
        } catch (ParseFailedException expected) {
            assertTrue(parsed.isEmpty());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingFileIsReported() throws Exception {
        // A path that does not exist ends in FileNotFoundException rather than
        // ParseFailedException.
        new BookJsonLoader().parseFile(new File(folder.getRoot(), "none.json").getPath(), listener);
    }

    @Test
    public void previewPagesSurviveTheParcel() throws Exception {
        new BookJsonLoader().parseFile(write("{\"title\":\"T\",\"orientation\":\"landscape\",\"zoomable\":true,"
                + "\"contents\":[\"p1.html\",\"p2.html\",\"p3.html\"]}"), listener);
        BookJson book = parsed.get(0);
        // The preview state and magazine name are set after parsing, so the parcel carries more
        // than the file held.
        book.enablePreview(true);
        book.setPreviewPages(Arrays.asList(0, 2));
        book.setMagazineName("issue1");

        Parcel parcel = Parcel.obtain();
        book.writeToParcel(parcel, 0);
        // Rewinds the parcel so the copy is read from the start; otherwise the read would begin
        // after the data just written.
        parcel.setDataPosition(0);
        BookJson copy = BookJson.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("T", copy.getTitle());
        assertEquals("landscape", copy.getOrientation());
        assertTrue(copy.isZoomable());
        assertEquals(book.getContents(), copy.getContents());
        assertTrue(copy.isPreviewEnabled());
        // Preview page indices 0 and 2 come back unchanged and in order.
        assertEquals(Arrays.asList(0, 2), copy.getPreviewPages());
    }
}
