/*
 * Initial splash state, waiting on the banner. Banner shown moves to BannerState, while banner
 * timeout or banner closed move to IntroState. The remaining events are ignored.
 */
package com.ralsavia.reader.model.splash;

public class SplashStartState implements SplashState {

    @Override
    public void onBannerTimeout(SplashStateContext context) {
        // Fired by the banner timer when no banner appeared in time.
        context.setCurrentState(new IntroState());
    }

    @Override
    public void onBannerShown(SplashStateContext context) {
        context.setCurrentState(new BannerState());
    }

    @Override
    public void onBannerClosed(SplashStateContext context) {
        // A close that arrives before any shown event still leads to the intro.
        context.setCurrentState(new IntroState());
    }

    @Override
    public void onBannerCloseTimeout(SplashStateContext context) {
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
