/*
 * An IOException that always carries a fixed 400 error message and keeps the requested URL.
 */
package com.ralsavia.reader.exceptions;

import java.io.IOException;

public class ContentDownloadException extends IOException {

    String url;

    public ContentDownloadException(String url) {
        super("Error 400 while retrieving content from url");
        this.url = url;
    }
}
