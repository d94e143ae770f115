/*
 * Connects an activity to SocialService and drives the share handler that the service supplies.
 * The first connect binds to the service; when the binding arrives it unbinds at once, keeps the
 * "gplus" handler as provider and tells a ContentListener that the connector is ready, and any
 * later connect calls login directly. login, share and logout all use provider, so they need that
 * first binding to have completed.
 */
package com.ralsavia.paperlitcore.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralsavia.paperlitcore.ContentListener;
import com.ralsavia.reader.service.SocialBinder;
import com.ralsavia.reader.service.SocialService;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.share.ShareLifecycleListener;
import com.ralsavia.reader.share.TwitterResponseListener;

public class SocialConnector {

    private Activity activity;

    private ShareLifecycleListener provider;
    private TwitterResponseListener listener;

    public SocialConnector(Activity activity, TwitterResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void connect() {
        if (provider == null) {
            Intent serviceIntent = new Intent(activity, SocialService.class);
            // BIND_AUTO_CREATE starts the service if it is not running, and the result comes back
            // later, asynchronously, in connection.
            activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } else {
            login();
        }
    }

    public void disconnect() {
        if (provider != null) {
            provider.onActivityDestroyed(activity);
        }
    }

    public void login() {
        provider.onTwitterShare(activity, listener);
    }

    public void share(ShareFinishedListener listener) {
        provider.onShareFinished(activity, listener);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binding is dropped at once; only the service object obtained through the binder
            // is kept.
            activity.unbindService(this);
            SocialBinder binder = (SocialBinder) service;
            SocialService socialClient = binder.getService();
            onServiceBound(socialClient);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only a listener that is also a ContentListener is told when the service goes away.
            if (listener != null && listener instanceof ContentListener) {
                ((ContentListener) listener).onComplete();
            }
        }
    };

    private void onServiceBound(SocialService socialClient) {
        provider = socialClient.getHandler("gplus");
        provider.onActivityCreated(activity);

        if (listener != null && listener instanceof ContentListener) {
            ((ContentListener) listener).onResult(this);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (provider != null) {
            // Forwarded with a null first argument; nothing happens before the provider exists.
            provider.onActivityResult(null, requestCode, resultCode, data);
        }
    }

    public void logout() {
        provider.onGooglePlusShare(activity, listener);
    }

}
