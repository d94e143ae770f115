// Stand-in for com.onesignal.OneSignal (the OneSignal push service, not rebuilt). There is no push server here:
// the device is never registered, so the ids handler is not called, and tags and the subscription choice go
// nowhere (they are logged).
package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Unlike OneSignal, init registers nothing, the ids handler is never called and tags and
 * subscription changes are only logged.
 */
public final class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        Log.d("OneSignal", "tag " + key + "=" + value);
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
    }

    public static void setSubscription(boolean enable) {
        Log.d("OneSignal", "subscription " + enable);
    }

    public static final class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
        }
    }
}
