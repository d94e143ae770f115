/*
 * Refreshes the metadata of archived issues from the remote service and writes it back to the
 * archive. start executes the task; doInBackground asks the archive for all issues ordered by
 * publishedOn, and the result arrives through the callback, where issues are grouped by
 * publication id, refreshed and saved. Refreshing fetches each publication's remote issue list
 * once, then the asset list of each local issue's variant, and issues with no assets are dropped
 * before saving. The archive field serves as both the source of the load and the target of the
 * save.
 */
package com.ralsavia.reader.model.remotearchive;

import android.os.AsyncTask;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.Asset;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.issue.IssueAccessState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class IssueGroupTask extends AsyncTask<Void, Void, Void> {

    private final IssueArchive archive;

    private final RalsaviaService service;

    public IssueGroupTask(IssueArchive archive, RalsaviaService service) {
        this.archive = archive;
        this.service = service;
    }

    /**
     * Runs the task on AsyncTask's default executor; like any AsyncTask it can be started only
     * once.
     */
    public void start() {
        execute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // With LocalIssuesArchive the load runs on a thread of its own, so this method returns
        // right away and the callback, including all network calls, runs on that thread. The null
        // filter selects every publication.
        archive.loadIssuesByPublishedOn(new ArchiveCallback<ArrayList<Issue>>() {
            @Override
            public void accept(ArrayList<Issue> issues) {
                if (issues != null && !issues.isEmpty()) {
                    HashMap<String, ArrayList<Issue>> pidIssuesMap = groupByPublication(issues);

                    updateIssues(pidIssuesMap);

                    saveGroups(pidIssuesMap);
                }
            }
        }, null);

        return null;
    }

    /**
     * One update call per publication, so each group is written within a single open and close of
     * the archive database.
     */
    private void saveGroups(HashMap<String, ArrayList<Issue>> pidIssuesMap) {
        for (String pid : pidIssuesMap.keySet()) {
            ArrayList<Issue> pidIssues = pidIssuesMap.get(pid);

            archive.updateIssues(pidIssues);
        }
    }

    /**
     * Keeps each publication's issues in the order the query returned them, newest publishedOn
     * first in this task.
     */
    private HashMap<String, ArrayList<Issue>> groupByPublication(ArrayList<Issue> issues) {
        HashMap<String, ArrayList<Issue>> pidIssuesMap = new HashMap<>();
        for (Issue issue : issues) {
            String publicationId = issue.getPublicationId();
            if (pidIssuesMap.get(publicationId) == null) {
                pidIssuesMap.put(publicationId, new ArrayList<Issue>());
            }

            ArrayList<Issue> pidIssues = pidIssuesMap.get(publicationId);
            pidIssues.add(issue);
        }
        return pidIssuesMap;
    }

    private void updateIssues(HashMap<String, ArrayList<Issue>> pidIssuesMap) {
        ArrayList<Issue> notAvailableIssues = new ArrayList<>();

        for (String pid : pidIssuesMap.keySet()) {
            try {
                // One remote fetch per publication; if it throws, the whole group keeps its
                // current values and is still saved by saveGroups.
                IssueList remoteIssueList = service.fetchPublicationByName(pid);

                ArrayList<Issue> pidIssues = pidIssuesMap.get(pid);
                if (pidIssues != null) {
                    for (int i = 0; i < pidIssues.size(); i++) {
                        try {
                            Issue issue = pidIssues.get(i);
                            // The variant is chosen from the ARCHIVED access state, the preview
                            // flag and the issue's unlocking tags, so the fetched metadata matches
                            // that variant.
                            int[] variantIndexes = issue.getUnlockingTags();
                            boolean preview = issue.isPreview();
                            com.ralsavia.paperlitcore.domain.Issue remoteIssue = remoteIssueList.findIssue(issue.getIssueId());

                            IssueAccessState accessState = IssueAccessState.ARCHIVED;
                            List<Asset> serverAssets = service
                                    .fetchList(remoteIssue.getUniqueId(), remoteIssue.getVariantId(accessState, preview, variantIndexes), true);
                            if (serverAssets != null && !serverAssets.isEmpty()) {
                                // Each asset's toString becomes one string element of the array,
                                // so two assets give a JSON array of two strings stored in
                                // assetsJson.
                                JSONArray assetsJsonArray = new JSONArray();
                                for(int k = 0; k < serverAssets.size(); k++) {
                                    assetsJsonArray.put(serverAssets.get(k).toString());
                                }

                                String metadataModifiedOn = remoteIssue.getMetadataModifiedOn(accessState, preview, variantIndexes);
                                issue.setMetadataModifiedOn(metadataModifiedOn);
                                issue.setThumbnailsUrl(remoteIssue.getThumbnailsUrl(variantIndexes, preview, accessState));
                                issue.setTableOfContentsUrl(remoteIssue.getGalleryUrl(accessState, preview, variantIndexes));
                                issue.setPreviewPages(remoteIssue.getPreviewPages().toString());
                                issue.setProductId(remoteIssue.getProductId());
                                issue.setStoreProductId(remoteIssue.getStoreProductId());
                                issue.setUniqueId(Integer.valueOf(remoteIssue.getUniqueId()));
                                issue.setAssetsJson(assetsJsonArray.toString());
                            } else {
                                // An issue whose variant has no assets on the server is collected
                                // here and left out of the save.
                                notAvailableIssues.add(issue);
                            }
                        } catch (IOException | ApiException e) {
                            e.printStackTrace();

                        }
                    }
                }
            } catch (IOException | ApiException e) {
                e.printStackTrace();
            }
        }

        // Removal happens after the loop over keySet, since removing map entries during that
        // iteration would throw ConcurrentModificationException. Example: publication P with
        // issues A and B, where B has no assets, ends with [A]; if neither has assets, P is
        // removed and nothing is written for it.
        for (Issue notAvailableIssue : notAvailableIssues) {
            String pid = notAvailableIssue.getPublicationId();
            ArrayList<Issue> pidIssues = pidIssuesMap.get(pid);

            pidIssues.remove(notAvailableIssue);

            if (pidIssues.isEmpty()) {
                pidIssuesMap.remove(pid);
            }
        }
    }

}
