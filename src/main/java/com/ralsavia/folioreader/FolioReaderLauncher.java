/*
 * Loads an issue through an IssueBuilder and shows it as a Folio. loadIssue marks the launcher
 * started, keeps the anchor and passes an IssueLoadCallback to the builder's download. On success
 * the callback builds the Folio with FolioFactory, sets the issue category to the anchor and shows
 * it; on failure it finishes the activity. issueLoader is never assigned in this class and must be
 * set before loadIssue runs.
 */
package com.ralsavia.folioreader;

import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.folio.PPIssueFolio;
import com.ralsavia.reader.download.cache.CacheCallback;

public class FolioReaderLauncher extends FolioOpener {

    /**
     * State leaves idle on the first loadIssue and is never reset to idle, so isIdle stays false
     * once a load has started, even after it finishes.
     */
    private final int stateIdle = 0;
    private final int stateStarted = 1;
    private final int stateFinished = 2;

    private int state = stateIdle;
    private CacheCallback callback = null;

    private String anchor;

    public FolioReaderLauncher() {
        FolioRegistry.attachLauncher(this);
    }

    @Override
    protected void loadIssue(PPFolioReaderActivity activity, Boolean purchased, String category, boolean animated) {
        state = stateStarted;
        anchor = category;
        callback = new IssueLoadCallback(activity, animated);

        // purchased is unboxed here, so a null value throws NullPointerException.
        issueLoader.withIdentifiers(activity.getPublicationId(), activity.getIssueName(), activity.getTags()).withPurchased(purchased.booleanValue());

        issueLoader.download(callback);
    }

    @Override
    protected void onFinished() {
        callback = null;
    }

    @Override
    protected boolean isIdle() {
        return state == stateIdle;
    }

    IssueBuilder issueLoader;

    public class IssueLoadCallback extends CacheCallback {

        private boolean animated;
        private PPFolioReaderActivity activity;

        public IssueLoadCallback(PPFolioReaderActivity activity, boolean animated) {
            this.animated = animated;
            this.activity = activity;
        }

        @Override
        public void onIssueReady(PPIssue issue) {
            try {
                FolioFactory factory = new FolioFactory();
                Folio newFolio = factory.createFolio((PPIssueFolio) issue);
                issue.setCategory(anchor);
                showFolio(activity, newFolio, animated);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            // Reached even when building or showing the folio threw, because that exception is
            // caught and printed.
            state = stateFinished;
        }

        @Override
        public void onFailure(Exception exception) {
            state = stateFinished;
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

    }
}
