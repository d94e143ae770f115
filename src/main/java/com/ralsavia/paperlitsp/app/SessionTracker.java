/*
 * Tracks an app session through activity lifecycle callbacks. A resume starts a session and asks
 * the configuration manager to check for updates, unless a session is already active or platform
 * billing is enabled. A pause schedules the session to end 1500 ms later on a Timer thread, and a
 * resume within that window cancels it, so moving between activities keeps one session.
 * Injector.dispatch is called in the constructor; the package-private fields, which
 * SessionTrackerInjector can set, must be non-null before the first resume.
 */
package com.ralsavia.paperlitsp.app;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigurationManager;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.receiver.UrlReceiver;
import com.ralsavia.reader.logging.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Session tracker
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    ConfigurationManager configuration;

    AppConfiguration settings;

    UrlReceiver session;

    private Timer sessionTimer;
    private TimerTask sessionTask;
    private boolean sessionActive = false;

    public SessionTracker() {
        Injector.dispatch(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // nothing to do
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cancelling the pending end task keeps the current session when the next activity resumes
        // within 1500 ms of the previous pause.
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        // Only a new session checks for updates. With platform billing enabled, no session is
        // started and sessionActive stays false.
        if (!sessionActive && !settings.isPlatformBillingEnabled()) {
            Logger.debug("Session started in activity " + activity.toString());
            sessionActive = true;
            configuration.checkForUpdates(activity);
        }

        // The receiver is registered on every resume and paired with the unregister in
        // onActivityPaused, so it listens only while an activity is resumed.
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(
                session,
                new IntentFilter("com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver"));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        // A fresh Timer is made on each pause because a cancelled Timer cannot schedule again. For
        // example, a pause at t followed by a resume before t+1500 ms keeps the session; otherwise
        // SessionEndTask clears sessionActive.
        sessionTask = new SessionEndTask();
        sessionTimer = new Timer();
        sessionTimer.schedule(sessionTask, 1500);

        android.support.v4.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(session);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing to do
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing to do
    }

    /**
     * Runs on the Timer's background thread and only clears sessionActive, so the next resume
     * starts a new session.
     */
    private class SessionEndTask extends TimerTask {
        @Override
        public void run() {
            Logger.debug("Session ended");
            sessionActive = false;
        }
    }
}
