/*
 * Single-method callback through which PdfEngine's extraction calls hand back the text, its rects
 * and the page index.
 */
package com.ralsavia.pdf;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Receives the text and the text rects that the engine extracted from a region of a page.
 */
public interface ExtractionCallback {

    void onExtracted(String text, ArrayList<Rect> rects, int pageIndex);
}
