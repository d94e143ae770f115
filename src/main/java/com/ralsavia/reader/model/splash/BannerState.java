/*
 * Splash state while the banner is on screen. Closing the banner and the banner close timeout both
 * move to IntroState; other events are ignored.
 */
package com.ralsavia.reader.model.splash;

public class BannerState implements SplashState {

    @Override
    public void onBannerTimeout(SplashStateContext context) {
    }

    @Override
    public void onBannerShown(SplashStateContext context) {
    }

    @Override
    public void onBannerClosed(SplashStateContext context) {
        // Whichever of close and close timeout comes first wins; IntroState ignores the other.
        context.setCurrentState(new IntroState());
    }

    @Override
    public void onBannerCloseTimeout(SplashStateContext context) {
        context.setCurrentState(new IntroState());
    }

    @Override
    public void onIntroPageShown(SplashStateContext context) {
    }

    @Override
    public void onAdvertisingStarted(SplashStateContext context) {
    }

    @Override
    public void onIntroTimeout(SplashStateContext context) {
    }

    @Override
    public void onAdvertisingClosed(SplashStateContext context) {
    }

    @Override
    public void onSplashFinished(SplashStateContext context) {
    }
}
