/*
 * An image view that shows a preview control for one issue. When clicked, it passes the bound
 * issue and activity to injected reader callbacks. bind and setActivity must run before a click
 * for the callback to receive both values. In edit mode neither injection nor click handling is
 * set up.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.model.issue.IssueAccessState;

public class IssuePreviewTextView extends android.support.v7.widget.AppCompatImageView implements View.OnClickListener {

    /**
     * Filled by Injector in init; clicks are ignored while it is null.
     */
    ReaderCallbacks init;
    private IssueModel issueModel;
    private android.support.v4.app.FragmentActivity activity;

    public IssuePreviewTextView(Context context) {
        super(context);
        init();
    }

    public IssuePreviewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IssuePreviewTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            Injector.inject(this);
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (init != null) {
            init.onModeChanged(issueModel, activity);
        }
    }

    /**
     * Archived issues are shown only when they have a preview (kept as the featured flag). Every other state takes its
     * visibility from the state itself. A null issue or access state throws.
     */
    public void bind(IssueModel issue) {
        // Stored before the state checks so that a later click passes this issue.
        this.issueModel = issue;
        if (issue.getAccessState().equals(IssueAccessState.ARCHIVED)) {
            setVisibility(issue.isFeatured() ? VISIBLE : GONE);
        } else {
            updateVisibility(issue.getAccessState());
        }
    }

    private void updateVisibility(IssueAccessState state) {
        // The access state supplies the visibility constant itself.
        setVisibility(state.getVisibility());
    }

    public void setActivity(android.support.v4.app.FragmentActivity activity) {
        this.activity = activity;
    }
}
