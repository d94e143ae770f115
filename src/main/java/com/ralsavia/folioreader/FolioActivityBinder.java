package com.ralsavia.folioreader;

import com.ralsavia.reader.model.PageController;

public final class FolioActivityBinder {
    /**
     * Sets the issue model to a folio reader activity.
     * 
     * @param activity The folio reader activity to set the issue model.
     * @param issueModel The issue model.
     */
    public static void setIssueModel(PPFolioReaderActivity activity, PageController issueModel) {
        activity.issue = issueModel;
    }

    /**
     * Sets the controller to a folio reader activity.
     * 
     * @param activity The folio reader activity to set the controller.
     * @param controller The controller.
     */
    public static void setController(PPFolioReaderActivity activity, FolioOpener controller) {
        activity.shareHelper = controller;
    }
}
