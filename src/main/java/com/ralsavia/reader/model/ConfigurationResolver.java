/*
 * Contract for turning a configuration key into a string value, with a fallback default.
 */
package com.ralsavia.reader.model;

public interface ConfigurationResolver {
    String resolve(PPConfiguration configuration, String key, String defaultValue);
}
