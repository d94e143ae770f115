/*
 * Keeps the whole URI as the input and names its authority in the reason; a URI without an
 * authority reads Unsupported authority: null.
 */
package com.ralsavia.paperlitsp.di.navigation.exception;

import java.net.URI;

/**
 * A ralsavia:// URI whose authority names no DeepLinkAction.
 */
public class UnsupportedAuthorityException extends InvalidUriException {

    public UnsupportedAuthorityException(URI uri) {
        super(uri.toString(), "Unsupported authority: " + uri.getAuthority());
    }
}
