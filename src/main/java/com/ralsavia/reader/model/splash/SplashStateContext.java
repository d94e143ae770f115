/*
 * Drives the splash screen through SplashState objects and timers. Each event method hands itself
 * to currentState, which may replace the state through setCurrentState, and several also call the
 * listener and start or cancel timers. setCallback must be called before any event or timer
 * method, since the listener is used without a null check. Timer tasks run on Timer background
 * threads, so timeouts arrive there.
 */
package com.ralsavia.reader.model.splash;

import android.util.Log;

import com.ralsavia.reader.model.PPConfiguration;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is an instance of the state pattern.
 *
 */
public class SplashStateContext {

    /**
     * Replaced only through setCurrentState, which the state objects call during their event
     * handlers.
     */
    private SplashState currentState;

    //state transition callback
    private SplashStateListener callback;

    //timers
    private Timer bannerTimer = new Timer();
    /**
     * Starts as a live Timer so that cancel calls before showBanner have something to cancel.
     */
    private Timer bannerCloseTimer = new Timer();
    private Timer introTimer = new Timer();
    private Timer advertisingTimer = new Timer();

    /**
     * These defaults are always overwritten, because every constructor ends in the four-argument
     * one.
     */
    private int introTimeoutMillis = 4000;
    private int bannerTimeoutMillis = 4000;

    private int splashTimeoutMillis = 2000;

    public SplashStateContext(SplashState startState, int splashTimeoutSeconds, int introTimeoutSeconds, int bannerTimeoutSeconds) {
        setCurrentState(startState);

        // Seconds become milliseconds, for example 6 seconds gives 6000 ms.
        splashTimeoutMillis = splashTimeoutSeconds * 1000;
        introTimeoutMillis = introTimeoutSeconds * 1000;
        bannerTimeoutMillis = bannerTimeoutSeconds * 1000;
    }

    public SplashStateContext() {
        this(PPConfiguration.getInstance());
    }

    public SplashStateContext(final PPConfiguration cfg) {
        // With the default values, intro and banner timeouts are each 6000 ms; a non-numeric
        // configuration value makes Integer.parseInt throw.
        this(new SplashStartState(),
                Integer.parseInt(cfg.getConfigurationWithDefault("splash-timeout-in-sec", "4")),
                Integer.parseInt(cfg.getConfigurationWithDefault("intro-page-timeout-in-sec", "6")),
                Integer.parseInt(cfg.getConfigurationWithDefault("advertising-after-splash-timeout-in-sec", "6")));
    }

    public void setCurrentState(SplashState state) {
        Log.d("ReaderApp", "PPSplashStateContext.setCurrentState - setting current state: " + state.getClass().getSimpleName());
        currentState = state;
    }

    /**
     * Called from the banner timer thread: the listener is told first, then the state moves on,
     * then the intro timer starts.
     */
    public void onBannerTimeout() {
        Log.d("ReaderApp", "PPSplashStateContext - onBannerTimeout - current state: " + currentState.getClass().getSimpleName());
        callback.startBannerTimeout();
        currentState.onBannerTimeout(this);
        startIntroTimer();
    }

    public void showBanner() {
        // A cancelled java.util.Timer cannot be scheduled again, so each new schedule below uses a
        // fresh Timer.
        bannerTimer.cancel();
        bannerCloseTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("ReaderApp", "PPSplashStateContext - banner close timeout triggered - current state: " + currentState.getClass().getSimpleName());
                onBannerCloseTimeout();
            }
        };
        // The close timeout reuses bannerTimeoutMillis; with defaults, an unclosed banner times
        // out 6000 ms after showing.
        bannerCloseTimer.schedule(timerTask, bannerTimeoutMillis);
        // The state changes before the listener's showBanner runs.
        currentState.onBannerShown(this);
        callback.showBanner();
    }

    public void onBannerClosed() {
        currentState.onBannerClosed(this);
        startIntroTimer();
    }

    public void onBannerCloseTimeout() {
        // Runs on the close timer thread before the state moves on and the intro starts.
        callback.restartBannerTimeout();
        currentState.onBannerCloseTimeout(this);
        startIntroTimer();
    }

    /**
     * Cancelling both banner timers keeps a pending banner event from firing once the intro has
     * begun.
     */
    private void startIntroTimer() {
        bannerTimer.cancel();
        bannerCloseTimer.cancel();
        introTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("ReaderApp", "PPSplashStateContext - intro timeout triggered - current state: " + currentState.getClass().getSimpleName());
                onIntroTimeout();
            }
        };
        // With defaults, the intro times out 6000 ms later; starting at a 6000 ms banner timeout,
        // it fires at 12000 ms.
        introTimer.schedule(timerTask, introTimeoutMillis);
        callback.showIntro();
    }

    public void onIntroPageShown() {
        // The intro timer keeps running; if it fires in AdvertisingState, that state ignores it
        // but callback.startIntroTimeout still runs.
        currentState.onIntroPageShown(this);
    }

    public void onAdvertisingStarted() {
        advertisingTimer.cancel();
        currentState.onAdvertisingStarted(this);
        // Besides stopping the banner and intro timers, cancelAllTimers calls the listener's
        // showTourHelp.
        cancelAllTimers();
    }

    public void onAdvertisingClosed() {
        currentState.onAdvertisingClosed(this);
    }

    public void onSplashFinished() {
        currentState.onSplashFinished(this);
    }

    public void onIntroTimeout() {
        // The state changes before the listener's startIntroTimeout is called.
        currentState.onIntroTimeout(this);
        callback.startIntroTimeout();
    }

    public void setCallback(final SplashStateListener callback) {
        this.callback = callback;
    }

    public void startBannerTimer() {
        // Must be called to start the sequence; when it fires without showBanner having cancelled
        // it, onBannerTimeout runs.
        bannerTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("ReaderApp", "PPSplashStateContext - banner timeout triggered - current state: " + currentState.getClass().getSimpleName());
                onBannerTimeout();
            }
        };
        bannerTimer.schedule(timerTask, bannerTimeoutMillis);
    }

    private void cancelAllTimers() {
        bannerTimer.cancel();
        bannerCloseTimer.cancel();
        introTimer.cancel();
        callback.showTourHelp();
    }

}
