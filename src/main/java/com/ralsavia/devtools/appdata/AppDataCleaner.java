/*
 * Static-only helper around ActivityManager.clearApplicationUserData; the private constructor
 * prevents instances.
 */
package com.ralsavia.devtools.appdata;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Clears all of the app's user data (files, databases, preferences, caches); Android then stops the app.
 */
public final class AppDataCleaner {

    private AppDataCleaner() {
    }

    public static void clean(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A single system call; the system does the clearing itself, not this class.
        manager.clearApplicationUserData();
    }
}
