package com.ralsavia.hpubreader.hpub.view.thumbnails;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.hpubreader.hpub.view.activity.HpubReaderActivity;
import com.ralsavia.hpubreader.hpub.view.fragment.WebPageFragment;
import com.ralsavia.hpubreader.reader.fragments.PageNavigationFragment;

import java.util.HashMap;

/**
 * Pages are cached by key in pageFragments, so each page keeps one fragment instance.
 */
public class ReaderPagerAdapter extends FragmentStatePagerAdapter implements WebPageFragment.PageListener {

    public static final String TAG = ReaderPagerAdapter.class.getSimpleName();

    private String publicationId;
    private String issueId;
    private String issueDir;
    private BookJson bookJson;
    private String pendingAnchor = null;
    private HpubReaderActivity readerActivity;
    private final HashMap<String, WebPageFragment> pageFragments = new HashMap<>();

    public ReaderPagerAdapter(String publicationId, String issueId, FragmentManager fm, BookJson bookJson, String issueDir, HpubReaderActivity readerActivity) {
        super(fm);
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.readerActivity = readerActivity;

        // A null book becomes an empty BookJson, and a null directory becomes "", so later lookups
        // need no null checks.
        if (bookJson == null) {
            this.bookJson = new BookJson();
        }
        else {
            this.bookJson = bookJson;
        }

        if (issueDir == null) {
            this.issueDir = "";
        }
        else {
            this.issueDir = issueDir;
        }
    }

    @Override
    public int getCount() {
        return bookJson.isPreviewEnabled() ?
                bookJson.getPreviewPages().size() :
                bookJson.getContents().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (
                bookJson.isPreviewEnabled() ?
                (
                        bookJson.getPreviewPages().get(position) + 1) :
                        (position + 1));
    }

    @Override
    public Fragment getItem(int position) {

        if (bookJson.isPreviewEnabled()) {

            //If we're at the last page, then show the issue info view
            if (position >= bookJson.getPreviewPages().size() - 1)
                readerActivity.showIssueDetails();

            //The page number to show depends on whether we're in preview or not
            position = bookJson.getPreviewPages().get(position);
        }

        //If the page is out of range, then skip it
        return position >= 0 && position < bookJson.getContents().size() ?
                getOrCreateFragment(position) :
                null;
    }

    private WebPageFragment getOrCreateFragment(int position) {

        // The key is issueDir plus the content name, so it matches paths built elsewhere.
        String key = this.buildPageKey(position);

        WebPageFragment fragment = this.pageFragments.get(key);
        if (fragment == null) {
            // The fragment gets the one-based page number and this adapter as its page listener.
            fragment = WebPageFragment.newInstance(publicationId, issueId, key, position + 1, bookJson, this);
            pageFragments.put(key, fragment);
        }

        return fragment;
    }

    private String buildPageKey(int position) {
        return issueDir + bookJson.getContents().get(position);
    }

    //Page has been loaded
    @Override
    public void onPageLoaded(int pageNumber, String anchor) {

        //select the page (and scroll to target, if any )
        selectPage(pageNumber, anchor);
    }

    //Page has failed to load
    @Override
    public void onPageFailed(int pageNumber, String anchor) {

        //select the page (and scroll to target, if any )
        selectPage(pageNumber, anchor);
    }

    @Override
    public boolean isReadyToShow() {
        PageNavigationFragment pnf = readerActivity.getPagesFragment();
        // Ready only when the pages fragment exists and the host reports it can go back.
        return pnf != null && pnf.canGoBack();
    }

    @Override
    public void onPageShown() {
        PageNavigationFragment pnf = readerActivity.getPagesFragment();
        if (pnf != null) {
            pnf.goBackInHistory();
        }
    }

    @Override
    public void onPageHidden() {
        readerActivity.finish();
    }

    @Override
    public void onPageReady() {

        readerActivity.showPagesOrCover();
    }

    public void refreshPage(int pageNumber) {

        //full page path
        String key = this.buildPageKey(pageNumber);

        // Stops at the first matching key, so at most one page is refreshed.
        for (String pageKey : pageFragments.keySet()) {

            WebPageFragment wpf = pageFragments.get(pageKey);
            if (wpf != null && TextUtils.equals(key, pageKey)) {

                //restart the animations of the page
                wpf.schedulePageAnimations();
                break;
            }
        }
    }
    //Select the specified page
    private void selectPage(int pageNumber, String anchor) {

        //save the target anchor
        pendingAnchor = anchor;

        //select the page in the pager view
        PageNavigationFragment pnf = readerActivity.getPagesFragment();
        if (pnf != null) {
            pnf.goToPage(pageNumber);
        }
    }

    // ViewPager sets this as the primary item upon completion of scroll.
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);

        // The anchor is loaded only once the pager has made this position primary, then cleared so
        // it is not applied again.
        if (pendingAnchor != null) {
            // Uses the fragment the pager has made primary for this position.
            WebPageFragment wpf = object instanceof WebPageFragment ? (WebPageFragment) object : null;
            if (wpf != null) {
                wpf.loadHtml(pendingAnchor);
                pendingAnchor = null;
            }
        }
    }
}
