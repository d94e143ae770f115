/*
 * Static helper that percent-encodes text as UTF-8 form data, with spaces turned into plus signs.
 */
package com.ralsavia.reader.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers.
 */
public final class StringUtilities {

    private StringUtilities() {
    }

    /** The UTF-8 form encoding of value, e.g. "a/b c" becomes "a%2Fb+c"; usable as a file name. */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is not expected to
            // run; rethrowing unchecked spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
