/*
 * A price button for one issue-details layout that replaces the parent's status text with its own
 * rule for each access state. Only a for-sale issue shows a buy label and asks for a price.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.logging.Logger;

public class IssueDetailsProductPriceTextViewTemplate3 extends ProductPriceTextView {

    public IssueDetailsProductPriceTextViewTemplate3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IssueDetailsProductPriceTextViewTemplate3(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateStatusText(IssuePriceListener ipl, int resId) {
        IssueModel issue = getIssueModel();
        // Does nothing when no issue is bound.
        if (issue != null) {
            IssueAccessState state = issue.getAccessState();
            // A null access state throws here, since switching on a null enum fails.
            switch (state) {
                case FORSSOLOGIN:
                    setText("");
                    setVisibility(INVISIBLE);
                    break;
                case FORSALE:
                    // The parent's onPriceLoaded compares the text with the buy label ignoring
                    // case, so this upper-cased label is later replaced by the price.
                    setText(getContext().getString(R.string.sp_buy).toUpperCase());
                    if (hasProductId(issue.getSubtitle())) {
                        requestPrice(this);
                    }
                    setVisibility(VISIBLE);
                    break;
                case CONSUMABLE:
                    setText("");
                    setVisibility(INVISIBLE);
                    break;
                // Archived and downloadable issues keep their current visibility. Their text
                // changes only when the issue is locked.
                case ARCHIVED:
                case DOWNLOADABLE:
                    if (issue.isLocked()) {
                        setText("FREE");
                    }
                    break;
                default:
                    setText("");
                    setVisibility(INVISIBLE);
                    break;
            }
            Logger.debug("Updating text for issueStatus: " + state + ". Issue is free: " +
                    issue.isLocked() + ". Text: " + getText());
        }
    }
}
