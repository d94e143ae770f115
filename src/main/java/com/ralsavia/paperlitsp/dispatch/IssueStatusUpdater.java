/*
 * Computes the access state of issue models from purchase data, app configuration and the archive
 * list. Both entry points funnel into applyStatuses. For a non-empty batch it first resets every
 * state to NULL, then applies rules in a fixed order, where later steps overwrite earlier ones:
 * all-downloadable, per-issue downloads keyed by issue number, bundle downloads keyed by title, a
 * default for anything still NULL, and finally ARCHIVED for archive matches. The singleton's three
 * collaborators are set through Injector.dispatch in the constructor.
 */
package com.ralsavia.paperlitsp.dispatch;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.value.UnlockedPublication;
import com.ralsavia.paperlitcore.value.BilledIssue;
import com.ralsavia.paperlitcore.value.PurchaseData;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.model.issue.IssueAccessState;

import java.util.List;
import java.util.Map;

/**
 * Class used for send the issue status update.
 *
 */
public class IssueStatusUpdater implements IssueStatusListener {

    private static IssueStatusUpdater instance;

    /**
     * These three fields are package-private so IssueStatusUpdaterInjector can set them; all are
     * used by applyStatuses.
     */
    AppConfiguration configuration;

    BillingUpdateReceiver downloadStateProvider;

    ArchiveReceiver archiveReceiver;

    public static IssueStatusUpdater getInstance() {
        if (instance == null) {
            synchronized (IssueStatusUpdater.class) {
                if (instance == null) {
                    instance = new IssueStatusUpdater();
                }
            }
        }
        return instance;
    }

    private IssueStatusUpdater() {
        Injector.dispatch(this);
    }

    @Override
    public void updateStatus(IssueModel issue) {
        applyStatuses(issue);
    }

    /**
     * The list is copied into an array so it goes through the same varargs path as a single issue.
     * The models are shared, so their states change in place.
     */
    public void updateStatuses(List<IssueModel> issues, List<IssueModel> homeIssues) {
        IssueModel[] array = new IssueModel[issues.size()];
        issues.toArray(array);
        applyStatuses(array);
    }

    private void applyStatuses(IssueModel... issues) {
        if (!isNullOrEmpty(issues)) {
            // Clearing first keeps states from an earlier run from leaking in, and lets
            // assignDefaultStatus spot untouched models by NULL.
            clearStatuses(issues);
            final PurchaseData purchasedData = downloadStateProvider.getPurchaseData();
            markAllDownloadable(purchasedData, issues);
            markDownloadable(purchasedData, issues);
            markBundleDownloadable(purchasedData, issues);
            assignDefaultStatus(issues);
            // Runs last, so ARCHIVED overrides any download or sale state. For example, a
            // purchased issue that is also in the visible archive ends up ARCHIVED.
            markArchived(archiveReceiver.getIssues(), issues);
        }
    }

    private void clearStatuses(IssueModel... issues) {
        for (IssueModel issue : issues) {
            clearStatus(issue);
        }
    }

    private void clearStatus(IssueModel issue) {
        if (issue != null) {
            issue.setState(IssueAccessState.NULL);
        }
    }

    /**
     * Matches on both issue number and source id; a deleted archive entry leaves the earlier state
     * in place. A null list leaves every state as it is.
     */
    private void markArchived(List<IssueModel> archivedIssues, IssueModel[] issues) {
        if (archivedIssues == null) {
            return;
        }
        for (final IssueModel issue : issues) {
            for (final IssueModel archivedIssue : archivedIssues) {
                DebugChecks.assertNotNullWithMessage(archivedIssue, "IssueArchived not should be an item null");
                if (archivedIssue != null) {
                    if (archivedIssue.getIssueNumber().equals(issue.getIssueNumber()) &&
                        archivedIssue.getSourceId().equals(issue.getSourceId())) {
                        // Hidden archive entries are skipped, so the issue keeps whatever state
                        // the earlier steps gave it.
                        if (!archivedIssue.isHidden()) {
                            issue.setState(IssueAccessState.ARCHIVED);
                            issue.setTag(archivedIssue.getTag());
                        }
                    }
                }
            }
        }
    }

    private void markDownloadable(final PurchaseData purchasedData, IssueModel... issues) {
        if (purchasedData.hasIssueDownloads()) {
            final Map<String, BilledIssue> datas = purchasedData.getIssueDownloads();
            if (!datas.isEmpty()) {
                for (final IssueModel issue : issues) {
                    // Download keys are issue-number strings; a key "42" marks the model whose
                    // issue number is "42".
                    if (datas.containsKey(issue.getIssueNumber())) {
                        issue.setState(IssueAccessState.DOWNLOADABLE);
                    }
                }
            }
        }
    }

    private void markBundleDownloadable(final PurchaseData purchasedData, IssueModel... issues) {
        final Map<String, UnlockedPublication> bundleIssues = purchasedData.getBundleDownloads();
        if (!bundleIssues.isEmpty()) {
            for (final IssueModel homeIssue : issues) {
                // Bundle keys are matched against the title, not the issue number. Matches also
                // get their folder reset to an empty string.
                if (bundleIssues.containsKey(homeIssue.getTitle())) {
                    homeIssue.setState(IssueAccessState.DOWNLOADABLE);
                    homeIssue.setFolder("");
                }
            }
        }
    }

    private void markAllDownloadable(final PurchaseData purchasedData, IssueModel... issues) {
        // When this flag is set, each later step can only write DOWNLOADABLE or ARCHIVED, since
        // the default step only touches NULL.
        if (purchasedData.isAllDownloadable()) {
            for (final IssueModel issue : issues) {
                issue.setState(IssueAccessState.DOWNLOADABLE);
            }
        }
    }

    private void assignDefaultStatus(IssueModel... issues) {
        for (final IssueModel issue : issues) {
            // Locked issues get DOWNLOADABLE. Otherwise, billing unavailable with an alternative
            // enabled gives FORSSOLOGIN, and anything else gives FORSALE. For example, an unlocked
            // issue with billing available is FORSALE whatever the alternative flag says.
            if (issue.getState().equals(IssueAccessState.NULL)) {
                IssueAccessState state = IssueAccessState.FORSALE;
                if (issue.isLocked()) {
                    state = IssueAccessState.DOWNLOADABLE;
                } else if (!configuration.isBillingAvailable() && configuration.isBillingAlternative()) {
                    state = IssueAccessState.FORSSOLOGIN;
                }
                issue.setState(state);
            }
        }
    }

    /**
     * A null array and a zero-length array are treated alike, and applyStatuses then does nothing.
     */
    private boolean isNullOrEmpty(IssueModel[] issues) {
        boolean result = false;
        if (issues == null) {
            result = true;
        } else if (issues.length == 0) {
            result = true;
        }
        return result;
    }
}
