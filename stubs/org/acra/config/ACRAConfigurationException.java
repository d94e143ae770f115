// Stand-in for org.acra.config.ACRAConfigurationException (the ACRA crash reporter, not served).
package org.acra.config;

public class ACRAConfigurationException extends Exception {

    public ACRAConfigurationException(String message) {
        super(message);
    }
}
