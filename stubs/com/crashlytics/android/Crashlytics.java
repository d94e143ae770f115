// Stand-in for com.crashlytics.android.Crashlytics (the Crashlytics crash reporter, not rebuilt): there is no
// crash-report server here, so the keys a report would carry go nowhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setString(String key, String value) {
    }
}
