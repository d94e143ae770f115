package com.ralsavia.reader.model.splash;

/**
 * This interface represents the splash screen state. The implementations perform the state
 * transitions.
 *
 */

public interface SplashState {
    void onBannerTimeout(SplashStateContext context);

    void onBannerShown(SplashStateContext context);

    void onBannerClosed(SplashStateContext context);

    void onBannerCloseTimeout(SplashStateContext context);

    void onIntroPageShown(SplashStateContext context);

    void onAdvertisingStarted(SplashStateContext context);

    void onIntroTimeout(SplashStateContext context);

    void onAdvertisingClosed(SplashStateContext context);

    void onSplashFinished(SplashStateContext context);
}
