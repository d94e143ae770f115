/*
 * Assigns BannerWebView's package-private linkTracker from outside the class, the field that its
 * focus and link handlers call.
 */
package com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners;

import com.ralsavia.reader.tracking.EventTracker;

public final class BannerWebViewBinder
{

    public static void setLinkTracker(BannerWebView target, EventTracker linkTracker)
    {
        target.linkTracker = linkTracker;
    }
}
