/*
 * Base for the app's activities: it injects an event tracker and an AppConfiguration at creation,
 * then passes three local broadcasts about that configuration on to subclasses. A loaded broadcast
 * is handled once per resume: it unregisters itself and calls configuration.pause() before
 * onConfigurationLoaded. An updated broadcast calls configuration.pause() and
 * onConfigurationUpdated every time it arrives, and a configuration error finishes the activity.
 * If the configuration already reports isPaused() when onPostCreate runs, the loaded hook fires at
 * once with null extras. The tracker is told about new intents, resumes and pauses, and fragment
 * swaps are skipped once the activity is finishing or destroyed.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.tracking.EventTracker;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Package-private so BaseActivityInjector can set them; both are dereferenced without null
     * checks in lifecycle callbacks and receivers, so injection in onCreate must supply them.
     */
    EventTracker tracker;
    AppConfiguration configuration;
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private BroadcastReceiver configurationLoadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering itself keeps a second loaded broadcast in the same resumed period from
            // calling onConfigurationLoaded again; onResume registers it anew.
            LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(this);
            configuration.pause();
            onConfigurationLoaded(intent.getExtras());
        }

    };

    private BroadcastReceiver configurationUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            configuration.pause();
            onConfigurationUpdated(intent.getExtras());
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tracker.startActivityTracking(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);

        if (configuration.isPaused()) {
            // Extras are null on this path, so onConfigurationLoaded implementations must accept a
            // null Bundle.
            onConfigurationLoaded(null);
            supportInvalidateOptionsMenu();
        }
        // Registered here and again in onResume. LocalBroadcastManager does not check for
        // duplicates, so onResume removes this registration before adding its own.
        localBroadcaster.registerReceiver(configurationUpdatedReceiver, new IntentFilter("SPApplication.configurationUpdated"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
        localBroadcaster.unregisterReceiver(configurationUpdatedReceiver);
        localBroadcaster.registerReceiver(configurationUpdatedReceiver, new IntentFilter("SPApplication.configurationUpdated"));
        localBroadcaster.registerReceiver(finishReceiver, new IntentFilter("SPApplication.configurationError"));
        localBroadcaster.registerReceiver(configurationLoadedReceiver, new IntentFilter("SPApplication.configurationLoaded"));
        tracker.resumeActivityTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
        localBroadcaster.unregisterReceiver(configurationUpdatedReceiver);
        localBroadcaster.unregisterReceiver(finishReceiver);
        localBroadcaster.unregisterReceiver(configurationLoadedReceiver);

        tracker.pauseActivityTracking(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isActive() {
        // isDestroyed exists only from API 17, so on API 16 and below the check falls back to
        // isFinishing alone.
        return !isFinishing() && (Build.VERSION.SDK_INT <= 16 || !isDestroyed());
    }

    protected Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * When the activity is finishing or destroyed the call does nothing and the fragment is not
     * attached.
     */
    protected void replaceFragment(int fragmentPlaceholderId, Fragment fragment, String tag) {
        if(isActive()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentPlaceholderId, fragment, tag);
            transaction.commit();
        }
    }

    protected abstract void onConfigurationLoaded(Bundle extras);
    protected abstract void onConfigurationUpdated(Bundle extras);
}
