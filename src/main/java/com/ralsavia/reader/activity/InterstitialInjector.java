/*
 * Assigns a bitmap drawable loader to an interstitial ad activity's iconLoader field from outside
 * that class.
 */
package com.ralsavia.reader.activity;

import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

public final class InterstitialInjector {

    public static void injectIconLoader(PPInterstitialAdActivity paramObject, BitmapDrawableLoader paramBitmapDrawableLoader) {
        paramObject.iconLoader = paramBitmapDrawableLoader;
    }
}
