/*
 * A home-tab pager that ignores touch input and reports the tab type of each page chosen in code
 * to a presenter. setup installs a page change listener and the presenter. Before setup, or after
 * detach, setCurrentItem reports nothing.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralsavia.paperlitsp.presentation.presenters.NativeHomePresenter;
import com.ralsavia.paperlitsp.presentation.view.adapter.HomeTabsAdapter;
import com.ralsavia.paperlitsp.presentation.view.fragment.BaseNewsstandFragment;

public final class HomeViewPager extends ViewPager {

    /**
     * Set by setup and cleared on detach, so every use below checks it for null.
     */
    private NativeHomePresenter homeSelectionPresenter;
    private Context viewContext;

    public void setup(HomeTabsAdapter nativeHomeAdapter, NativeHomePresenter homeSelectionPresenter) {
        this.homeSelectionPresenter = homeSelectionPresenter;
        addOnPageChangeListener((ViewPager.OnPageChangeListener) new PageChangeListener(nativeHomeAdapter, homeSelectionPresenter));
    }

    @Override
    public void setCurrentItem(int page, boolean smoothScroll) {
        super.setCurrentItem(page, smoothScroll);
        // Reports after the superclass has moved. The listener added by setup may also report the
        // same page through its onPageSelected.
        notifySelectedPage(page);
    }

    @Override
    public void setCurrentItem(int page) {
        super.setCurrentItem(page);
        notifySelectedPage(page);
    }

    private void notifySelectedPage(int page) {
        BaseNewsstandFragment.FeedType selectedTab = null;
        HomeTabsAdapter adapter = (HomeTabsAdapter) this.getAdapter();
        if (adapter != null) {
            selectedTab = adapter.getTabType(page);
        }
        if (selectedTab != null && homeSelectionPresenter != null) {
            this.homeSelectionPresenter.selectPageType(selectedTab);
        }
        // refresh runs even when no tab type was found, as long as a presenter is set.
        if (this.homeSelectionPresenter != null) {
            homeSelectionPresenter.refresh();
        }
    }

    public HomeViewPager(Context context) {
        this(context, null);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Both touch methods return false, so the pager never swipes by itself. Pages change only
        // through setCurrentItem.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        homeSelectionPresenter = null;
    }
}
