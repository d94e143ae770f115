/*
 * Robolectric tests of BillingSPService driving a process-wide BillingManager backed by an
 * in-memory TransactionStore. setUp resets the manager singleton and empties its transactions. It
 * installs an injection target that hands the service the manager and an inline executor, and
 * hands restore tasks the current backend. It also records every billing broadcast sent through
 * LocalBroadcastManager. Each test starts the service bound to a stub Play billing binder, then
 * checks stored transactions, purchase and download state, and broadcasts.
 */
package com.ralsavia.billing.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;
import com.ralsavia.billing.BillingInjectionTarget;
import com.ralsavia.billing.BillingInjector;
import com.ralsavia.billing.TransactionStore;
import com.ralsavia.billing.tasks.RestoreInjector;
import com.ralsavia.billing.tasks.RestoreRunnable;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingSPServiceTest {

    /** BillingManager is process-wide, so every test shares this store and empties it first. */
    private static final List<PurchasedTransaction> STORED = new ArrayList<>();
    /**
     * saveTransactions replaces the whole list and loadTransactions returns a copy, so a caller
     * that changes the returned list never changes what is stored.
     */
    private static final TransactionStore STORE = new TransactionStore() {
        @Override
        public void saveTransactions(List<PurchasedTransaction> transactions) {
            STORED.clear();
            STORED.addAll(transactions);
        }

        @Override
        public List<PurchasedTransaction> loadTransactions() {
            return new ArrayList<>(STORED);
        }
    };

    /**
     * Filled in delivery order. LocalBroadcastManager delivers on the main looper, so tests idle
     * it before reading.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private BillingManager manager;
    /**
     * Read by the injection target when a restore task is injected, not when setUp runs, so a test
     * must assign it before starting a restore.
     */
    private RalsaviaService backend;

    /**
     * Builds the JSON of one single-issue transaction dated daysAgo days back, with a store id of
     * "t" followed by the product id.
     */
    static String transactionJson(int productId, int durationInDays, int daysAgo, String issueId) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        return "{\"product\":{\"productId\":" + productId + ",\"type\":\"singleissue\",\"validOn\":{\"durationInDays\":"
                + durationInDays + "}},\"consumptions\":{\"issues\":[\"" + issueId + "\"]},\"reason\":\"1\","
                + "\"storeTransactionId\":\"t" + productId + "\",\"date\":\"" + date + "\"}";
    }

    /** A backend whose device transactions come in pages of one item. */
    private RalsaviaService pagedBackend(final String... items) {
        return (RalsaviaService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {RalsaviaService.class}, (proxy, method, args) -> {
                    // Only the device-transactions call is answered. args[1] is the start index
                    // and each page holds items[start], so with two items the restore must ask for
                    // starts 0 and 1; a start past the end throws ArrayIndexOutOfBoundsException.
                    if (method.getName().equals("loadPurchasesFromContext")) {
                        int start = (Integer) args[1];
                        return new PurchasedTransactionList().parse("{\"totalItems\":" + items.length
                                + ",\"itemsPerPage\":1,\"itemsCount\":1,\"items\":[" + items[start] + "]}");
                    }
                    // Any other backend method fails loudly, so an unexpected call shows up as an
                    // error.
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Before
    public void setUp() throws Exception {
        // A fresh process: an app booted by an earlier test in this JVM leaves its manager behind.
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // getInstance runs after the reset, so the new manager is built on STORE. Setting the
        // empty list clears whatever an earlier test left in the shared store.
        manager = BillingManager.getInstance(STORE);
        manager.setTransactions(Collections.<PurchasedTransaction>emptyList());
        // Both executors are Runnable::run, so library work and sync work run inline on the test
        // thread.
        BillingInjector.setComponent(new BillingInjectionTarget() {
            @Override
            public void injectBillingService(BillingSPService instance) {
                BillingSPServiceInjector.setBillingService(instance, manager);
                BillingSPServiceInjector.setLibraryAccess(instance, Runnable::run);
            }

            @Override
            public void injectBillingListener(RestoreRunnable instance) {
                RestoreInjector.setClient(instance, backend);
                RestoreInjector.setSyncController(instance, Runnable::run);
            }
        });
        // Listens for the purchase, update and redeem actions on the application's
        // LocalBroadcastManager; a new receiver is registered for each test.
        IntentFilter filter = new IntentFilter("BillingService.Purchase");
        filter.addAction("BillingService.transactionsUpdated");
        filter.addAction("BillingService.transactionsRedeem");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        broadcasts.add(intent);
                    }
                }, filter);
    }

    /** Started as the app starts it, bound to the unpaid Google Play stand-in. */
    private BillingSPService startService() {
        // A bind to the Play billing action is answered with a stub binder through the shadow
        // application, so the service connects without a real store.
        Intent play = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(play,
                new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
        // AsyncTasks run inline and the service is created through Robolectric's lifecycle; the
        // idle then flushes work the service posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BillingSPService service = Robolectric.buildService(BillingSPService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void restoreMergesEveryPageIntoTheStoredTransactionsAndAnswersTheListener() throws Exception {
        // Two pages: product 7 bought one day ago and product 8 two days ago, both valid for 30
        // days.
        backend = pagedBackend(transactionJson(7, 30, 1, "42"), transactionJson(8, 30, 2, "43"));
        BillingSPService service = startService();
        final CountDownLatch finished = new CountDownLatch(1);
        final String[] failure = new String[1];

        service.restorePurchases(RuntimeEnvironment.getApplication(), new ProgressListener() {
            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onFinished() {
                finished.countDown();
            }

            @Override
            public void onFailure(String message) {
                failure[0] = message;
                finished.countDown();
            }
        }, "restore");

        // Waits up to 10 seconds for onFinished or onFailure, so the test also fails if neither
        // callback ever fires.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertNull(failure[0]);
        // Both pages end up in the manager and in STORE, so the restore must merge pages rather
        // than keep only the last one.
        assertEquals(2, manager.getTransactions().size());
        assertEquals(2, STORED.size());
        assertTrue(service.isPurchased(7) && service.isPurchased(8));
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast must be the update. getBooleanExtra defaults to false, so a missing
        // result extra fails the check.
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals("BillingService.transactionsUpdated", update.getAction());
        assertTrue(update.getBooleanExtra("BillingService.transactionResult", false));
    }

    @Test
    public void aSynchronisationOfAnUnrequestedKindUpdatesTheStoreWithoutBroadcasting() {
        BillingSPService service = startService();
        // With these request types and this status, the test expects the result to be stored but
        // no broadcast to be sent.
        service.setRequestTypes(new int[] {2});
        service.setSynchroStatus(1);

        service.onTransactionsSynchronized(true,
                new PurchasedTransactionList().parse("{\"items\":[" + transactionJson(9, 30, 1, "44") + "]}"),
                null, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.isPurchased(9));
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void expiredPurchasesStayPurchasedButNoLongerDownloadable() {
        BillingSPService service = startService();
        // Product 10 is one day into its 30 days; product 11 was bought 40 days ago, past its 30.
        service.onTransactionsSynchronized(true, new PurchasedTransactionList().parse("{\"items\":["
                + transactionJson(10, 30, 1, "45") + "," + transactionJson(11, 30, 40, "46") + "]}"), null, null, null);

        assertTrue(service.isDownloadable(10));
        assertTrue(service.isPurchased(11));
        assertFalse(service.isDownloadable(11));
        // Only the unexpired transaction counts toward the purchased list, while isPurchased still
        // reports both products.
        assertEquals(1, manager.getPurchasedTransactions().size());
    }

    @Test
    public void aFailedSynchronisationKeepsTheStoredTransactions() {
        BillingSPService service = startService();
        manager.setTransactions(new PurchasedTransactionList()
                .parse("{\"items\":[" + transactionJson(12, 30, 1, "47") + "]}").getTransactions());

        // A failed sync with an empty list and an error message must not replace what is stored.
        service.onTransactionsSynchronized(false, new PurchasedTransactionList(), "Server error", null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.isPurchased(12));
        // The default of true makes this check pass only when the result extra is present and
        // false.
        assertFalse(broadcasts.get(0).getBooleanExtra("BillingService.transactionResult", true));
    }

    @Test
    public void aCancelledOrUnavailablePurchaseEndsAsFailed() {
        BillingSPService service = startService();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        service.setActivity(activity);

        // A cancelled result arrives with no data intent, before any purchase is made.
        service.onActivityResult(1408, Activity.RESULT_CANCELED, null);
        // The stub binder does not sell, so this buy ends as a failure instead of starting the
        // purchase screen.
        service.purchase("com.example.issue42", "42", "inapp");
        shadowOf(Looper.getMainLooper()).idle();

        // The cancelled flow and the buy that the store refuses (billing unavailable) each end as a failed purchase.
        assertEquals(2, broadcasts.size());
        for (Intent broadcast : broadcasts) {
            assertEquals("BillingService.Purchase", broadcast.getAction());
            assertFalse(broadcast.getBooleanExtra("BillingService.transactionResult", true));
        }
        // No purchase activity was started, and the manager gained no transaction.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(manager.getTransactions().isEmpty());
    }
}
