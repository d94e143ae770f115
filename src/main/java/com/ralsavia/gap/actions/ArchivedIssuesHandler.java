/*
 * Loads all issues ordered by publication id and answers the page with a JSON array of
 * publications, each holding its own issues. Grouping is done in a single pass inside the
 * asynchronous `ArchiveCallback`. A new group is opened whenever the publication id changes from
 * the previous issue's, so the grouping depends on the loader returning issues with equal ids next
 * to each other. A null or empty list yields an empty array.
 */
package com.ralsavia.gap.actions;

import android.content.Context;
import android.util.Log;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.remotearchive.ArchiveCallback;
import com.ralsavia.reader.support.JsonResultListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves all the issues grouped per publication.
 */
public class ArchivedIssuesHandler implements com.ralsavia.reader.webview.JsCommand {

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        getArchivedIssues(results);
    }

    private void getArchivedIssues(final JsonResultListener results) {
        // Sorted by publication id, so each publication's issues come together.
        PPApplication.getInstance().getIssueModel().loadIssuesByPublicationId(new ArchiveCallback<ArrayList<Issue>>() {
            @Override
            public void accept(ArrayList<Issue> issues) {
                // The result has the shape `[{"issues": [...], "publicationId": ...,
                // "publicationName": ...}, ...]`. For example, issues with ids A, A, B produce two
                // entries: A with two issues and B with one.
                JSONArray retVal = new JSONArray();

                if (issues != null && issues.size() > 0) {
                    JSONObject issuesPublication = null;
                    JSONArray issuesArray = null;

                    // Holds the id of the group currently being filled. The empty start value
                    // makes the first issue with a non-empty id open the first group.
                    String issuePublicationUniqueName = "";
                    for (int i = 0; i < issues.size(); i++) {
                        Issue issue = issues.get(i);
                        try {
                            // init issue holder json elements
                            if (!issue.getPublicationId().equals(issuePublicationUniqueName)) {
                                // A group is added to the result only when the next group starts,
                                // or after the loop ends. This way each group is complete when it
                                // is added, although `issuesArray` is shared by reference anyway.
                                if (issuesPublication != null) {
                                    // Passed the first one
                                    retVal.put(issuesPublication);
                                }
                                issuesPublication = new JSONObject();
                                issuesArray = new JSONArray();
                                // The array is attached before it is filled, and the issues added
                                // afterwards still appear because the object holds the same array.
                                issuesPublication.put("issues", issuesArray);
                                issuesPublication.put("publicationId", issue.getPublicationId());
                                issuesPublication.put("publicationName", issue.getPublicationName());
                                issuePublicationUniqueName = issue.getPublicationId();
                            }

                            JSONObject newIssue = new JSONObject();
                            newIssue.put("issueName", issue.getIssueName());
                            newIssue.put("issueId", issue.getIssueId());
                            newIssue.put("aspectRatio", issue.getAspectRatio());
                            newIssue.put("publicationId", issue.getPublicationId());
                            // If an unsorted list repeats a publication after another one, that
                            // publication gets a second, separate group.
                            issuesArray.put(newIssue);

                        } catch (JSONException e) {
                            // A failure on one issue is only logged, and the loop continues with
                            // the rest.
                            Log.e("ReaderApp", "PPGapGetArchivedIssues.onArchiveLoaded - " + "JSONException, error parsing data: " + e.getMessage());
                        }
                    }

                    // Adds the last open group, which the id-change check above never reaches.
                    if (issuesPublication != null) {
                        retVal.put(issuesPublication);
                    }
                }
                results.onArrayResult(retVal);
            }

        }, null);
    }
}
