/*
 * Reports a download to the tracking service when a broadcast names an issue and publication.
 * onReceive reads the IDs from the intent extras and skips previews. trackDownload finds the
 * matching issues in the current list and, for each one, schedules a background task that reads
 * the signed-in account and starts a tracking session with the issue's tag.
 */
package com.ralsavia.paperlitsp.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.UserAccount;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.logging.Logger;

import java.util.List;

public class TrackDownloadReceiver extends BroadcastReceiver {

    private IssueListSource issueSource;
    private RalsaviaService tracker;
    private TaskDispatcher executor;

    public TrackDownloadReceiver(IssueListSource source, RalsaviaService tracker, TaskDispatcher executor) {
        issueSource = source;
        this.tracker = tracker;
        this.executor = executor;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        Bundle data = intent.getExtras();
        // Senders must use these exact extra keys.
        final String issueId = data.getString("issueId");
        final String pubblicationId = data.getString("pubblicationId");

        // A missing preview flag counts as false, so the download is tracked.
        boolean isIssuePreview = data.getBoolean("issuePreview", false);
        if (!isIssuePreview) {
            trackDownload(context, issueId, pubblicationId);
        }
    }

    private void trackDownload(final Context context, final String issueId, final String pubblicationId) {

        List<IssueModel> issues = issueSource.getIssues();

        if (issues != null && !issues.isEmpty()) {

            for (IssueModel model : issues) {
                if (model != null) {
                    // Each model matching both IDs schedules its own task, so an issue listed
                    // twice is tracked twice.
                    if ((model.getIssueId().equals(issueId)) && (model.getPublicationId().equals(pubblicationId))) {

                        // The tag is read now, on the receiver's thread, so the task uses the
                        // value current when the broadcast arrived.
                        final String issueTag = model.getTag();
                        executor.execute(
                                () -> {
                                    String userEmail = null;
                                    String userId = null;

                                    // The account lookup runs on the dispatcher thread; with no
                                    // account, the email and user ID are passed as null.
                                    UserAccount userAccount = AppAccountList.getInstance(context).getAccount();
                                    if (userAccount != null) {
                                        userEmail = userAccount.getEmail();
                                        userId = userAccount.getUserId();
                                    }

                                    tracker.initializeSession(context, pubblicationId, issueId, issueTag, userEmail, userId);
                                    Logger.debug(
                                            "TrackDownload: " + pubblicationId + " " + issueId + " " + issueTag + " " + userId + " " + userEmail);
                                });
                    }
                }
            }
        }
    }
}
