/*
 * Detects a first install or a version upgrade by comparing the versionName saved in private
 * SharedPreferences with the package's current versionName, and tells the registered listeners.
 * checkVersion saves the current version when nothing is stored yet. If the package's
 * first-install and last-update times match, it reports a first install and stops. Otherwise it
 * compares the versions and, when the saved one is lower, saves the new version and reports an
 * update.
 */
package com.ralsavia.paperlitsp.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class AppVersionManager {
    private static AppVersionManager instance;
    /**
     * Static, but created by the private constructor. addListener therefore works only on an
     * instance obtained from getInstance.
     */
    private static ArrayList<VersionListener> listeners;
    private String prefsName = "AppVersionManager.Key.SharedPreferences";
    private String savedVersionKey = "AppVersionManager.saved_version";

    private AppVersionManager() {
        listeners = new ArrayList<>();
    }

    public static AppVersionManager getInstance() {
        if (instance == null) {
            instance = new AppVersionManager();
        }
        return instance;
    }

    public void addListener(VersionListener l) {
        listeners.add(l);
    }

    public void checkVersion(Context context) {
        //check version
        String savedVersion = readSavedVersion(context);
        if (savedVersion == null ) {
            saveCurrentVersion(context);
            // When the app was updated but had no saved version, the code falls through with
            // savedVersion still null. compareVersions then returns -1, so the update is reported.
            if (isFirstInstall(context)) {
                notifyInstalled(context);
                return;
            }
        }
        // Only a strictly lower saved version triggers an update. Equal or higher versions are
        // left unchanged.
        if(compareVersions(savedVersion, getCurrentVersion(context)) == -1) {
            saveCurrentVersion(context);
            notifyUpdated(context);
        }
    }

    private String readSavedVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(savedVersionKey, null);
    }

    private String getCurrentVersion(Context context) {
        String currentVersion = null;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            ThrowableExtension.printStackTrace(nnfe);
        }

        return currentVersion;
    }

    private void saveCurrentVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(savedVersionKey, getCurrentVersion(context));
        // apply writes asynchronously, but the in-memory preferences change at once.
        editor.apply();
    }

    private boolean isFirstInstall(Context context) {
        // Stays true when the package lookup fails, so a failed lookup counts as a first install.
        boolean installed = true;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installed = packageInfo.lastUpdateTime == packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException nnfe) {
            ThrowableExtension.printStackTrace(nnfe);
        }

        return installed;
    }

    private void notifyUpdated(Context context) {
        String version = getCurrentVersion(context);
        for (VersionListener l : listeners) {
            if (l != null) l.onVersionChanged(version);
        }
    }

    private void notifyInstalled(Context context) {
        String version = getCurrentVersion(context);
        for (VersionListener l : listeners) {
            if (l != null) l.onFirstInstall(version);
        }
    }

    /**
     * returns -1 if current is lower than validating (or current is null),
     * 0 if current is equal to validating,
     * 1 if current is greater than validating
     */
    int compareVersions(String current, String validating) {
        if (current != null) {
            String[] versionStrings = current.split("\\.");
            String[] validatingStrings = validating.split("\\.");
            int versionPieces;
            int minLength;

            int versionNumber = 0;
            int validatingNumber = 0;

            //min size
            minLength = Math.min(versionStrings.length, validatingStrings.length);

            boolean found = false;
            // Stops at the first lower part. A higher part returns 1 at once.
            for (versionPieces = 0; versionPieces < minLength && !found; versionPieces++) {
                versionNumber = Integer.valueOf(versionStrings[versionPieces]);
                validatingNumber = Integer.valueOf(validatingStrings[versionPieces]);

                if (versionNumber < validatingNumber) {
                    found = true;
                } else if (versionNumber > validatingNumber) {
                    return 1;
                }
            }

            // Length decides only when every shared part is equal.
            if (!found && versionStrings.length != validatingStrings.length) {
                return versionStrings.length > validatingStrings.length ? 1 : -1;
            }

            return found ? -1 : 0;
        }

        return -1;
    }
}
