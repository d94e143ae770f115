/*
 * Loads a publication's issue list on a TaskDispatcher by running the active IssueListLoader, and
 * relays PurchaseManager results to the caller's IssueListCallback through the main-thread
 * TaskRunner. The first run uses the cache loader; a loaded or restored result switches
 * activeLoader to the remote loader, and reset() switches back and forgets the stored list. When a
 * restored list has a new timestamp but the same first issue, notifyChanged reports onFinished.
 * loadIssues must run before run(), which reads the id and callback stored there.
 */
package com.ralsavia.paperlitsp.business.interactor;

import android.text.TextUtils;

import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.logging.DebugChecks;

import java.util.List;

public class IssueListUseCaseImpl implements IssueListUseCase {

    private final TaskDispatcher executor;
    private final TaskRunner mainThread;
    private String publicationId;
    private IssueListCallback callback;
    private IssueList publication;
    private PurchaseManager dataSource;
    private IssueListLoader cacheLoader, remoteLoader, activeLoader;
    private IssueListRefresher refresher;

    private String selectedIssueId;

    /**
     * Loader results may arrive off the main thread, so each is reposted through mainThread. The
     * callback field is read inside the posted task, so it is whichever callback is current when
     * the task runs.
     */
    private PurchaseManager.ProductCallback dataListener = new PurchaseManager.ProductCallback() {
        @Override
        public void onProductsLoaded(String publicationId, IssueList source, List<Issue> listIssue) {
            DebugChecks.assertNotNull(mainThread);
            // Stored before posting, so later restores are compared against this list by
            // getPublicationKey and hasSameFirstIssue.
            publication = source;
            if (mainThread != null) {
                mainThread.execute(() -> {
                    if (callback != null) {
                        callback.onIssuesLoaded(publicationId, source, listIssue);
                    }
                });
                // The list's next-page value becomes selectedIssueId, and through
                // setSelectedIssueId the next run uses remoteLoader.
                setSelectedIssueId(source.getNextPage());
            }
        }

        @Override
        public void onProductsRestored(String publicationId, IssueList source, List<Issue> listIssue) {
            DebugChecks.assertNotNull(mainThread);
            if (mainThread != null) {
                mainThread.execute(() -> {
                    DebugChecks.assertNotNull(callback);
                    if (callback != null) {
                        callback.onIssuesRefreshed(publicationId, source, listIssue);
                    }
                });
                // Compares against the list stored by the last onProductsLoaded; a restore does
                // not replace that stored list.
                refreshIfChanged(source);
                setSelectedIssueId(source.getNextPage());
            }
        }

        @Override
        public void onFailure(PurchaseError error) {
            DebugChecks.assertNotNull(mainThread);
            if (mainThread != null) {
                mainThread.execute(() -> {
                    DebugChecks.assertNotNull(callback);
                    if (callback != null) {
                        callback.onError(error);
                    }
                });
            }
        }

        // The data source's onFinished reaches the caller as onCancelled; the caller's onFinished
        // comes only from notifyChanged.
        @Override
        public void onFinished() {
            DebugChecks.assertNotNull(mainThread);
            if (mainThread != null) {
                mainThread.execute(() -> {
                    DebugChecks.assertNotNull(callback);
                    if (callback != null) {
                        callback.onCancelled();
                    }
                });
            }
        }
    };

    /**
     * Both loaders and the refresher get this instance as their host, and the two loaders share
     * dataSource. cacheLoader stays active until the first result arrives.
     */
    IssueListUseCaseImpl(RalsaviaService ralsaviaService, PurchaseManager dataSource, TaskDispatcher executor, TaskRunner mainThread) {
        this.dataSource = dataSource;
        this.executor = executor;
        this.mainThread = mainThread;
        this.cacheLoader = new CachedIssueListLoader(this, this.dataSource);
        this.activeLoader = cacheLoader;
        this.remoteLoader = new RemoteIssueListLoader(this, this.dataSource);
        this.refresher = new IssueListRefresher(this, ralsaviaService, executor);
    }

    @Override
    public void reset() {
        // After reset the next run uses the cache again, and getPublicationKey returns null until
        // another onProductsLoaded.
        this.activeLoader = cacheLoader;
        this.publication = null;
    }

    @Override
    public void loadIssues(String publicationId, IssueListCallback callback) {
        if (callback == null || TextUtils.isEmpty(publicationId)) {
            throw new IllegalArgumentException("Interactor getIssueListUseCaseCallback cannot be null. PublicationId cannot be empty");
        }
        // The arguments are stored in fields and this instance is submitted as a Runnable. A
        // second call before run executes overwrites them, so run uses the latest pair.
        this.publicationId = publicationId;
        this.callback = callback;
        executor.execute(this);
    }

    @Override
    public void run() {
        activeLoader.loadIssues(publicationId, dataListener);
    }

    @Override
    public void stop() {
        dataSource.restorePurchases();
    }

    @Override
    public String getPublicationId() {
        return publicationId;
    }

    /**
     * newKey must be non-null for equals to work. Example: with stored timestamp T1 and first
     * issue A, a restore with T2 and first issue A notifies. A restore with T2 and first issue B,
     * or with T1 again, does not.
     */
    private void refreshIfChanged(IssueList source) {
        String newKey = source.getTimestamp();
        String oldKey = getPublicationKey();
        // a new publication key for the same first issue
        if (!newKey.equals(oldKey) && hasSameFirstIssue(source)) {
            notifyChanged();
        }
    }

    /**
     * This is the only place activeLoader becomes remoteLoader; every successful load or restore
     * passes through it.
     */
    private void setSelectedIssueId(String selectedIssueId) {
        this.selectedIssueId = selectedIssueId;
        activeLoader = remoteLoader;
    }

    String getSelectedIssueId() {
        return selectedIssueId;
    }

    @Override
    public void refresh() {
        refresher.refresh();
    }

    @Override
    public void notifyChanged() {
        // Called from refreshIfChanged on the listener's thread. Posting keeps onFinished on the
        // main thread.
        mainThread.execute(() -> {
            if (callback != null) {
                callback.onFinished();
            }
        });
    }

    @Override
    public String getPublicationKey() {
        // Returns null before the first load or after reset. In that case refreshIfChanged cannot
        // notify, because hasSameFirstIssue needs a stored list.
        return publication != null ? publication.getTimestamp() : null;
    }

    private boolean hasSameFirstIssue(IssueList source) {
        // An empty list has no first issue, so it never matches.
        return publication != null && source.getIssueCount() > 0 && publication.getIssueCount() > 0
                && source.getIssue(0).getIssueId().equals(publication.getIssue(0).getIssueId());
    }

}
