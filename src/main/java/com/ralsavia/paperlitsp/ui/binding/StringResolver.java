/*
 * Resolves configuration values that may name string resources. resolve fetches the value, or the
 * default, from the PPConfiguration, and resolveString then looks it up as a string resource in
 * the app's package. For example, a value "pp_title" with a matching string resource returns that
 * resource's text, while "42", being all digits, is returned unchanged without any lookup.
 */
package com.ralsavia.paperlitsp.ui.binding;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ralsavia.reader.model.ConfigurationResolver;
import com.ralsavia.reader.model.PPConfiguration;

public class StringResolver implements ConfigurationResolver {

    private Context context;

    public StringResolver(Context context) {
        this.context = context;
    }

    @Override
    public String resolve(PPConfiguration configuration, String configurationKey, String defaultConfiguration) {

        String message = configuration.getConfigurationWithDefault(configurationKey, defaultConfiguration);

        return resolveString(message);

    }

    private String resolveString(String message) {
        String packageName = context.getPackageName();
        Resources res = context.getResources();
        int id = TextUtils.isDigitsOnly(message) ? 0 : res.getIdentifier(message, "string", packageName);

        String resolvedMessage = message;
        // getIdentifier returns 0 when no resource has that name, so an unmatched value is
        // returned unchanged.
        if (0 != id) {
            resolvedMessage = context.getString(id);
        }
        return resolvedMessage;
    }
}
