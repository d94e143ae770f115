/*
 * Splash state ready to close. Advertising closed moves to ClosingState, while splash finished
 * moves directly to FinishedState.
 */
package com.ralsavia.reader.model.splash;

public class ReadyState implements SplashState {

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
    }

    @Override
    public void onAdvertisingStarted(SplashStateContext context) {
    }

    @Override
    public void onIntroTimeout(SplashStateContext context) {
    }

    @Override
    public void onAdvertisingClosed(SplashStateContext context) {
        // Leaves one more step: ClosingState waits for the splash to finish.
        context.setCurrentState(new ClosingState());
    }

    @Override
    public void onSplashFinished(SplashStateContext context) {
        // Finishing here skips ClosingState entirely.
        context.setCurrentState(new FinishedState());
    }
}
