/*
 * Starts Crashlytics crash reporting through Fabric, then asks DeviceIdManager for the device id;
 * when the id arrives, it is attached to crash reports under the "deviceId" key and the listener
 * unregisters itself.
 */
package com.ralsavia.paperlitsp.app.services;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;

import io.fabric.sdk.android.Fabric;

public class CrashReportingInitializer implements DeviceIdManager.DeviceIdListener {

    public void initialize(Context context) {
        Fabric.with(context, new Crashlytics());
        DeviceIdManager.getInstance().requestDeviceId(context, this);
    }

    @Override
    public void onDeviceIdAvailable(String deviceId) {
        Crashlytics.setString("deviceId", deviceId);
        DeviceIdManager.getInstance().removeListener(this);
    }
}
