/*
 * Supplies one ArticleFragment per article URL and caches each fragment by position, so
 * getArticleAt can return its loaded article. instantiateItem first looks for a fragment already
 * in the FragmentManager under a position-based tag and re-attaches it. Otherwise it takes the
 * cached or newly created fragment from getItem and adds it to the pager container under that tag.
 */
package com.ralsavia.reader.pdf.annotations.article;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.ralsavia.reader.model.IssueCatalog;

import java.util.HashMap;

public class ArticlePagerAdapter extends FragmentPagerAdapter {
    private final String[] articleUrls;
    /**
     * Filled lazily by getItem; a position is absent until its page is first instantiated, and
     * getArticleAt returns null for it until then.
     */
    private final HashMap<Integer, ArticleFragment> fragmentCache = new HashMap<>();
    private FragmentManager fragmentManager;

    public ArticlePagerAdapter(FragmentManager fragmentMgr, String[] articleUrls) {
        super(fragmentMgr);
        this.fragmentManager = fragmentMgr;
        this.articleUrls = articleUrls;
    }

    /**
     * Creates each position's fragment once and returns the same instance afterwards.
     */
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        android.support.v4.app.Fragment retVal;
        if (fragmentCache.containsKey(position)) {
            retVal = fragmentCache.get(position);
        } else {
            String articleUrl = articleUrls[position];
            retVal = ArticleFragment.newInstance(articleUrl);
            fragmentCache.put(position, (ArticleFragment) retVal);
        }
        return retVal;
    }

    public IssueCatalog getArticleAt(int position) {
        ArticleFragment af = fragmentCache.get(position);
        return (af == null) ? null : af.getArticle();
    }

    @Override
    public int getCount() {
        return articleUrls.length;
    }

    /**
     * POSITION_NONE tells the ViewPager that every item is gone when the data set changes, so
     * pages are instantiated again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // reuse a fragment already registered under this page's tag
        FragmentTransaction recTrans = this.fragmentManager.beginTransaction();
        // FragmentPagerAdapter's default item id is the position, so page 2 gets tag
        // "android:switcher:2".
        long itemId = this.getItemId(position);
        String tag = makeFragmentTag(itemId);
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // Re-attaching is committed immediately, whereas adding a new fragment is committed
            // asynchronously. Both allow state loss, so they do not throw after state has been
            // saved.
            recTrans.attach(fragment).commitNowAllowingStateLoss();
        } else {
            fragment = this.getItem(position);
            recTrans.add(container.getId(), fragment, makeFragmentTag(itemId)).commitAllowingStateLoss();
        }

        return fragment;
    }

    private static String makeFragmentTag(long viewId) {
        return "android:switcher:" + viewId;
    }
}
