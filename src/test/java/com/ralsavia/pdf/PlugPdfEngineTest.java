/*
 * Checks the engine from PdfEngine.create against PDFs that pdf() builds in memory with PDFBox. It
 * covers loading a named part, locking it, rendering it, closing it, extracting text and rects
 * from a region, and a search that reports back through a Handler. Every load goes through
 * setPdfDocSync with a part name, and isDocumentSet compares against that name later. JUnit makes
 * a new instance of the class for each test method, so each test gets its own engine.
 */
package com.ralsavia.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlugPdfEngineTest {

    private final PdfEngine engine = PdfEngine.create(RuntimeEnvironment.getApplication());

    /** A letter-size PDF with one line of text on each page. */
    private static InputStream pdf(String... lines) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (String line : lines) {
                // Letter size is 612 by 792 points, the bounds the paging test expects.
                PDPage page = new PDPage(PDRectangle.LETTER);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    // The baseline sits 700 points up from the bottom, which is 92 below the top
                    // edge, inside the 0 to 200 band that the selection test reads.
                    content.newLineAtOffset(72, 700);
                    content.showText(line);
                    content.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            // The bytes are already copied out when try-with-resources closes the document, so the
            // returned stream stays readable.
            return new ByteArrayInputStream(out.toByteArray());
        }
    }

    @Test
    public void loadedPartIsPagedAndRendered() throws IOException {
        // The third argument is the lock, and it is false here, so a later part may replace this
        // one.
        assertTrue(engine.setPdfDocSync(pdf("first page", "second page"), "part-1.pdf", false));

        assertTrue(engine.isOpen());
        assertTrue(engine.isDocumentSet("part-1.pdf"));
        assertFalse(engine.isDocumentSet("part-2.pdf"));
        assertEquals(2, engine.getPageCount());
        assertEquals(new RectF(0, 0, 612, 792), engine.getPageBounds(1));
        // renderPage takes the page number 1-based.
        Bitmap page = engine.renderPage(153, 198, 2, "issue", "part-1.pdf");
        assertEquals(153, page.getWidth());
        assertEquals(198, page.getHeight());
    }

    @Test
    public void lockedEngineKeepsItsPartUntilClosed() throws IOException {
        assertTrue(engine.setPdfDocSync(pdf("a"), "part-1.pdf", true));
        // The page cache renders the reader's open part through its stream; the part stays open.
        assertEquals(153, engine.renderStream("part-1.pdf", new Rect(0, 0, 153, 198), false, pdf("a"), 1).getWidth());
        assertTrue(engine.isDocumentSet("part-1.pdf"));

        // While the lock holds, a different part is refused, but reloading the same name is
        // accepted.
        assertFalse(engine.setPdfDocSync(pdf("b"), "part-2.pdf", false));
        assertTrue(engine.setPdfDocSync(pdf("a"), "part-1.pdf", false));
        assertTrue(engine.isDocumentSet("part-1.pdf"));

        // Closing releases the lock, so the other part then loads.
        engine.closeDocument();
        assertTrue(engine.isClosed());
        assertTrue(engine.setPdfDocSync(pdf("b"), "part-2.pdf", false));
        assertTrue(engine.isDocumentSet("part-2.pdf"));
    }

    @Test
    public void unreadablePartLeavesTheEngineClosedAndCanBeLoadedAgain() throws IOException {
        // A part read while it is still being written is empty.
        InputStream empty = new ByteArrayInputStream(new byte[0]);
        assertTrue(engine.setPdfDocSync(pdf("a", "b"), "part-0.pdf", false));

        // A failed load closes the engine rather than keeping part-0, and getPageCount reports -1
        // when no document is loaded.
        assertFalse(engine.setPdfDocSync(empty, "part-1.pdf", false));
        assertTrue(engine.isClosed());
        assertFalse(engine.isDocumentSet("part-1.pdf"));
        assertEquals(-1, engine.getPageCount());
        // The same name loads once a readable stream is given, so the failure leaves nothing
        // behind.
        assertTrue(engine.setPdfDocSync(pdf("a"), "part-1.pdf", false));
    }

    @Test
    public void selectionExtractsTextAndRectsOfTheRegion() throws IOException {
        engine.setPdfDocSync(pdf("Venice in winter", "Rome"), "part-1.pdf", false);
        final List<String> texts = new ArrayList<>();
        final List<ArrayList<Rect>> rects = new ArrayList<>();
        ExtractionCallback callback = new ExtractionCallback() {
            @Override
            public void onExtracted(String text, ArrayList<Rect> extracted, int pageIndex) {
                texts.add(pageIndex + ":" + text);
                rects.add(extracted);
            }
        };

        // Both calls answer through onExtracted. The rect call passes no text, which is why the
        // second entry reads "0:null".
        engine.extractText(0, new RectF(0, 0, 612, 200), false, null, callback);
        engine.extractTextRects(0, new RectF(0, 0, 612, 200), false, callback);

        assertEquals("0:Venice in winter", texts.get(0));
        assertEquals("0:null", texts.get(1));
        // One rect is expected, for the single line on the first page.
        assertEquals(1, rects.get(1).size());
        assertTrue(rects.get(1).get(0).width() > 0);
    }

    @Test
    public void extractionWithoutDocumentStillCallsBackWithNoRects() {
        final List<ArrayList<Rect>> rects = new ArrayList<>();
        // With no document loaded the callback still fires once with an empty list, so a caller
        // waiting on it gets an answer.
        engine.extractTextRects(0, new RectF(0, 0, 100, 100), false, new ExtractionCallback() {
            @Override
            public void onExtracted(String text, ArrayList<Rect> extracted, int pageIndex) {
                rects.add(extracted);
            }
        });

        assertEquals(1, rects.size());
        assertTrue(rects.get(0).isEmpty());
    }

    @Test
    public void searchReportsEachHitEachPageAndTheEnd() throws Exception {
        final List<String> events = new ArrayList<>();
        final List<SearchHit> hits = new ArrayList<>();
        // Request id 7 tags every callback, and the lower-case term still finds "Venice", so
        // matching ignores case.
        engine.search(new Handler(Looper.getMainLooper()), 7L, pdf("nothing here", "Venice by night", "more Venice"), "venice",
                new SearchListener() {
                    @Override
                    public void onResult(SearchHit hit, Long requestId, int pageIndex) {
                        events.add("hit " + pageIndex);
                        hits.add(hit);
                    }

                    @Override
                    public void onPageSearched(Long requestId, int pageIndex) {
                        events.add("page " + pageIndex);
                    }

                    @Override
                    public void onFinished(Long requestId) {
                        events.add("end " + requestId);
                    }
                });

        // Results are posted through the main-looper Handler, so the loop idles that looper and
        // sleeps until "end 7" appears or 20 seconds pass.
        long deadline = System.currentTimeMillis() + 20000;
        while (!events.contains("end 7") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Each page is reported after its hits: page 0 has none, pages 1 and 2 have one each, and
        // the end carries the request id.
        assertEquals("[page 0, hit 1, page 1, hit 2, page 2, end 7]", events.toString());
        // The snippet is the page's whole line, the term is echoed as given, the hit has one rect
        // and it has no link.
        assertEquals("Venice by night", hits.get(0).getSnippet());
        assertEquals("venice", hits.get(0).getTerm());
        assertEquals(1, hits.get(0).getRects().length);
        assertNull(hits.get(0).getLinkUri());
    }
}
