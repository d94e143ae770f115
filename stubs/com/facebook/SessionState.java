// Stand-in for com.facebook.SessionState (the Facebook SDK 3, not served): the states of a Facebook session.
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
