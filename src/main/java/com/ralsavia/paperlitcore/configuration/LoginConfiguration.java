/*
 * Wraps one login form definition, the kind AppConfiguration.getLoginConfig returns from the
 * billing section by name. Every text and URL is read as a string from the form's JSON data. The
 * has methods report whether the register or forgot-password text is non-empty. getFields turns
 * the fields array into LoginField objects for the form's inputs.
 */
package com.ralsavia.paperlitcore.configuration;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonDataObject;

public class LoginConfiguration extends JsonDataObject<LoginConfiguration> {

    public String getType() {
        return getStringValue("type");
    }

    public String getTitle() {
        return getStringValue("title");
    }

    public String getDescription() {
        return getStringValue("description");
    }

    public String getRegisterUrl() {
        return getStringValue("registerUrl");
    }

    /**
     * Both has checks treat null and the empty string alike as absent.
     */
    public boolean hasRegisterText() {
        return !TextUtils.isEmpty(getStringValue("registerText"));
    }

    public String getRegisterText() {
        return getStringValue("registerText");
    }

    public boolean hasForgotPasswordText() {
        return !TextUtils.isEmpty(getStringValue("forgotPasswordText"));
    }

    public String getForgotPasswordText() {
        return getStringValue("forgotPasswordText");
    }

    public String getForgotPasswordUrl() {
        return getStringValue("forgotPasswordUrl");
    }

    public String getLoginUrl() {
        return getStringValue("loginUrl");
    }

    public String getLogoutDescription() {
        return getStringValue("descriptionLogout");
    }

    /**
     * Builds a new list on every call. If fields is missing, empty or not a JSONArray, the list is
     * empty. An element that is not a JSON object prints a stack trace and is skipped while the
     * rest are still added.
     */
    public List<LoginField> getFields() {
        List<LoginField> fields = new ArrayList<>();
        final Object fieldsObject = getObject("fields");
        if (fieldsObject != null && !TextUtils.isEmpty(fieldsObject.toString()) && fieldsObject instanceof JSONArray) {
            final JSONArray jsonArray = (JSONArray) fieldsObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject fieldsObjectJSONObject = jsonArray.getJSONObject(i);
                    // Each element is converted to a string and parsed again, and the resulting
                    // string is what setData receives.
                    JSONObject jsonObject = new JSONObject(fieldsObjectJSONObject.toString());
                    fields.add(new LoginField().setData(jsonObject.toString()));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return fields;
    }

    /**
     * Inner, non-static class, so each field holds a reference to the LoginConfiguration that
     * created it in getFields; its type key is exposed as getFieldType.
     */
    public class LoginField extends JsonDataObject<LoginField> {

        public String getName() {
            return getStringValue("name");
        }

        public String getLabel() {
            return getStringValue("label");
        }

        public String getPlaceholder() {
            return getStringValue("placeholder");
        }

        public String getFieldType() {
            return getStringValue("type");
        }
    }
}
