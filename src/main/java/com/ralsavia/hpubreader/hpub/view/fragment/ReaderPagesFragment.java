/*
 * Pages through an HPUB issue's content entries in a ViewPager and reports each page change to the
 * reader. newInstance packs ids, start page, issue directory and the parsed book into the
 * arguments. onCreateView restores them, from saved state or from the arguments, before it sets
 * the screen orientation the book asks for and builds the pager. Every selected page is reported
 * to pageListener with its thumbnail path, recorded, and refreshed in the adapter. A page change
 * may also show an interstitial ad, after which ads stay off until a configured delay has passed.
 * A banner ad is loaded from configuration when the view is created.
 */
package com.ralsavia.hpubreader.hpub.view.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralsavia.hpubreader.R;
import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.hpubreader.hpub.view.activity.HpubReaderActivity;
import com.ralsavia.hpubreader.hpub.view.thumbnails.ReaderPagerAdapter;
import com.ralsavia.hpubreader.parser.HpubUtils;
import com.ralsavia.hpubreader.reader.fragments.PageNavigationFragment;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.advertising.AdBannerLoader;
import com.ralsavia.reader.advertising.BannerParams;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.logging.DebugChecks;

import java.util.List;

public class ReaderPagesFragment extends PageNavigationFragment {

    public static final String TAG = ReaderPagesFragment.class.getSimpleName();

    private BookJson bookJson;

    private ViewPager pager;
    private Button nextButton, backButton;

    private ReaderPagerAdapter pagesAdapter;

    /**
     * Only isPagesReady reads this flag, and updateNavButtons changes the buttons only while it is
     * true.
     */
    private boolean pagesReady = false;
    /**
     * Runs the delayed task that turns interstitials back on, on the looper of the thread that
     * created the fragment.
     */
    private Handler handler = new Handler();
    /**
     * True while a page change may trigger an interstitial. showInterstitialAd sets it to false,
     * and only its delayed task sets it back to true.
     */
    private boolean adsEnabled = true;

    /**
     * These argument keys are the same ones that restoreState reads and onSaveInstanceState
     * writes.
     */
    public static ReaderPagesFragment newInstance(String publicationId, String issueId, PPIssue issue, int pageNumber, String issueDir, BookJson bookJson) {
        ReaderPagesFragment fragmentInstance = new ReaderPagesFragment();
        Bundle args = new Bundle();
        args.putString("READER_INTENT_PUBLICATION_ID", publicationId);
        args.putString("READER_INTENT_ISSUE_ID", issueId);

        args.putInt("READER_INTENT_PAGE_NUMBER", pageNumber);
        args.putString("READER_INTENT_ISSUE_DIR", issueDir);

        args.putParcelable("READER_INTENT_BOOK_JSON", bookJson);

        fragmentInstance.setArguments(args);
        return fragmentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reader_hpub, container, false);

        // This must run before setOrientation and setupPager, because both read bookJson, issueDir
        // and pageNumber.
        restoreState(savedInstanceState);

        pager = (ViewPager) view.findViewById(R.id.hpubPager);
        nextButton = (Button) view.findViewById(R.id.buttonNext);
        backButton = (Button) view.findViewById(R.id.buttonBack);

        // setOrientation calls toUpperCase on the book's orientation, so that value must not be
        // null.
        ReaderPagesFragment.this.setOrientation(bookJson.getOrientation());
        ReaderPagesFragment.this.setupPager(bookJson);

        updateNavButtons();
        loadBanner(view);

        return view;
    }

    private void loadBanner(View view) {
        String bannerUrl = getBannerUrl();
        // A banner is shown only when a banner URL is configured and BannerParams finds a size in
        // it. The URL's scheme chooses which loader shows the banner.
        if (bannerUrl != null) {
            BannerParams bannerParams = new BannerParams(bannerUrl);
            if (!bannerParams.isSizeMissing()) {
                String scheme = Uri.parse(bannerUrl).getScheme();
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.adv_banner_layout);
                new AdBannerLoader().forScheme(scheme).showBannerWithConfig(getActivity(), layout, bannerUrl,
                        5, bannerParams);
            }
        }
    }

    private void showInterstitialAd() {
        // Ads are switched off before any check. If the user is not logged in, the activity is
        // gone, or no interstitial is shown, nothing turns them back on for this fragment.
        adsEnabled = false;

        final FragmentActivity activity = getActivity();
        if (PPApplication.getInstance().isLoggedIn() && activity != null) {
            if (PPInterstitialAdActivity.maybeShowInterstitial(activity, true)) {
                // The refresh value is in seconds. For example, 30 gives a 30000 ms delay. A
                // missing or non-numeric value leaves ads off for this fragment.
                int refreshTime;
                try {
                    refreshTime = Integer.parseInt(PPConfiguration.getInstance()
                            .getConfiguration("advertising-interstitial-refresh"));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid interstitial refresh setting", e);
                    return;
                }

                // For example, a setting of 45 re-enables interstitials after 45000 ms.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        adsEnabled = true;
                    }
                }, 1000 * refreshTime);
            }
        }
    }

    @Nullable
    private String getBannerUrl() {
        PPConfiguration configuration = PPConfiguration.getInstance();

        // The debug check reports a missing configuration, but a null configuration still yields
        // no banner rather than a crash.
        DebugChecks.assertNotNull(configuration);

        return configuration == null ? null : configuration.getConfiguration("advertising-banner-url");
    }

    /**
     * If the activity is being destroyed and recreated, get the values saved previously or passed
     */
    private void restoreState(Bundle savedInstanceState) {
        // Saved state is preferred over the arguments. If both are absent, the fields keep the
        // values they already had.
        if (savedInstanceState != null) {
            publicationId = savedInstanceState.getString("READER_INTENT_PUBLICATION_ID");
            issueId = savedInstanceState.getString("READER_INTENT_ISSUE_ID");

            pageNumber = savedInstanceState.getInt("READER_INTENT_PAGE_NUMBER");
            issueDir = savedInstanceState.getString("READER_INTENT_ISSUE_DIR");

            bookJson = savedInstanceState.getParcelable("READER_INTENT_BOOK_JSON");
        } else {
            if (getArguments() != null) {
                publicationId = getArguments().getString("READER_INTENT_PUBLICATION_ID");
                issueId = getArguments().getString("READER_INTENT_ISSUE_ID");

                pageNumber = getArguments().getInt("READER_INTENT_PAGE_NUMBER");
                issueDir = getArguments().getString("READER_INTENT_ISSUE_DIR");

                bookJson = getArguments().getParcelable("READER_INTENT_BOOK_JSON");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("READER_INTENT_PUBLICATION_ID", publicationId);
        outState.putString("READER_INTENT_ISSUE_ID", issueId);

        outState.putInt("READER_INTENT_PAGE_NUMBER", (int) pageNumber);
        outState.putString("READER_INTENT_ISSUE_DIR", issueDir);

        outState.putParcelable("READER_INTENT_BOOK_JSON", bookJson);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupPager(BookJson bookJson) {

        String basePath = issueDir;
        Log.d(TAG, "THE PATH FOR LOADING THE PAGES WILL BE: " + basePath);

        // The host activity is cast to HpubReaderActivity, so hosting this fragment in any other
        // activity throws ClassCastException. Child pages are managed by this fragment's child
        // fragment manager.
        pagesAdapter = new ReaderPagerAdapter(publicationId, issueId, getChildFragmentManager(), bookJson, basePath, (HpubReaderActivity) getActivity());
        pager.setAdapter(pagesAdapter);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing to do here
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing to do here
            }

            @Override
            public void onPageSelected(int position) {
                int currentPagerPosition = position;
                // A position above the content count is pulled down to the count. For example,
                // with 5 entries position 7 becomes 5, which onPageSelected then wraps to index 0.
                int allCards = ReaderPagesFragment.this.bookJson.getContents().size();
                if (allCards < position) {
                    currentPagerPosition = allCards;
                }
                ReaderPagesFragment.this.onPageSelected(currentPagerPosition);

                // Interstitials are attempted only while adsEnabled is true, so there is at most
                // one per refresh period.
                if (adsEnabled) {
                    showInterstitialAd();
                }
            }
        };

        pager.addOnPageChangeListener(pageListener);
        // -1 means no start page was given.
        if (pageNumber != -1) {
            Log.d(TAG, "Page number already initialized.");
            goToPage(pageNumber);
            // The listener is called directly, so the start page is reported, and may trigger an
            // ad, even if moving the pager fires no page change event.
            pageListener.onPageSelected(pageNumber);
        } else {
            // With no start page, pageNumber is set to 1 while content index 0 is the one reported
            // and recorded.
            pageNumber = 1;
            onPageSelected(0);
        }
    }

    @Override
    public void showPage(int position) {
        pager.setCurrentItem(position);
    }

    ReaderPagerAdapter getPagesAdapter() {
        return pagesAdapter;
    }

    public BookJson getBookJson() {
        return bookJson;
    }

    public boolean isPagesReady() {
        return pagesReady;
    }

    private void updateNavButtons() {
        // On the last item the next button reads "finish" and the back button is shown if there is
        // more than one item. On the first item back is hidden; any other item shows back with
        // "next". With one item, index 0 takes the last-item branch.
        if (isPagesReady()) {
            BookJson bookJson = getBookJson();
            int allItems = bookJson.getContents().size();
            int currentItem = pager.getCurrentItem();
            if (currentItem == allItems - 1) {
                Log.d(TAG, "Last page detected.");
                nextButton.setText(getString(R.string.lbl_finish));
                if (allItems > 1) {
                    backButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (currentItem == 0) {
                    Log.d(TAG, "First page detected.");
                    backButton.setVisibility(View.GONE);
                    nextButton.setText(getString(R.string.lbl_next));
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    nextButton.setText(getString(R.string.lbl_next));
                }
            }
        }
    }

    private void goBack() {
        int currentItem = pager.getCurrentItem();
        int nextItem = currentItem - 1;
        int allItems = getBookJson().getContents().size();

        Log.d(TAG, "All items: " + allItems + ", current item: " + currentItem + ", next item: " + nextItem);

        if (nextItem >= 0) {
            // go to previous page
            pager.setCurrentItem(nextItem);
            updateNavButtons();
        }
    }

    private void setOrientation(String orientation) {
        // The match ignores case. Any value other than portrait or landscape lets the sensor
        // choose, and each choice still follows the sensor within its axis.
        switch (orientation.toUpperCase()) {
            case "PORTRAIT":
                ReaderPagesFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case "LANDSCAPE":
                ReaderPagesFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                ReaderPagesFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }


    /**
     * Reports the page at position, after wrapping to the first entry when position is past the
     * end. For example, with 4 entries position 6 reports index 0. The contents list must not be
     * empty, or get(0) throws.
     */
    protected void onPageSelected(int position) {
        List<String> contents = bookJson.getContents();
        int index = position;
        if(position > contents.size() - 1) {
            index = 0;
        }

        String page = contents.get(index);
        Log.d(TAG, "onPageSelected: position=" + index + ", page=" + page);
        // The listener receives the index together with the thumbnail path built from issueDir and
        // the page entry. The page is then recorded, and finally the adapter refreshes it.
        this.pageListener.onPageChanged(index, HpubUtils.buildThumbnailPath(issueDir, page));
        this.recordPage(index);
        notifyPageChanged(index);
    }

    private void notifyPageChanged(int position) {

        // pagesAdapter is null until setupPager runs, so early calls skip the refresh.
        if (pagesAdapter != null) {
            pagesAdapter.refreshPage(position);
        }
    }
}
