/*
 * A button whose label comes from an issue's access state, with each state carrying its own string
 * resource.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.view.PPButton;

public class ProductActionButton extends PPButton {

    public ProductActionButton(Context context) {
        super(context);
    }

    public ProductActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextLabel(IssueAccessState issueStatus) {
        // setText with an int treats it as a string resource id; a null state throws here.
        setText(issueStatus.getLabelRes());
    }
}
