// Stand-in for com.epapyrus.plugpdf.core.PDFDocument (the commercial PlugPDF SDK, not served): opens a PDF with
// Apache PDFBox, which gives the page count and sizes, draws page regions into a Bitmap, and extracts text, text
// rects and search hits. Coordinates are page points from the top-left corner of the page's crop box.
package com.epapyrus.plugpdf.core;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PDFDocument {

    private final PDDocument document;
    private final PDFRenderer renderer;
    private boolean released;

    public PDFDocument(byte[] data, int length, String password) {
        try {
            document = Loader.loadPDF(length == data.length ? data : Arrays.copyOf(data, length), password);
        } catch (IOException e) {
            throw new PlugPDFException("The document cannot be opened: " + e.getMessage(), e);
        }
        renderer = new PDFRenderer(document);
    }

    public boolean wasReleased() {
        return released;
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            try {
                document.close();
            } catch (IOException ignored) {
                // nothing is left to free
            }
        }
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    /** The page's width and height in points, as it is shown (rotation applied). */
    public PointF getPageSize(int pageIndex) {
        PDPage page = document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        int rotation = ((page.getRotation() % 360) + 360) % 360;
        boolean sideways = rotation == 90 || rotation == 270;
        return new PointF(sideways ? box.getHeight() : box.getWidth(), sideways ? box.getWidth() : box.getHeight());
    }

    /**
     * Draws the page scaled to pageWidth x pageHeight pixels, and copies its region of width x height pixels that
     * starts at (x, y) into the top-left corner of bitmap. opacity (0 to 255) is that of the white background.
     */
    public synchronized void drawPage(int pageIndex, Bitmap bitmap, int pageWidth, int pageHeight, int x, int y,
            int width, int height, double opacity) {
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        if (w <= 0 || h <= 0) {
            return;
        }
        PointF size = getPageSize(pageIndex);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            // PDFBox clears the page area with the background colour before it draws.
            Color background = new Color(255, 255, 255, (int) Math.max(0, Math.min(255, Math.round(opacity))));
            graphics.setBackground(background);
            graphics.clearRect(0, 0, w, h);
            graphics.translate(-x, -y);
            renderer.renderPageToGraphics(pageIndex, graphics, pageWidth / size.x, pageHeight / size.y);
        } catch (IOException e) {
            throw new PlugPDFException("The page cannot be drawn: " + e.getMessage(), e);
        } finally {
            graphics.dispose();
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    /** The text of the page inside rect (the whole page when rect is null), line by line. */
    public synchronized String extractText(int pageIndex, RectF rect) {
        return read(pageIndex, rect).text;
    }

    /** One rect for each line of text of the page inside rect (the whole page when rect is null). */
    public synchronized ArrayList<RectF> extractTextRects(int pageIndex, RectF rect, boolean includeSecondaryMargin,
            boolean unused1, boolean unused2) {
        ArrayList<RectF> rects = new ArrayList<>();
        for (Line line : read(pageIndex, rect).lines) {
            rects.add(line.bounds(0, line.chars.length()));
        }
        return rects;
    }

    /** The rect of each place on the page where query stands, within a line. */
    public synchronized RectF[] getSearchPage(int pageIndex, String query, boolean caseSensitive) {
        List<RectF> hits = new ArrayList<>();
        if (query != null && !query.isEmpty()) {
            String needle = caseSensitive ? query : query.toLowerCase(Locale.ROOT);
            for (Line line : read(pageIndex, null).lines) {
                String haystack = line.chars.toString();
                if (!caseSensitive) {
                    haystack = haystack.toLowerCase(Locale.ROOT);
                }
                for (int at = haystack.indexOf(needle); at >= 0; at = haystack.indexOf(needle, at + needle.length())) {
                    RectF bounds = line.bounds(at, at + needle.length());
                    if (bounds != null) {
                        hits.add(bounds);
                    }
                }
            }
        }
        return hits.toArray(new RectF[0]);
    }

    private PageText read(int pageIndex, RectF region) {
        PageText pageText = new PageText(pageIndex, region);
        try {
            pageText.text = pageText.getText(document).strip();
        } catch (IOException e) {
            throw new PlugPDFException("The text cannot be read: " + e.getMessage(), e);
        }
        return pageText;
    }

    /** A line of text, each character with the glyph it comes from (null for the spaces between words). */
    private static final class Line {
        final StringBuilder chars = new StringBuilder();
        final List<TextPosition> glyphs = new ArrayList<>();

        RectF bounds(int start, int end) {
            RectF bounds = null;
            for (int i = start; i < end; i++) {
                TextPosition glyph = glyphs.get(i);
                if (glyph != null) {
                    RectF r = rectOf(glyph);
                    if (bounds == null) {
                        bounds = r;
                    } else {
                        bounds.union(r);
                    }
                }
            }
            return bounds;
        }
    }

    private static RectF rectOf(TextPosition glyph) {
        float left = glyph.getXDirAdj();
        float bottom = glyph.getYDirAdj();
        return new RectF(left, bottom - glyph.getHeightDir(), left + glyph.getWidthDirAdj(), bottom);
    }

    /** Reads one page, keeping only the glyphs whose centre lies in the region, and collects its lines. */
    private static final class PageText extends PDFTextStripper {
        private final RectF region;
        final List<Line> lines = new ArrayList<>();
        private Line line = new Line();
        String text;

        PageText(int pageIndex, RectF region) {
            this.region = region;
            setSortByPosition(true);
            setLineSeparator("\n");
            setStartPage(pageIndex + 1);
            setEndPage(pageIndex + 1);
        }

        @Override
        protected void processTextPosition(TextPosition glyph) {
            RectF r = rectOf(glyph);
            if (region == null || region.contains(r.centerX(), r.centerY())) {
                super.processTextPosition(glyph);
            }
        }

        @Override
        protected void writeString(String string, List<TextPosition> glyphs) throws IOException {
            super.writeString(string, glyphs);
            if (line.chars.length() > 0) {
                line.chars.append(' ');
                line.glyphs.add(null);
            }
            for (TextPosition glyph : glyphs) {
                String unicode = glyph.getUnicode();
                for (int i = 0; i < unicode.length(); i++) {
                    line.chars.append(unicode.charAt(i));
                    line.glyphs.add(glyph);
                }
            }
        }

        @Override
        protected void writeLineSeparator() throws IOException {
            super.writeLineSeparator();
            endLine();
        }

        @Override
        protected void endPage(PDPage page) throws IOException {
            endLine();
            super.endPage(page);
        }

        private void endLine() {
            if (line.chars.length() > 0) {
                lines.add(line);
                line = new Line();
            }
        }
    }
}
