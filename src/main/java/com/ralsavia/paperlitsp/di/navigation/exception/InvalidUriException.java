/*
 * Every constructor funnels into the protected one, so subclasses keep the input text and supply
 * their own reason.
 */
package com.ralsavia.paperlitsp.di.navigation.exception;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A link that is not a ralsavia:// URI (or cannot be parsed at all).
 */
public class InvalidUriException extends URISyntaxException {

    public InvalidUriException(String uri) {
        this(uri, "Not a ralsavia URI");
    }

    public InvalidUriException(URI uri) {
        this(uri.toString());
    }

    protected InvalidUriException(String uri, String reason) {
        // String.valueOf turns a null input into the text null, so the superclass always receives
        // a non-null string.
        super(String.valueOf(uri), reason);
    }
}
