/*
 * Keeps at most one forced template string in a private preference file. ForceTemplateActivity
 * writes it, and getForcedTemplates and isTemplateForced read it. apply() changes the in-memory
 * value at once and writes to disk later.
 */
package com.ralsavia.devtools.templates;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ForcedTemplateStore {

    public static final String DEFAULT_TEMPLATE = "from_settings";

    private static final String FORCED_TEMPLATE_PREFS_NAME = "forced_template_prefs_name";
    private static final String FORCED_TEMPLATE_PREFS_KEY = "forced_template_prefs_key";

    private final SharedPreferences prefs;

    public ForcedTemplateStore(Context context) {
        prefs = context.getSharedPreferences(FORCED_TEMPLATE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /*package*/ void forceTemplate(String template) {
        prefs.edit().putString(FORCED_TEMPLATE_PREFS_KEY, template).apply();
    }

    /*package*/ void clearTemplate() {
        prefs.edit().remove(FORCED_TEMPLATE_PREFS_KEY).apply();
    }

    public ArrayList<String> getForcedTemplates() {
        ArrayList<String> forcedTplList = new ArrayList<>();

        String forcedTplString = prefs.getString(FORCED_TEMPLATE_PREFS_KEY, null);
        if (!TextUtils.isEmpty(forcedTplString)) {
            // The value is split on commas, so "home7,home7_grid" becomes two entries. A null or
            // empty value gives an empty list.
            Collections.addAll(forcedTplList, forcedTplString.split(","));
        }

        return forcedTplList;
    }

    /**
     * Checks only that the key exists, so a stored empty string reports true while
     * getForcedTemplates returns an empty list.
     */
    public boolean isTemplateForced() {

        return prefs.contains(FORCED_TEMPLATE_PREFS_KEY);
    }
}
