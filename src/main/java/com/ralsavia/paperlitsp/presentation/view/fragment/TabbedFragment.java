/*
 * Subclasses are not retained across configuration changes and get their TabbedPresenter through
 * setPresenter rather than in onCreate. They must supply content refresh, data reload, title, item
 * id, issue and navigation section.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.TabbedPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.activity.SectionSelectionListener.Section;

/**
 * Base fragment for the pages of a tabbed view; each page provides its own title.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class TabbedFragment extends Fragment {
    public static String TAB_TITLE_KEY = "TabbedFragment.tabTitle";
    // Stays null until setPresenter is called; a subclass that reads it earlier gets null.
    protected TabbedPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the fragment is not retained, a recreated instance starts with a null presenter
        // and setPresenter must be called again.
        setRetainInstance(false);
    }

    protected void showToast(String message) {
        // Uses the short toast duration, unlike BaseFragment's long one.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(TabbedPresenter presenter) {
        this.presenter = presenter;
    }

    abstract public void refreshContent();

    abstract public String getTitle();

    abstract public String getTitleFor(ListLayoutProvider presenter, int position);

    abstract public void setIssue(IssueModel issue);

    abstract public void reloadData();
    abstract public long getItemId();
    abstract public Section getNavigationListener();
}
