/*
 * Single-method hook; an implementation reports a connection it cannot open by throwing
 * IOException.
 */
package com.ralsavia.reader.download.cache;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Opens the HTTP connection for a url, so a caller can control how requests are made (headers,
 * authentication). {@link PageCache} is the default one.
 */
public interface ConnectionOpener {

    HttpURLConnection openConnection(String url) throws IOException;
}
