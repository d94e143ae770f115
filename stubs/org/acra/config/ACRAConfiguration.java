// Stand-in for org.acra.config.ACRAConfiguration (the ACRA crash reporter, not served): where crash reports go.
package org.acra.config;

public final class ACRAConfiguration {

    private final String formUri;

    ACRAConfiguration(String formUri) {
        this.formUri = formUri;
    }

    public String formUri() {
        return formUri;
    }
}
