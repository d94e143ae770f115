/*
 * Splash state while the intro is showing. Showing the intro page moves to AdvertisingState, and
 * the intro timeout moves straight to ReadyState.
 */
package com.ralsavia.reader.model.splash;

public class IntroState implements SplashState {

    @Override
    public void onBannerTimeout(SplashStateContext context) {

    }

    @Override
    public void onBannerShown(SplashStateContext context) {

    }

    @Override
    public void onBannerClosed(SplashStateContext context) {

    }

    @Override
    public void onBannerCloseTimeout(SplashStateContext context) {

    }

    @Override
    public void onIntroPageShown(SplashStateContext context) {
        // Reached when the intro page appears before the intro timer fires.
        context.setCurrentState(new AdvertisingState());
    }

    @Override
    public void onAdvertisingStarted(SplashStateContext context) {

    }

    @Override
    public void onIntroTimeout(SplashStateContext context) {
        // The timeout skips AdvertisingState, so ReadyState is reached without any advertising
        // start.
        context.setCurrentState(new ReadyState());
    }

    @Override
    public void onAdvertisingClosed(SplashStateContext context) {

    }

    @Override
    public void onSplashFinished(SplashStateContext context) {

    }
}
