/*
 * Static helpers that write one dependency each into a package-visible field of
 * SSOProfileFragment. The BillingPresenter goes into presenter2, not into the inherited presenter
 * field.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.paperlitsp.presentation.presenters.BillingPresenter;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

public final class SSOProfileFragmentInjector {
    public static void injectImageLoader(SSOProfileFragment target, ImageLoader imageLoader) {
        target.imageLoader = imageLoader;
    }

    public static void injectConfiguration(SSOProfileFragment target, AppConfiguration appConfiguration) {
        target.configuration = appConfiguration;
    }

    public static void injectDrawableLoader(SSOProfileFragment target, BitmapDrawableLoader bitmapDrawableLoader) {
        target.drawableLoader = bitmapDrawableLoader;
    }

    public static void injectPresenter(SSOProfileFragment target, BillingPresenter presenter) {
        target.presenter2 = presenter;
    }
}
