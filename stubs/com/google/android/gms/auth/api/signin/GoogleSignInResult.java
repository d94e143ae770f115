// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (Google Play services, not served): the
// outcome of a Google sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Decided here by the account alone, not by a Status as in Play services.
     */
    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
