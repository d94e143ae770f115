/*
 * authTokenKey is an interface constant, so it is implicitly public, static and final.
 */
package com.ralsavia.reader.activity;

/**
 * Marks the application's sign-in screen, during which configuration updates are not applied,
 * and names the preference and result key of the sign-in token.
 */
public interface PPSignInActivity {

    String authTokenKey = "authToken";
}
