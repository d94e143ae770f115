/*
 * Splash state that waits for advertising after the intro page. Only onAdvertisingStarted acts,
 * moving to ReadyState; every other event is ignored.
 */
package com.ralsavia.reader.model.splash;

public class AdvertisingState implements SplashState {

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
        // After this, only advertising closed or splash finished can move the context on.
        context.setCurrentState(new ReadyState());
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
