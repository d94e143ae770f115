/*
 * Handles app startup around version changes and a deferred archive check. start registers a
 * listener on the shared AppVersionManager and runs its version check. On a version change without
 * platform billing, the reader model is loaded once and a preference flag is stored. On a first
 * install without platform billing but with any billing mode, the navigator is called. Separately,
 * markPending sets a flag that resumeIfPending consumes by relaunching the splash screen, but only
 * while the network is connected.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity;
import com.ralsavia.paperlitsp.app.services.ReaderModelLoader;
import com.ralsavia.paperlitsp.version.AppVersionManager;
import com.ralsavia.paperlitsp.version.VersionListener;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.support.RalsaviaUtilities;

public class StartupRouter implements Lifecycle{

    private ReaderCallbacks navigator;
    private AppConfiguration configuration;

    private Context context;

    /**
     * Set by markPending and cleared by the constructor and by launchSplash, so one mark triggers
     * at most one splash launch.
     */
    private boolean archiveCheckPending;

    /**
     * Shared manager instance; listeners added by start stay on it.
     */
    private AppVersionManager startupChecker = AppVersionManager.getInstance();

    public StartupRouter(Context context,
                         AppConfiguration configuration,
                         ReaderCallbacks navigator) {
        this.context = context;
        this.configuration = configuration;
        this.navigator = navigator;
        clearPending();
    }

    public void onStop() {

    }

    public void resumeIfPending(Context context) {
        // A pending check while offline stays pending, so a later call made with a connection
        // still launches the splash.
        if (hasPendingArchiveCheck(context)) {
            launchSplash(context);
        }
    }

    private boolean hasPendingArchiveCheck(Context context) {
        return (archiveCheckPending && RalsaviaUtilities.isNetworkConnected(context));
    }

    private void launchSplash(Context context) {
        // The flag is cleared before launching, so a repeated resume does not relaunch.
        clearPending();

        Intent splashIntent = new Intent(context, SPSplashScreenActivity.class);
        // The two flags are distinct bits, so adding them gives the same value as combining them
        // with OR.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splashIntent);

        // The calling activity is finished only when the context is an Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    @Override
    public void onDetach() {

    }

    public void markPending() {
        archiveCheckPending = true;
    }

    private void clearPending() {
        archiveCheckPending = false;
    }


    /**
     * Start the check if a new version has been installed.
     */
    public void start(final Activity activity) {
        final AppConfiguration conf = configuration;
        // Each start call adds a further listener; nothing here removes one.
        startupChecker.addListener(new VersionListener() {

            @Override
            public void onVersionChanged(String version) {
                // isArchivedUpdated is true until the flag is stored, so the model load runs once
                // per preference store.
                if (!conf.isPlatformBillingEnabled() && isArchivedUpdated(activity)) {
                    markArchivedUpdated(activity);
                }
            }

            @Override
            public void onFirstInstall(String version) {
                if (!conf.isPlatformBillingEnabled() && shouldNavigate()) {
                    navigator.onViewDestroyed();
                }
            }
        });
        // The version check runs with the application context, not the activity.
        startupChecker.checkVersion(activity.getApplicationContext());
    }

    private void markArchivedUpdated(Activity activity) {
        ReaderModelLoader loader = new ReaderModelLoader();
        loader.load();

        // getPreferences is scoped to the activity's class, so the flag is read and written per
        // activity class.
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ARCHIVED_ISSUES_UPDATED", true);
        editor.apply();
    }

    private boolean isArchivedUpdated(Activity activity) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // Returns true while the flag is absent or false, and false once markArchivedUpdated has
        // stored it.
        return !prefs.getBoolean("ARCHIVED_ISSUES_UPDATED", false);
    }

    /**
     * Verifies if any of the billing options is enabled.
     *
     * @return true if billing is available, alternative or sandboxed, false otherwise.
     */
    private boolean shouldNavigate() {
        // Any one of the three billing modes is enough to navigate.
        return configuration.isBillingAvailable()
                || configuration.isBillingAlternative()
                || configuration.isBillingSandbox();
    }
}
