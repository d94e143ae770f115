/*
 * Coordinates a configuration refresh. checkForUpdates posts a task that hands any stored sign-in
 * token to the remote client and fetches a configuration. That is either the project named in
 * preferences or the client's current product, and it is passed to
 * AppConfiguration.updateConfiguration. The class then requests the device id; once it arrives, a
 * second posted task verifies credentials and stores the result with setFlagValue. If a Firebase
 * URL is stored, a ConfigurationUpdateReceiver is registered and FirebaseService is started for
 * live updates; otherwise a configurationLoaded broadcast is sent at once.
 */
package com.ralsavia.paperlitcore.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.paperlitcore.domain.ConfigEditor;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.activity.PPSignInActivity;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.service.firebase.FirebaseService;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

public class ConfigurationManager {

    private AppConfiguration appConfiguration;
    private RalsaviaService remoteClient;
    private PurchaseManager projectStore;
    /**
     * Both tasks this class posts go through this dispatcher: the update in checkForUpdates and
     * the credential check after the device id arrives.
     */
    private final TaskDispatcher eventBus;
    private TaskRunner executor;
    /**
     * Passed to each ConfigurationUpdateReceiver, which forwards it the configuration string
     * received from Firebase.
     */
    private ConfigItemsView updateListener;

    public ConfigurationManager(AppConfiguration aAppConfiguration, RalsaviaService aRemoteClient, PurchaseManager aProjectStore,
                                TaskDispatcher aEventBus, TaskRunner aExecutor, ConfigItemsView aUpdateListener) {
        appConfiguration = aAppConfiguration;
        remoteClient = aRemoteClient;
        projectStore = aProjectStore;
        eventBus = aEventBus;
        executor = aExecutor;
        updateListener = aUpdateListener;
    }

    /**
     * The work runs in a task posted to eventBus, which captures the context and runs the token,
     * fetch and apply steps in that order.
     */
    public void checkForUpdates(final Context context) {
        Logger.debug("ConfigurationManager - checkForConfigurationUpdates()");
        eventBus.execute(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences preferences = context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
                final ConfigEditor newConfiguration;

                // The stored token is given to the remote client before either fetch, so the fetch
                // runs with it set.
                applySignInToken(preferences);
                newConfiguration = loadConfigurationFromPreferences(preferences);
                applyConfiguration(newConfiguration, preferences, context);
            }
        });
    }

    private void applySignInToken(SharedPreferences preferences) {
        final String token = preferences.getString(PPSignInActivity.authTokenKey, "");
        if (!TextUtils.isEmpty(token)) {
            remoteClient.setToken(token);
        }
    }

    private ConfigEditor loadConfigurationFromPreferences(SharedPreferences preferences) {
        final ConfigEditor newConfiguration;

        // With a stored projectId, the purchase manager is disconnected and the project and bundle
        // ids from preferences are written into AppConfiguration. That project's configuration is
        // then fetched; otherwise the client's current product is fetched. A missing bundleId
        // reads as an empty string.
        if (preferences.contains("projectId")) {
            final String prjId;
            final String bundleId;

            projectStore.disconnect();

            prjId = preferences.getString("projectId", "");
            appConfiguration.setPlatformBundleId(prjId);
            bundleId = readBundleIdFromPreferences(preferences);
            appConfiguration.setPlatformUrl(bundleId);

            Logger.debug("checkForConfigurationUpdates - projectId found in preferences: " +
                    "prjId=" + prjId + " and bundleId=" + bundleId);

            newConfiguration = remoteClient.fetchProduct(prjId);
        } else {
            Logger.debug("checkForConfigurationUpdates - projectId not found in preferences");
            newConfiguration = remoteClient.getCurrentProduct();
        }
        return newConfiguration;
    }

    /**
     * Verifies the device id and bundle id with the remote client and stores the result through
     * setFlagValue. Any exception is printed, and the flag keeps its previous value.
     */
    private void refreshConfiguration(Context context, SharedPreferences preferences) {
        try {
            final String bundleId = resolveBundleId(context, preferences);
            final DeviceIdManager deviceIdManager = DeviceIdManager.getInstance();
            final boolean isValid = remoteClient.verifyCredentials(deviceIdManager.getDeviceId(context), bundleId);

            appConfiguration.setFlagValue(isValid);
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * With platform billing on, the bundle id comes from preferences and is empty if unset;
     * otherwise it comes from the ralsavia_bundle_id string resource.
     */
    private String resolveBundleId(Context context, SharedPreferences preferences) {
        if (appConfiguration.isPlatformBillingEnabled()) {
            return readBundleIdFromPreferences(preferences);
        } else {
            return readBundleIdFromResources(context);
        }
    }

    private String readBundleIdFromPreferences(SharedPreferences preferences) {
        return preferences.getString("bundleId", "");
    }

    private String readBundleIdFromResources(Context context) {
        return context.getResources().getString(R.string.ralsavia_bundle_id);
    }

    /**
     * updateConfiguration logs its own failures instead of throwing, so listening starts even when
     * the update could not be applied.
     */
    private void applyConfiguration(ConfigEditor newConfiguration, SharedPreferences preferences, Context context) {
        appConfiguration.updateConfiguration(newConfiguration);
        listenForUpdates(context, preferences);
    }

    private void listenForUpdates(final Context context, final SharedPreferences preferences) {
        final String firebaseUrl;
        // The credential check waits for the device id callback and is then posted to eventBus
        // rather than run inside the callback.
        DeviceIdManager.getInstance().requestDeviceId(context, new DeviceIdManager.DeviceIdListener() {
            @Override
            public void onDeviceIdAvailable(String deviceId) {
                eventBus.execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshConfiguration(context, preferences);
                    }
                });
            }
        });
        // With a stored Firebase URL, configurationLoaded is not broadcast here; the receiver
        // sends configurationUpdated once a message arrives.
        firebaseUrl = preferences.getString("FirebaseService.firebaseUrl", "");
        if (!TextUtils.isEmpty(firebaseUrl)) {
            startFirebaseService(context, firebaseUrl);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SPApplication.configurationLoaded"));
        }
    }

    private void startFirebaseService(Context context, String firebaseUrl) {
        registerUpdateReceiver(context);
        launchFirebaseService(context, firebaseUrl);
    }

    /**
     * The receiver unregisters itself on its first message, so each start listens for exactly one
     * configuration update.
     */
    private void registerUpdateReceiver(Context context) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(
                new ConfigurationUpdateReceiver(broadcastManager, appConfiguration, updateListener),
                new IntentFilter("FirebaseService.configurationUpdate"));
    }

    private void launchFirebaseService(Context context, String firebaseUrl) {
        final Intent firebaseService = new Intent(context, FirebaseService.class);
        // The stored URL goes through replaceParameters before it is parsed and set as the service
        // intent's data.
        firebaseService.setData(Uri.parse(RalsaviaUtilities.replaceParameters(firebaseUrl)));
        context.startService(firebaseService);
    }

    public boolean isBillingEnabled() {
        return appConfiguration.isPlatformBillingEnabled();
    }
}
