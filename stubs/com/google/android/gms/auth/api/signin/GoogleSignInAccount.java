// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Play services, not served): a
// signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String idToken;
    private final String displayName;
    private final Uri photoUrl;

    /**
     * Public in this stub, unlike Play services, where apps cannot construct an account.
     */
    public GoogleSignInAccount(String idToken, String displayName, Uri photoUrl) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
