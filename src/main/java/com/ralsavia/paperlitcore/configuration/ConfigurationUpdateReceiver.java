package com.ralsavia.paperlitcore.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/***
 * {@link BroadcastReceiver} applying the configuration received from the firebase service.
 */
public class ConfigurationUpdateReceiver extends BroadcastReceiver {

    private final LocalBroadcastManager broadcastManager;
    private final AppConfiguration appConfiguration;
    private final ConfigItemsView updateListener;

    /***
     * Stores the references needed to apply a configuration update.
     * @param broadcastManager {@link LocalBroadcastManager} application broadcast manager.
     * @param appConfiguration {@link AppConfiguration} application configuration.
     */
    public ConfigurationUpdateReceiver(LocalBroadcastManager broadcastManager, AppConfiguration appConfiguration,
                                       ConfigItemsView updateListener) {
        this.broadcastManager = broadcastManager;
        this.appConfiguration = appConfiguration;
        this.updateListener = updateListener;
    }

    /***
     * Updates the application configuration using the information received from the firebase message.
     *
     * @param context {@link Context} presently unused.
     * @param intent {@link Intent} containing the updated configuration data.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Removes its registration
        broadcastManager.unregisterReceiver(this);
        // Reads the configuration out from the received intent
        String configuration = intent.getStringExtra("FirebaseService.configuration");
        // Applies the new configuration
        appConfiguration.applyConfigurationJson(configuration);
        // Forwards the configuration to the update listener
        updateListener.showMessage(configuration);
        // Notifies the new configuration is loaded
        broadcastManager.sendBroadcast(new Intent("SPApplication.configurationUpdated"));
    }
}
