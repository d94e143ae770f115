/*
 * Shared base for the archive click handlers: each subclass receives the activity, issue, reader
 * callbacks and presenter through this constructor and turns the ItemActions click callbacks into
 * presenter calls on that one issue. isPhone reads the is_phone boolean resource through the
 * stored activity, so that activity must still be usable.
 */
package com.ralsavia.paperlitsp.archiveactions;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;

/**
 * Base for archive item actions that forward the clicks on an issue
 * to the {@link IssueActions}.
 */

public abstract class ArchiveIssueAction implements ItemActions {

    protected FragmentActivity activity;
    protected IssueModel issue;
    protected ReaderCallbacks reader;
    protected IssueActions presenter;

    public ArchiveIssueAction(FragmentActivity activity, IssueModel issue, ReaderCallbacks reader, IssueActions actions) {
        this.activity = activity;
        this.issue = issue;
        this.reader = reader;
        presenter = actions;
    }

    protected boolean isPhone() {
        return activity.getResources().getBoolean(R.bool.is_phone);
    }
}
