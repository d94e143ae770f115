/*
 * Runs TestPurchaseRemovingActivity against an in-app billing stub that is bound in place of the
 * store's service, then checks that owned "inapp" purchases are consumed, that "subs" purchases
 * remain, and what the summary toast says. AsyncTask work goes to a paused executor, so runRemoval
 * has to drive each stage by hand. The stub keeps owned purchases in static state that every test
 * shares, so tearDown empties it after each test.
 */
package com.ralsavia.devtools.testpurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestPurchaseRemovingActivityTest {

    /**
     * Holds AsyncTask work queued until runAll() is called, so the background part of the removal
     * runs at a known point.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final IInAppBillingService.Stub store = new IInAppBillingService.Stub();

    @Before
    public void setUp() {
        // This must happen before any activity is built, or its task would go to the default
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A bindService call with this action and package is answered with the store stub under
        // that component name, so the activity talks to the stub.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    @After
    public void tearDown() {
        // The stub's purchase list is static, so without this the purchases from one test would
        // show up in the next.
        IInAppBillingService.Stub.clearOwnedPurchases();
        background.shutdownNow();
    }

    private TestPurchaseRemovingActivity runRemoval() {
        // setup() runs create, start and resume, which is where the binding and the task are
        // started.
        TestPurchaseRemovingActivity activity = Robolectric.buildActivity(TestPurchaseRemovingActivity.class).setup().get();
        // The order matters: idling the main looper delivers the service connection, runAll
        // executes the queued background consumption, and the second idle posts its result, toast
        // and finish, on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void consumesEveryOwnedInappPurchaseAndLeavesSubscriptions() throws Exception {
        IInAppBillingService.Stub.addOwnedPurchase("inapp", "issue.1", "{\"purchaseToken\":\"t1\"}", "s1");
        IInAppBillingService.Stub.addOwnedPurchase("inapp", "issue.2", "{\"purchaseToken\":\"t2\"}", "s2");
        IInAppBillingService.Stub.addOwnedPurchase("subs", "monthly", "{\"purchaseToken\":\"t3\"}", "s3");

        TestPurchaseRemovingActivity activity = runRemoval();

        // Both inapp purchases are gone while the single subscription is still owned.
        assertTrue(store.getPurchases(3, "p", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertEquals(1, store.getPurchases(3, "p", "subs", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
        assertEquals("2/2 test purchases (type: 16843169) deleted successfully. ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseWithoutTokenIsCountedAsAnError() {
        IInAppBillingService.Stub.addOwnedPurchase("inapp", "issue.1", "{\"purchaseToken\":\"t1\"}", "s1");
        // This purchase's data has no purchaseToken, so the removal cannot consume it: 1 of 2
        // succeeds and the toast reports one error with code -1.
        IInAppBillingService.Stub.addOwnedPurchase("inapp", "issue.2", "{}", "s2");

        runRemoval();

        assertEquals("1/2 test purchases (type: 16843169) deleted successfully. Errors: 1, last error code: -1",
                ShadowToast.getTextOfLatestToast());
    }
}
