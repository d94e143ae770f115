// Stand-in for com.ad4screen.sdk.A4S (the Accengage/A4S marketing SDK, not rebuilt). There is no A4S server here,
// so tracking data goes nowhere (activities and device info are logged); the device id is made on the device once and kept in its preferences.
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class A4S {

    public interface Callback<T> {
        void onResult(T result);

        void onError(int code, String message);
    }

    private static A4S instance;

    private final Context context;

    private A4S(Context context) {
        this.context = context;
    }

    public static synchronized A4S get(Context context) {
        if (instance == null) {
            instance = new A4S(context.getApplicationContext());
        }
        return instance;
    }

    /** The SDK runs in the app's own process here. */
    public static boolean isInAccengageProcess(Context context) {
        return false;
    }

    public static void enableTracking(Context context) {
    }

    public static void disableTracking(Context context, boolean disable) {
    }

    public void getA4SId(final Callback<String> callback) {
        SharedPreferences preferences = context.getSharedPreferences("com.ad4screen.sdk", Context.MODE_PRIVATE);
        String id = preferences.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", id).apply();
        }
        final String deviceId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(deviceId);
            }
        });
    }

    public void updateDeviceInfo(Bundle info) {
        Log.d("A4S", "device info " + info);
    }

    public void setIntent(Intent intent) {
    }

    public void startActivity(Activity activity) {
        Log.d("A4S", "start " + activity.getClass().getSimpleName());
    }

    public void stopActivity(Activity activity) {
        Log.d("A4S", "stop " + activity.getClass().getSimpleName());
    }
}
