/*
 * Callback interface that receives the configuration object once it has finished loading.
 */
package com.ralsavia.reader.model;

/**
 * Told by {@link PPConfiguration} each time its configuration has been loaded.
 */
public interface ConfigurationListener {

    void onConfigurationLoaded(PPConfiguration configuration);
}
