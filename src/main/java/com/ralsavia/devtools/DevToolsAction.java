/*
 * Each constant pairs a string resource for the confirmation text with the activity class to
 * launch; both are fixed per constant and read through the getters.
 */
package com.ralsavia.devtools;

import android.app.Activity;

import com.ralsavia.devtools.appdata.AppDataCleanActivity;
import com.ralsavia.devtools.templates.ForceTemplateActivity;
import com.ralsavia.devtools.testpurchases.TestPurchaseRemovingActivity;

import testpurchaseremoval.ralsavia.com.debugtools.R;

/**
 * The dev-tools actions DevToolsDialog can confirm: the message it shows and the activity that carries it out.
 */
public enum DevToolsAction {
    CLEAR_DATA(R.string.devtools_clear_data, AppDataCleanActivity.class),
    PURGE_PURCHASES(R.string.devtools_purge_purchases, TestPurchaseRemovingActivity.class),
    FORCE_TEMPLATE(R.string.devtools_force_template, ForceTemplateActivity.class);

    /**
     * A string resource id, not the text itself.
     */
    private final int message;
    /**
     * Bounded to Activity subclasses so that it can serve as an explicit Intent target.
     */
    private final Class<? extends Activity> activityClass;

    DevToolsAction(int message, Class<? extends Activity> activityClass) {
        this.message = message;
        this.activityClass = activityClass;
    }

    public int getMessage() {
        return message;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
}
