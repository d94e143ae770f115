// Stand-in for com.facebook.AppEventsLogger (the Facebook SDK 3, not rebuilt): app activations go nowhere.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
