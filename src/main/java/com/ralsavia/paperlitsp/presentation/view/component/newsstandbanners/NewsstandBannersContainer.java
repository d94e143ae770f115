/*
 * Shows advertising banners only in advertising test mode, using the configuration's whitelist:
 * more than one URL gets a swiping BannersPager, and exactly one URL gets a single BannerWebView.
 * Outside test mode the container is hidden.
 */
package com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;

import java.util.ArrayList;

public class NewsstandBannersContainer extends FrameLayout
{

    public NewsstandBannersContainer(Context context)
    {
        super(context);
    }

    public NewsstandBannersContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NewsstandBannersContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void showBanners(AppConfiguration configuration)
    {
        // Outside test mode no child views are created.
        if (configuration.isAdvertisingTestMode())
        {
            ArrayList<String> whitelist = configuration.getAdvertisingWhitelist();

            // Size exactly 1 falls to else; an empty whitelist makes get(0) throw
            // IndexOutOfBoundsException.
            if (whitelist.size() > 1)
            {
                BannersPager banners = new BannersPager(getContext());
                banners.setBanners(whitelist);

                // Existing children are not removed, so each call adds another view.
                addView(banners);
            }
            else
            {
                String bannerUrl = whitelist.get(0);

                addView(new BannerWebView(getContext(), bannerUrl));
            }

            setVisibility(View.VISIBLE);
        }
        else
        {
            setVisibility(View.GONE);
        }
    }
}
