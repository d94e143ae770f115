/*
 * Receives VerifyCredentialsTask's outcome: onLoggedOut after verification succeeds, onLoggedIn
 * after it fails.
 */
package com.ralsavia.reader.social.twitter;

public interface VerificationListener {

    void onLoggedOut();

    void onLoggedIn();        
}
