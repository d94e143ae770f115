// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, not rebuilt). There is no Firebase
// backend here: a sign-in fails and no user is signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Unlike Firebase, no user is ever signed in and every custom-token sign-in fails.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        return Task.forException(new IllegalStateException("Firebase sign-in is not available"));
    }
}
