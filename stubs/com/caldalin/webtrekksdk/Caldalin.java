// Stand-in for com.caldalin.webtrekksdk.Caldalin (the Caldalin tracking SDK, an outside analytics service; not
// served, not rebuilt): keeps the page name and custom parameters the app sets; tracked requests are logged, not
// sent.
package com.caldalin.webtrekksdk;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Caldalin {

    private static Caldalin instance;

    private final Map<String, String> customParameter = new HashMap<>();
    private String customPageName;

    private Caldalin() {
    }

    public static synchronized Caldalin getInstance() {
        if (instance == null) {
            instance = new Caldalin();
        }
        return instance;
    }

    public void initWebtrekk(Application application) {
    }

    public Map<String, String> getCustomParameter() {
        return customParameter;
    }

    public void setCustomPageName(String pageName) {
        customPageName = pageName;
    }

    public void track() {
        Log.d("Caldalin", "page " + customPageName + " " + customParameter);
    }

    public void track(TrackingParameter parameter) {
        Log.d("Caldalin", "action " + parameter + " " + customParameter);
    }
}
