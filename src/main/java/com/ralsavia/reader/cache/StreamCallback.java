/*
 * Callback receiving an opened InputStream together with its title.
 */
package com.ralsavia.reader.cache;

import java.io.InputStream;

/**
 * Receives stream callbacks
 */
public interface StreamCallback {
	public void accept(final InputStream stream, final String title);
}
