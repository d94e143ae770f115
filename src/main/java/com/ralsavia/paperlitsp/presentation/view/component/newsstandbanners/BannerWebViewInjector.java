/*
 * Writes the tracker straight into the target's field with no check, so a null tracker is stored
 * as given and replaces any earlier one.
 */
package com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners;

import com.ralsavia.reader.tracking.EventTracker;

/**
 * Sets the package-private tracker of BannerWebView from the component.
 */
public final class BannerWebViewInjector {

    public static void setLinkTracker(BannerWebView target, EventTracker linkTracker) {
        target.linkTracker = linkTracker;
    }
}
