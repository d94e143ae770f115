/*
 * An immutable pair of pixel dimensions. getSize turns it into a Rect anchored at the origin for
 * rendering.
 */
package com.ralsavia.reader.support;

import android.graphics.Rect;

/**
 * The width and height, in pixels, an image is wanted at.
 */
public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The area to render into: from (0, 0) to (width, height). */
    public Rect getSize() {
        // Builds a new Rect on each call, so callers may change it. Right and bottom are
        // exclusive, so the Rect covers exactly width by height pixels.
        return new Rect(0, 0, width, height);
    }
}
