/*
 * Configures OneSignal push notifications and ties them to this device's id. setup initialises
 * OneSignal and requests the id; onDeviceIdAvailable tags the OneSignal user with it, passes
 * OneSignal's ids to the PushRegistrar and unregisters. setNotificationsEnabled switches the
 * subscription on or off.
 */
package com.ralsavia.paperlitsp.app.services;

import android.content.Context;

import com.onesignal.OneSignal;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.paperlitsp.push.PushRegistrar;

public class NotificationSetup implements DeviceIdManager.DeviceIdListener {

    private Context context;
    private PushRegistrar settingsListener;
    private DeviceIdManager configManager;

    public NotificationSetup(Context context, PushRegistrar settingsListener) {
        this.context = context;
        this.settingsListener = settingsListener;
        this.configManager = DeviceIdManager.getInstance();
    }

    public void setup() {
        // Notifications that arrive while the app is in focus show as system notifications, and
        // the user is unsubscribed when notifications are disabled.
        OneSignal.startInit(context)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        configManager.requestDeviceId(context, NotificationSetup.this);
    }

    @Override
    public void onDeviceIdAvailable(String deviceId) {
        OneSignal.sendTag("deviceId", deviceId);
        OneSignal.idsAvailable((userId, registrationId) -> {
            // The registrar may be null; in that case the ids are not passed on.
            if (settingsListener != null) {
                settingsListener.register(userId, registrationId);
            }
        });

        configManager.removeListener(NotificationSetup.this);
    }

    public void setNotificationsEnabled(boolean enabled) {
        OneSignal.setSubscription(enabled);
    }
}
