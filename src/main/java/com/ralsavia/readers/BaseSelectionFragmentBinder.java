/*
 * Assigns the package-private issueModel and pageModel fields of a BaseSelectionFragment from
 * outside the class.
 */
package com.ralsavia.readers;

import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.tracking.EventTracker;

public final class BaseSelectionFragmentBinder {
    public static void setIssueModel(BaseSelectionFragment fragment, PageController issueModel) {
        fragment.issueModel = issueModel;
    }

    public static void setPageModel(BaseSelectionFragment fragment, EventTracker pageModel) {
        fragment.pageModel = pageModel;
    }
}
