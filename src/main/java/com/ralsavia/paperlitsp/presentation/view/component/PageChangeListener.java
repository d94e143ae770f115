/*
 * Forwards pager events to the home presenter. The tab type of each selected page is passed on,
 * and the presenter refreshes once scrolling settles.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.support.v4.view.ViewPager;

import com.ralsavia.paperlitsp.presentation.presenters.NativeHomePresenter;
import com.ralsavia.paperlitsp.presentation.view.adapter.HomeTabsAdapter;
import com.ralsavia.paperlitsp.presentation.view.fragment.BaseNewsstandFragment;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final HomeTabsAdapter adapter;
    final NativeHomePresenter presenter;

    PageChangeListener(HomeTabsAdapter adapter, NativeHomePresenter presenter) {
        this.adapter = adapter;
        this.presenter = presenter;
    }

    @Override
    public void onPageScrolled(int page, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        // Neither the adapter, the presenter nor the tab type is checked for null here.
        BaseNewsstandFragment.FeedType type = adapter.getTabType(page);
        presenter.selectPageType(type);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager.SCROLL_STATE_IDLE, so refresh runs once a drag or settle ends, not
        // on every scroll step.
        if (state == 0) {
            presenter.refresh();
        }
    }
}
