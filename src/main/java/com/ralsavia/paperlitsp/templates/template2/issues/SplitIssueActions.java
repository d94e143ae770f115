/*
 * Inherits every click route of ClassicIssueActions and only silences onInfoClick, so the item,
 * check and download callbacks still open the issue or its table of contents.
 */
package com.ralsavia.paperlitsp.templates.template2.issues;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.paperlitsp.templates.template1.issues.ClassicIssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Split issue actions (template 2): as the classic ones, but the row's details side does nothing.
 */
public class SplitIssueActions extends ClassicIssueActions {

    public SplitIssueActions(FragmentActivity activity, IssueModel model, ReaderCallbacks callbacks,
                             IssueActions presenter) {
        super(activity, model, callbacks, presenter);
    }

    /**
     * An empty override, because calling super would open the issue.
     */
    @Override
    public void onInfoClick(View target) {
    }
}
