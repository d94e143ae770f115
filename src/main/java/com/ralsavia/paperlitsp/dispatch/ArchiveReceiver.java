/*
 * Keeps a process-wide, in-memory list of archived issue models and keeps it in step with
 * broadcasts. On first getInstance call, the single instance gets its archive store injected and
 * starts an asynchronous load. The load callback maps each loaded issue to an IssueModel marked
 * ARCHIVED and swaps in the whole list. After that, onReceive either appends a model built from a
 * new-issue intent's extras or removes the models named in a deleted-list intent. It then sends a
 * local update broadcast. IssueStatusUpdater reads this list through getIssues to mark matching
 * issues archived.
 */
package com.ralsavia.paperlitsp.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.remotearchive.IssueArchive;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Class used to receive archived issues
 */
public class ArchiveReceiver extends BroadcastReceiver {

    /**
     * Created lazily; getInstance tests it both before and inside the class lock, so only one
     * thread constructs it.
     */
    private static ArchiveReceiver instance;

    /**
     * Package-private so ArchiveReceiverInjector can set it. It must be set by Injector.inject,
     * because the constructor dereferences it right afterwards.
     */
    IssueArchive archiveStore;

    /**
     * Empty until the asynchronous load callback replaces it with the loaded list.
     */
    private List<IssueModel> issues = new ArrayList<>();

    private final ArchivedIssueMapper mapper;

    public static ArchiveReceiver getInstance() {
        if (instance == null) {
            synchronized (ArchiveReceiver.class) {
                if (instance == null) {
                    instance = new ArchiveReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * Injection, then mapper creation, then the load: this order guarantees both fields are set
     * whenever the load callback runs.
     */
    private ArchiveReceiver() {
        Injector.inject(this);
        this.mapper = new ArchivedIssueMapper();
        // The callback assigns a new list to the field instead of merging, so models added earlier
        // through onReceive are not carried into it.
        this.archiveStore.loadIssuesByPublishedOn(
                issues -> this.issues = mapper.mapAll(issues),
                null
        );
    }

    private class ArchivedIssueMapper {

        /**
         * Keeps the input order and returns a fresh list; an empty input gives an empty list.
         */
        private List<IssueModel> mapAll(List<Issue> ppIssues) {
            final List<IssueModel> issueModels = new ArrayList<>();
            for (final Issue ppIssue : ppIssues) {
                issueModels.add(map(ppIssue));
            }
            return issueModels;
        }

        private IssueModel map(Issue ppIssue) {
            final IssueModel result = new IssueModel(ppIssue.getPublicationId(), ppIssue.getIssueId());
            // The source id and issue number set here are the keys that removeArchivedIssues and
            // IssueStatusUpdater.markArchived compare on.
            result.setSourceId(ppIssue.getPublicationId());
            // The unique id becomes the issue number in decimal; for example, uniqueId 42 gives
            // "42".
            result.setIssueNumber(String.valueOf(ppIssue.getUniqueId()));
            result.setTitle(ppIssue.getIssueName());
            result.setPreviewUrl(ppIssue.getType());
            result.setIssueIndex(ppIssue.getProductId());
            result.setState(IssueAccessState.ARCHIVED);
            return result;
        }

    }

    /**
     * Returns the live list, not a copy, so callers see later adds and removes. A replacement made
     * by the load callback is only seen on the next call.
     */
    public List<IssueModel> getIssues() {
        return issues;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        List<PPIssue> issues;

        // Any other action changes nothing, but the update broadcast below is still sent.
        if (isNewIssueIntent(intent)) {
            final IssueModel newIssue = buildIssueFromIntent(intent);
            addIssue(newIssue);
        } else if (isArchivedDeletedIntent(intent)) {
            issues = extractArchivedIssues(intent);
            removeArchivedIssues(issues);
        }

        // Sent after every intent, so listeners can reread getIssues whatever the action was.
        sendUpdateBroadcast(ctx);
    }

    private ArrayList<PPIssue> extractArchivedIssues(Intent intent) {
        return intent.getExtras().getParcelableArrayList("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED_LIST");
    }

    /**
     * Removes at most one model per deleted issue, the first whose number equals the unique
     * id and whose source id equals the publication id.
     */
    private void removeArchivedIssues(List<PPIssue> issues) {
        for (PPIssue archivedIssue : issues) {
            // A fresh iterator for each deleted issue restarts the search at the head. Removing
            // through the iterator avoids a ConcurrentModificationException.
            ListIterator<IssueModel> it = this.issues.listIterator();
            while (it.hasNext()) {
                final IssueModel issue = it.next();
                // Example: a deleted issue with number 7 and publication "p1" removes the first
                // model whose number is "7" and whose source id is "p1".
                final String issueNumber = String.valueOf(archivedIssue.getIssueNumber());
                final String sourceId = archivedIssue.getPublicationId();
                if (issue.getIssueNumber().equals(issueNumber) &&
                    issue.getSourceId().equals(sourceId)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    private void sendUpdateBroadcast(Context ctx) {
        Intent updateIntent = new Intent("SPArchiveRequestReceiver.updateIntent");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(updateIntent);
    }

    /**
     * ArrayList.add always returns true; the model is appended even if an equal one is already
     * listed.
     */
    private boolean addIssue(IssueModel model) {
        return issues.add(model);
    }

    private boolean isArchivedDeletedIntent(Intent intent) {
        return intent.getAction().equals("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED");
    }

    private boolean isNewIssueIntent(Intent intent) {
        return intent.getAction().equals("com.ralsavia.archive.NEW_ISSUE_DOWNLOADED");
    }

    /**
     * A missing uniqueId yields issue number "-1". The source id is the publication id, as the
     * mapper sets it, so removeArchivedIssues can match this model.
     */
    private IssueModel buildIssueFromIntent(Intent callingIntent) {
        final String pubId = callingIntent.getStringExtra("pubblicationId");
        final String issId = callingIntent.getStringExtra("issueId");
        // Preview defaults to false when the extra is absent. No state is set here, unlike the
        // ARCHIVED that map assigns.
        final Boolean isPreview = callingIntent.getBooleanExtra("issuePreview", false);
        final int uniqueId = callingIntent.getIntExtra("uniqueId", -1);
        final IssueModel issue = new IssueModel(pubId, issId);
        issue.setSourceId(pubId);
        issue.setIssueNumber(String.valueOf(uniqueId));
        issue.setPreview(isPreview);
        return issue;
    }

}
