/*
 * Terminal splash state: all handlers are empty, so once the context reaches it no event changes
 * the state again.
 */
package com.ralsavia.reader.model.splash;

public class FinishedState implements SplashState {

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
    }

    @Override
    public void onSplashFinished(SplashStateContext context) {
    }
}
