// Stand-in for com.facebook.Session (the Facebook SDK 3, not rebuilt). Facebook sign-in is not rebuilt: opening a
// session fails as a failed login, no token is cached, and closing reports CLOSED. Callbacks run on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;

    private Session() {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /** No token is ever cached, so there is no session to open from it. */
    public static Session openActiveSessionFromCache(Context context) {
        return null;
    }

    public SessionState getState() {
        return state;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        moveTo(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Facebook sign-in is not available"));
    }

    public void closeAndClearTokenInformation() {
        moveTo(SessionState.CLOSED, null);
    }

    /**
     * Always false in this stub, as no login screen is ever started; the Facebook SDK's Session
     * returns true when the result answers its own pending login request.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void moveTo(final SessionState next, final Exception exception) {
        state = next;
        for (final StatusCallback callback : new ArrayList<>(callbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, next, exception);
                }
            });
        }
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The permissions are dropped in this stub; the Facebook SDK's OpenRequest keeps them for
         * the login.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }
}
