/*
 * Checks that the issue-list use case keeps passing product events on after it has delivered its
 * first list. A dynamic proxy stands in for the purchase manager and keeps the callback handed to
 * it. The test then replays loaded, restored and finished events by hand and compares the order in
 * which the caller heard them.
 */
package com.ralsavia.paperlitsp.business.interactor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.DisplayMetrics;

import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.Issue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IssueListUseCaseImplTest {

    @Test
    public void theEventsThatFollowTheFirstListStillReachTheCaller() {
        final PurchaseManager.ProductCallback[] store = new PurchaseManager.ProductCallback[1];
        // Every call on the proxy lands here, whatever the method, and stores its last argument as
        // the callback; returning null suits only void or object returns, since a primitive return
        // would make the proxy throw.
        PurchaseManager purchaseManager = (PurchaseManager) Proxy.newProxyInstance(PurchaseManager.class.getClassLoader(),
                new Class<?>[] {PurchaseManager.class}, (proxy, method, args) -> {
                    store[0] = (PurchaseManager.ProductCallback) args[args.length - 1];
                    return null;
                });
        final List<String> heard = new ArrayList<>();
        // Both Runnable::run executors run each task on the calling thread, so every callback has
        // fired before the assertion runs.
        IssueListUseCaseImpl useCase = new IssueListUseCaseImpl(null, purchaseManager, Runnable::run, Runnable::run);
        useCase.loadIssues("pub", new IssueListUseCase.IssueListCallback() {
            @Override public void onError(PurchaseError error) { heard.add("error"); }
            @Override public void onIssuesLoaded(String id, IssueList publication, List<Issue> issues) { heard.add("loaded"); }
            @Override public void onCancelled() { heard.add("cancelled"); }
            @Override public void onFinished() { heard.add("finished"); }
            @Override public void onIssuesRefreshed(String id, IssueList newData, List<Issue> issues) { heard.add("refreshed"); }
        });
        IssueList list = (IssueList) new IssueList(new DisplayMetrics(), PPApplication.DisplayType.DISPLAY_PHONE).setData("{\"timestamp\":\"t1\",\"items\":[]}");

        // The first delivery is heard as loaded, and the same list restored right after it is
        // heard as refreshed.
        store[0].onProductsLoaded("pub", list, new ArrayList<Issue>());
        store[0].onProductsRestored("pub", list, new ArrayList<Issue>());
        // An empty list under a new key has no first issue to compare (it threw).
        IssueList newer = (IssueList) new IssueList(new DisplayMetrics(), PPApplication.DisplayType.DISPLAY_PHONE).setData("{\"timestamp\":\"t2\",\"items\":[]}");
        store[0].onProductsRestored("pub", newer, new ArrayList<Issue>());
        store[0].onFinished();

        // The two restores give two refreshed entries, and the manager's finished event reaches
        // this caller as cancelled rather than finished.
        assertEquals("[loaded, refreshed, refreshed, cancelled]", heard.toString());
    }
}
