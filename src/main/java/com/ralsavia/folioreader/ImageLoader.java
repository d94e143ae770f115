/*
 * A single callback taking the image's URI and the folio content type.
 */
package com.ralsavia.folioreader;

import android.net.Uri;

/**
 * Receives the image of the slide that a slideshow overlay selects.
 */
public interface ImageLoader {
	void loadImage(Uri uri, Folio.ContentType type);
}
