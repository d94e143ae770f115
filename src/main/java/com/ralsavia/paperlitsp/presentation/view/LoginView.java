/*
 * Declares the host activity and context the login flow needs, plus callbacks for the start,
 * progress, completion, success with a user key, and failure.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.app.Activity;
import android.content.Context;

/**
 * The sign-in screen as the social (Google) login presenter reports to it.
 */
public interface LoginView {

    Activity getHostActivity();

    Context getContext();

    void onLoginStarted();

    void onProgressUpdate(int currentSize, int totalSize);

    void onLoginCompleted();

    void onLoginFailed(String errorMessage);

    void onLoginSucceeded(String userKey);
}
