/*
 * Parses the account-login section of the configuration JSON. load first runs the base
 * JsonDataObject parsing. It then turns each entry of the "forms" array into a LoginConfiguration
 * stored under its type, which getForm and getFormValue look up. The URL getters and
 * getEnabledTypes read the parsed JSON directly on each call, so only the form lookups depend on
 * load having filled the map.
 */
package com.ralsavia.paperlitcore.configuration;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonDataObject;

public class AccountConfig extends JsonDataObject {

    /**
     * Filled only by load and keyed by LoginConfiguration.getType(); a later form with the same
     * type replaces an earlier one.
     */
    private Map<String, LoginConfiguration> forms = new HashMap<>();

    /**
     * Routes the base-class entry point through load, so the forms map is built whenever data is
     * set.
     */
    @Override public JsonDataObject setData(String data) {
        return load(data);
    }

    public AccountConfig load(String data) {
        AccountConfig result = (AccountConfig)super.setData(data);
        Object objForm = getObject("forms");
        // The instanceof check means a "forms" value that is an object or a plain string is
        // ignored and adds no forms.
        if (objForm != null && !TextUtils.isEmpty(objForm.toString()) && (objForm instanceof JSONArray)) {
            JSONArray forms = (JSONArray)objForm;
            for (int i = 0; i < forms.length(); i++) {
                try {
                    JSONObject currentForm = forms.getJSONObject(i);
                    LoginConfiguration config = new LoginConfiguration();
                    config = config.setData(currentForm.toString());
                    this.forms.put(config.getType(), config);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return result;
    }

    public String getSyncUrl() {
        return getStringValue("syncUrl");
    }

    public String getLoginUrl() {
        return getStringValue("loginUrl");
    }

    public String getLogoutUrl() {
        return getStringValue("logoutUrl");
    }

    /**
     * Returns the logout description of the form for that type, or an empty string when no form of
     * that type was loaded.
     */
    public String getFormValue(String type) {
        LoginConfiguration config = getForm(type);
        if (config != null) {
            return config.getLogoutDescription();
        }
        return "";
    }

    public String getTransactionsUrl() {
        return getStringValue("transactionsUrl");
    }

    /**
     * Builds a new list from "enabledTypes" on every call. It is empty when the key is missing or
     * is not an array, and elements that can't be read as strings are logged and skipped.
     */
    public List<String> getEnabledTypes() {
        List<String> result = new ArrayList<>();
        Object objEnabled = getObject("enabledTypes");
        if (objEnabled != null && !TextUtils.isEmpty(objEnabled.toString()) && (objEnabled instanceof JSONArray)) {
            JSONArray enabled = (JSONArray)objEnabled;
            for (int i = 0; i < enabled.length(); i++) {
                try {
                    result.add(enabled.getString(i));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return result;
    }

    public LoginConfiguration getForm(String type) {
        return this.forms.get(type);
    }

    /**
     * @return true if this config has at least one auth type enabled.
     */
    @Override
    public boolean isEnabled() {
        return getEnabledTypes().size() > 0;
    }
}
