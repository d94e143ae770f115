package com.ralsavia.reader.model.splash;

/**
 * Told by {@link SplashStateContext} about each step of the splash sequence.
 */
public interface SplashStateListener {

    /** The banner was on screen for its whole time. */
    void startBannerTimeout();

    /** The intro timer started, so the intro is due. */
    void showIntro();

    /** Advertising took over and every splash timer was stopped. */
    void showTourHelp();

    /** The banner is shown and its close timer runs. */
    void showBanner();

    /** The intro was on screen for its whole time. */
    void startIntroTimeout();

    /** The banner's close timer ran out. */
    void restartBannerTimeout();
}
