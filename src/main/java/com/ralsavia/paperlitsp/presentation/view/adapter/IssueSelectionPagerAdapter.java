/*
 * Builds the tab pages for one publication and hosts them as fragments in a pager. Injector.inject
 * runs before addFragments, and addFragments asks presenter which pages exist. The selection page
 * comes first, reused from the FragmentManager when one is there. An
 * ArchiveIssueSelectionFragmentTablet follows when isFeatured is true, then an
 * ArchiveIssueSelectionFragment when isHeaderVisible is true. getItem and setSelectedIssue push
 * the stored selectedIssue to pages, and instantiateItem adds, replaces or reattaches each
 * fragment under a tag made from its item id.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.PublicationListPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet;
import com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.TabbedFragment;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class IssueSelectionPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Package-private so PagerAdapterInjector can assign it; clearPages sets it to null.
     */
    ListLayoutProvider presenter;
    Context context;
    private int publicationIndex;
    private List<TabbedFragment> pages = new ArrayList<>();
    private int selectedIndex;
    private IssueModel selectedIssue;
    private final PublicationListPresenter fragmentCallbacks;

    public IssueSelectionPagerAdapter(Context context, FragmentManager fragmentManager, int pubIndex, List<String> languages, String race, PublicationListPresenter publicationListPresenter) {
        super(fragmentManager);
        Injector.inject(this);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.publicationIndex = pubIndex;
        this.fragmentCallbacks = publicationListPresenter;
        addFragments(context, pubIndex, languages, race);
    }

    private void addFragments(Context context, int pubIndex, List<String> languages, String race) {
        addSelectionFragment(context, pubIndex, languages, race);
        addCustomFragment(context, pubIndex, languages);
        addFeatureFragment(context, pubIndex, languages);
    }

    private void addSelectionFragment(Context context, int pubIndex, List<String> languages, String race) {
        // With an empty language list no selection page is added and pages is not cleared, so only
        // the optional pages can appear.
        if (languages.size() > 0) {
            pages.clear();
            Logger.debug("Adding new MainPublicationsIssueSelectionFragment");
            addSelectionFragmentIfNeeded(context, pubIndex, languages, race);
        }
    }

    private boolean hasSinglePage(List<String> languages) {
        // Only reached with at least one language, so this is true exactly when there is one.
        return languages.size() <= 1;
    }

    private void addSelectionFragmentIfNeeded(Context context, int publicationIndex, List<String> languages, String publicationId) {
        // The given publication id is used only when it is non-null and the publication at this
        // index is purchased; otherwise the first language is used.
        String publicationRef = (publicationId != null && presenter.isPurchased(publicationIndex)) ? publicationId : languages.get(0);
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                // The first selection fragment already in the FragmentManager is reused and no new
                // one is made.
                if (fragment instanceof MainPublicationIssueSelectionFragment) {
                    pages.add((TabbedFragment) fragment);
                    return;
                }
            }
        }

        MainPublicationIssueSelectionFragment selection = MainPublicationIssueSelectionFragment.newInstance(context, publicationRef, publicationIndex, hasSinglePage(languages));
        pages.add(selection);
    }

    private void addCustomFragment(Context context, int pubIndex, List<String> languages) {
        if (presenter.isFeatured(pubIndex)) {
            ArchiveIssueSelectionFragmentTablet custom = ArchiveIssueSelectionFragmentTablet.newInstance(context, languages, pubIndex);
            pages.add(custom);
        }
    }

    private void addFeatureFragment(Context context, int pubIndex, List<String> languages) {
        if (presenter.isHeaderVisible(pubIndex)) {
            ArchiveIssueSelectionFragment feature = ArchiveIssueSelectionFragment.newInstance(context, languages, pubIndex);
            pages.add(feature);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The selected issue is applied each time a page is fetched, so pages handed out after
        // setSelectedIssue still receive it.
        TabbedFragment page = pages.get(position);
        if (selectedIssue != null) {
            page.setIssue(selectedIssue);
        }
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    public String getPageTitleText(int position) {
        return pages.get(position).getTitleFor(presenter, publicationIndex);
    }

    @Override
    public long getItemId(int position) {
        // The same id becomes the fragment tag in instantiateItem, so two pages with equal ids
        // would be looked up as one fragment.
        return pages.get(position).getItemId();
    }

    public long getPageId(int position) {
        return pages.get(position).getItemId();
    }

    public void selectPage(TabbedFragment pagerSelectedFragment) {
        // Matching is by identity: the chosen page is refreshed and its index stored, and every
        // other non-null page reloads its data.
        for (int i = 0; i < pages.size(); i++) {
            final TabbedFragment fragment = pages.get(i);
            if (fragment != null) {
                if (fragment == pagerSelectedFragment) {
                    selectedIndex = i;
                    fragment.refreshContent();
                }  else {
                    fragment.reloadData();
                }
            }
        }
    }

    public void setSelectedIssue(IssueModel selectedIssue) {
        // update the issue for each page
        this.selectedIssue = selectedIssue;
        // A null issue is stored but not pushed to pages, and getItem then stops applying any
        // issue.
        if (selectedIssue != null) {
            for (int i = 0; i < pages.size(); i++) {
                final TabbedFragment fragment = pages.get(i);
                if (fragment != null) {
                    fragment.setIssue(selectedIssue);
                }
            }
        }
    }

    public void clearPages() {
        // Drops the presenter along with the pages, so methods that call presenter need a fresh
        // one afterwards.
        presenter = null;
        pages.clear();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getItem also applies the stored selectedIssue to the page.
        Fragment fragment = getItem(position);
        try {
            ((TabbedFragment) fragment).setPresenter(this.fragmentCallbacks);
            String tag = String.valueOf(getItemId(position));
            if (findFragment(tag) == null) {
                // fragment doesn't exist
                fragmentManager.beginTransaction()
                        .add(container.getId(), fragment, tag)
                        .commit();
            } else {
                // fragment exist
                if (context != null && !context.getResources().getBoolean(R.bool.is_phone)) {
                    // Off phones, an added fragment has its state saved and is replaced in the
                    // same container under the same tag; one not yet added is simply added.
                    if (fragment.isAdded()) {
                        fragment.setInitialSavedState(fragmentManager.saveFragmentInstanceState(fragment));
                        fragmentManager.beginTransaction()
                                .replace(container.getId(), fragment, tag)
                                .commit();
                    } else {
                        fragmentManager.beginTransaction()
                                .add(container.getId(), fragment, tag)
                                .commit();
                    }
                } else if (fragment.isDetached()) {
                    // On phones, or when context is null, only a detached fragment is reattached;
                    // an attached one is left as is.
                    fragmentManager.beginTransaction()
                            .attach(fragment)
                            .commit();
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the transactions is printed and swallowed, and the
            // fragment is still returned.
            e.printStackTrace();
        }
        return fragment;
    }

    private Fragment findFragment(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }
}
