/*
 * Bridges a SplashStateContext and the splash screens over LocalBroadcastManager. The constructor
 * registers this object as the context's callback, and each callback either sends an action intent
 * or registers receivers, in two cases then also sending a load request. Each receiver unregisters
 * itself when it fires and forwards the event to one state-context method, so a screen's reply
 * advances the state once per registration.
 */
package com.ralsavia.reader.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.reader.model.splash.SplashStateContext;
import com.ralsavia.reader.model.splash.SplashStateListener;

public class SplashStateManager implements SplashStateListener {
    private LocalBroadcastManager broadcastManager;
    private final Context context;
    private final SplashStateContext stateSource;

    public SplashStateManager(Context context) {
        this(context, new SplashStateContext());
    }

    /**
     * Field initializers, including the receiver fields declared below, run before this body, so
     * the receivers already exist by the time the source can call back into this object.
     */
    public SplashStateManager(Context context, SplashStateContext source) {
        this.context = context;

        stateSource = source;

        broadcastManager = LocalBroadcastManager.getInstance(this.context);

        stateSource.setCallback(this);
    }

    @Override
    public void startBannerTimeout() {
        // Sends the same action as restartBannerTimeout; both only broadcast, leaving any timing
        // to whoever listens.
        broadcastManager.sendBroadcast(new Intent("com.ralsavia.reader.app.PPSplashStateContextWrapper.bannerCloseTimeout"));
    }

    @Override
    public void showIntro() {
        // Both receivers are registered before the load request goes out, so neither the loaded
        // nor the close reply can arrive unheard.
        broadcastManager.registerReceiver(introLoadedReceiver,
                new IntentFilter("com.ralsavia.reader.app.PPSplashStateContextWrapper.introLoaded"));
        broadcastManager.registerReceiver(introCloseReceiver,
                new IntentFilter("com.ralsavia.reader.app.PPSplashStateContextWrapper.closeIntro"));

        broadcastManager.sendBroadcast(new Intent("com.ralsavia.reader.app.PPSplashStateContextWrapper.loadIntro"));
    }

    @Override
    public void showTourHelp() {
        broadcastManager.registerReceiver(tourHelpLoadedReceiver,
                new IntentFilter("com.ralsavia.reader.app.PPSplashStateContextWrapper.tourHelpLoaded"));
        broadcastManager.registerReceiver(tourHelpCloseReceiver,
                new IntentFilter("com.ralsavia.reader.app.PPSplashStateContextWrapper.closeTourHelp"));

        broadcastManager.sendBroadcast(new Intent("com.ralsavia.reader.app.PPSplashStateContextWrapper.loadTourHelp"));
    }

    @Override
    public void showBanner() {
        // Only registers for the close reply; unlike showIntro and showTourHelp, it sends no
        // request.
        broadcastManager.registerReceiver(bannerCloseReceiver,
                new IntentFilter("com.ralsavia.reader.app.PPSplashStateContextWrapper.closeBanner"));
    }

    @Override
    public void startIntroTimeout() {
        broadcastManager.sendBroadcast(new Intent("com.ralsavia.reader.app.PPSplashStateContextWrapper.introTimeout"));
    }

    @Override
    public void restartBannerTimeout() {
        broadcastManager.sendBroadcast(new Intent("com.ralsavia.reader.app.PPSplashStateContextWrapper.bannerCloseTimeout"));
    }

    /**
     * Removes six of the receivers. Each call goes through the helper below, so a receiver that
     * was never registered, or has already removed itself, does not stop the rest.
     */
    public void unregisterReceivers() {
        unregisterReceiver(bannerCloseReceiver);
        unregisterReceiver(bannerReceiver);
        unregisterReceiver(introCloseReceiver);
        unregisterReceiver(introLoadedReceiver);
        unregisterReceiver(tourHelpCloseReceiver);
        unregisterReceiver(tourHelpLoadedReceiver);
    }

    private final BroadcastReceiver introStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(introStartReceiver);

            stateSource.startBannerTimer();
        }

    };

    private final BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(bannerReceiver);

            stateSource.showBanner();
        }

    };

    /**
     * The receiver unregisters itself first, so a later broadcast of the same action is not
     * handled until showIntro registers it again.
     */
    private final BroadcastReceiver introLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(introLoadedReceiver);

            stateSource.onIntroPageShown();
        }
    };

    private final BroadcastReceiver bannerCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(bannerCloseReceiver);

            stateSource.onBannerClosed();
        }
    };

    private final BroadcastReceiver introCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(introCloseReceiver);

            // A closeIntro broadcast leads to onAdvertisingStarted. Likewise, the tour-help loaded
            // receiver calls onAdvertisingClosed, so action names and state calls do not line up
            // one to one.
            stateSource.onAdvertisingStarted();
        }
    };

    private final BroadcastReceiver tourHelpLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(tourHelpLoadedReceiver);

            stateSource.onAdvertisingClosed();
        }
    };

    private final BroadcastReceiver tourHelpCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(tourHelpCloseReceiver);

            // Closing the tour help ends the splash flow through onSplashFinished.
            stateSource.onSplashFinished();
        }
    };

    /**
     * Every unregister in this class passes through here, so the self-removing receivers and
     * unregisterReceivers can overlap without throwing.
     */
    private void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            broadcastManager.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Ignored: the receiver may not be registered.
        }
    }

}
