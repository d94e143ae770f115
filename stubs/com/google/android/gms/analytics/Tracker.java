// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android, not rebuilt): hits are
// logged, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Installs no handler in this stub, unlike Google Analytics, whose tracker then reports
     * uncaught exceptions.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", trackingId + " screen " + screenName + ": " + params);
    }
}
