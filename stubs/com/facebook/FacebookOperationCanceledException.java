// Stand-in for com.facebook.FacebookOperationCanceledException (the Facebook SDK 3, not served): the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
