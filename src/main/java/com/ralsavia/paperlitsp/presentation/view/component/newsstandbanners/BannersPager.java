/*
 * A ViewPager that shows banner web views from BannersPagerAdapter and, while attached,
 * auto-slides through them with an AutoScrollHandler. setBanners must run before touches or
 * attachment reach the handler, because it creates that handler. Attaching to the window starts
 * the auto-scroll, and detaching stops it.
 */
package com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.support.CompatUtils;

import java.util.ArrayList;

public class BannersPager extends ViewPager {

    private boolean autoScrollEnabled = true;
    private ArrayList<String> bannerUrls;

    private PagerAdapter adapter;
    private AutoScrollHandler autoScroll;

    public BannersPager(Context context) {
        super(context);
    }

    public void setBanners(ArrayList<String> bannerUrls) {
        setBackgroundColor(CompatUtils.getColor(getContext(), R.color.white));

        this.bannerUrls = bannerUrls;

        // The adapter is created only on the first call.
        if (adapter == null) {
            adapter = new BannersPagerAdapter(getContext(), bannerUrls);
            setAdapter(adapter);
        }

        if (autoScrollEnabled) {
            // A new handler is created on each call to setBanners.
            autoScroll = new AutoScrollHandler(this);
        }

        selectMiddleBanner();

        setVisibility(VISIBLE);
    }

    private void selectMiddleBanner() {
        // bannerUrls must be non-empty, otherwise this divides by zero. With an adapter count of
        // 300 and 3 URLs, this selects item 50.
        setCurrentItem((adapter.getCount() / bannerUrls.size()) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (autoScrollEnabled) {
            // Requires setBanners to have run first, since autoScroll is null until then.
            autoScroll.handleTouch(ev);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The null check covers attachment before setBanners.
        if (autoScrollEnabled && autoScroll != null) {
            autoScroll.startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (autoScrollEnabled && autoScroll != null) {
            autoScroll.stopAutoScroll();
        }
    }
}
