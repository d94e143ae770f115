// Stand-in for org.acra.config.ConfigurationBuilder (the ACRA crash reporter, not served): builds the
// configuration, refusing one without a report URI.
package org.acra.config;

import android.app.Application;
import android.text.TextUtils;

public class ConfigurationBuilder {

    private String formUri;

    public ConfigurationBuilder(Application application) {
    }

    public ConfigurationBuilder setFormUri(String formUri) {
        this.formUri = formUri;
        return this;
    }

    public ACRAConfiguration build() throws ACRAConfigurationException {
        if (TextUtils.isEmpty(formUri)) {
            throw new ACRAConfigurationException("formUri is not set");
        }
        return new ACRAConfiguration(formUri);
    }
}
