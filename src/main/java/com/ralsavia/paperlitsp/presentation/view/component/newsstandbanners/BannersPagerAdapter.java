/*
 * Creates one BannerWebView per pager page and removes it on destroy, reporting the URL list size
 * as the real count to BannerBaseAdapter.
 */
package com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitsp.presentation.view.component.BannerBaseAdapter;

import java.util.ArrayList;

class BannersPagerAdapter extends BannerBaseAdapter {

    private Context context;
    private ArrayList<String> bannerUrls;

    BannersPagerAdapter(Context context, ArrayList<String> bannerUrls) {
        this.context = context;
        this.bannerUrls = bannerUrls;
    }

    @Override
    protected int getRealCount() {
        // Counts URLs, so this adapter must be given a non-null list.
        return bannerUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, as returned by createItem.
        return (view == object);
    }

    @Override
    public Object createItem(ViewGroup container, int position) {
        // position indexes bannerUrls directly and also becomes the banner's cache key index.
        BannerWebView bannerWebView = new BannerWebView(context, bannerUrls.get(position), position);

        container.addView(bannerWebView);

        return bannerWebView;
    }

    @Override
    protected void removeItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
