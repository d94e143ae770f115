/*
 * Registers a push token with the app server and skips the call while a stored record for the same
 * token is unexpired. The record is JSON in the app's private preferences, holding the last
 * registration ID and an expiry time. If it is expired, unreadable or for another ID, register
 * asks the server on the task dispatcher and, on success, saves a fresh record valid for ten days.
 * Failures are reported to analytics and logged; clearRegistrationToken removes the record so the
 * next call registers again.
 */
package com.ralsavia.paperlitsp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.tracking.EventTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class PushRegistrar {

    private EventTracker analytics;
    private RalsaviaService registrationService;
    private TaskDispatcher executor;

    public PushRegistrar(EventTracker analytics, RalsaviaService registrationService, TaskDispatcher executor) {
        this.executor = executor;
        this.analytics = analytics;
        this.registrationService = registrationService;
    }

    public void register(final String senderId, final String registrationId) {
        // Preferences are read through the application singleton rather than a caller's context.
        final Context context = (Context) PPApplication.getInstance();
        // Work is skipped entirely while the same registration ID is stored and unexpired.
        if (isRegistrationExpired(context) || !isSameRegistration(context, registrationId)) {
            // The expiry check runs on the caller's thread; the server call and the save run later
            // on the dispatcher.
            executor.execute(
                    () -> {
                        String errorMessage;
                        try {
                            // This message is set before the call, so it is logged even when the
                            // server returns false and nothing is saved.
                            errorMessage = "Device registered, registration ID=" + registrationId;
                            // A null error means this path never clears the stored token; the
                            // callback saves the token only after the server accepts it.
                            handleRegistration(
                                    context,
                                    registrationId,
                                    null,
                                    () -> {
                                        saveRegistrationToken(context, registrationId);
                                        return null;
                                    });
                        } catch (Exception ex) {
                            errorMessage = "Error :" + ex.getMessage();
                            analytics.trackScreen("push-service-error", errorMessage);
                        }

                        Log.d("Ralsavia", "SPPushHelperReceiver.register - " + errorMessage);
                    });
        }
    }

    /**
     * A missing or malformed record, or one without a parseable expiry, ends in the catch and
     * counts as expired; only an expiry strictly after now counts as valid.
     */
    private boolean isRegistrationExpired(Context context) {
        String savedToken =
                context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE)
                        .getString("registrationToken", "");

        try {
            JSONObject json = new JSONObject(savedToken);
            // Same pattern as the writer in saveRegistrationToken, using the default time zone for
            // both.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date expirationDate = formatter.parse(json.optString("expiration"));
            Date now = Calendar.getInstance().getTime();
            if (expirationDate.after(now)) {
                return false;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return true;
    }

    private boolean isSameRegistration(Context context, String registrationId) {
        String savedToken =
                context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE)
                        .getString("registrationToken", "");
        try {
            // Any JSON error counts as a different registration, which forces a new server call.
            return new JSONObject(savedToken).optString("registrationId").equals(registrationId);
        } catch (Exception e) {
            return false;
        }
    }

    private void handleRegistration(
            Context context, final String registrationId, final String error, Callable<Void> callback)
            throws Exception {
        if (registrationId != null) {
            Log.d("Ralsavia", "PushService.OnReceive: registrationId = " + registrationId);

            // Send the registration ID to the application server.
            if (sendRegistrationIdToServer(context, registrationId)) {
                // Runs only when the server reports the ID as enabled; a false result leaves the
                // stored record unchanged, and an exception from the callback reaches register's
                // catch.
                callback.call();
            }
        }

        // Only a non-null error clears the stored token; the one caller shown passes null.
        if (error != null) {
            clearRegistrationToken(context);
        }
    }

    private static void saveRegistrationToken(Context context, String token) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Expiry is ten days ahead, so a record saved at 10:00 on day 1 expires at 10:00 on day
        // 11.
        calendar.add(Calendar.DATE, 10);
        String formattedDate = formatter.format(calendar.getTime());

        JSONObject json = new JSONObject();
        try {
            json.put("registrationId", token);
            json.put("expiration", formattedDate);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        SharedPreferences preferences =
                context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registrationToken", json.toString());
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        editor.apply();
    }

    /**
     * Removing the record makes the next register call go to the server, whatever ID it is given.
     */
    public static void clearRegistrationToken(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("registrationToken");
        editor.apply();
    }

    /**
     * Sends the registration ID to the server.
     *
     * @param registrationId The new token.
     * @return whether the server call succeeded
     */
    private boolean sendRegistrationIdToServer(Context ctx, String registrationId) {

        boolean result = false;
        try {
            Log.d(
                    "Ralsavia",
                    "PushService.sendRegistrationIdToServer - sending registration ID "
                            + registrationId
                            + " to server ");

            // The service's isEnabled answer counts as success; any exception is logged and
            // reported as false, so nothing is saved.
            result = registrationService.isEnabled(ctx, registrationId);
        } catch (Exception ex) {
            Log.e(
                    "Ralsavia",
                    "PushService.sendRegistrationIdToServer - exception while checking in: " + ex.getMessage(),
                    ex);
        }

        return result;
    }
}
