/*
 * Robolectric tests of PlayBillingHelper against IInAppBillingService.Stub, whose owned purchases
 * are static and set per test. A recording BillingListener appends each callback to events in call
 * order and keeps each owned-items bundle in pages, so the tests check both the sequence of calls
 * and the data handed over. The helper gets an inline executor, so queued work runs on the calling
 * thread.
 */
package com.ralsavia.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.ralsavia.billing.model.PurchaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayBillingHelperTest {

    private final List<String> events = new ArrayList<>();
    private final List<Bundle> pages = new ArrayList<>();

    /**
     * processOwnedItems hands back the bundle's continuation token. The stub's bundles carry none,
     * and the tests expect exactly one page for each billing type.
     */
    private final BillingListener listener = new BillingListener() {
        @Override
        public void onPurchaseResult(int responseCode, String purchaseData, String dataSignature,
                PurchaseInfo purchaseInfo) {
            events.add("purchase " + purchaseData);
        }

        @Override
        public String processOwnedItems(Bundle ownedItems, String billingType, String productId) {
            events.add("owned " + billingType);
            pages.add(ownedItems);
            return ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        }

        @Override
        public void onQueriedTypes(String[] billingTypes) {
            events.add("types " + Arrays.toString(billingTypes));
        }

        @Override
        public void onOwnedItemsComplete() {
            events.add("complete");
        }
    };

    private PlayBillingHelper helper() {
        // Runnable::run as the executor makes requests run inline; the third argument is left
        // null.
        return new PlayBillingHelper(RuntimeEnvironment.getApplication(), listener, null, Runnable::run);
    }

    @After
    public void tearDown() {
        // The stub keeps owned purchases in static state, so they are cleared after every test to
        // keep them from leaking into the next.
        IInAppBillingService.Stub.clearOwnedPurchases();
    }

    @Test
    public void ownedItemsAreQueriedForEachTypeThenCompletedOnce() throws Exception {
        IInAppBillingService.Stub.addOwnedPurchase("inapp", "issue.42",
                "{\"productId\":\"issue.42\",\"purchaseToken\":\"tok\"}", "sig");
        PlayBillingHelper helper = helper();
        helper.connect(new IInAppBillingService.Stub(), "com.ralsavia.paperlitsp");

        // The request is a Runnable, and running it directly keeps the whole query on the test
        // thread.
        helper.createInAppRequest(null).run();

        // In-app items come first, then subscriptions, then one completion, and the queried types
        // last.
        assertEquals(Arrays.asList("owned inapp", "owned subs", "complete", "types [inapp, subs]"), events);
        assertEquals(Arrays.asList("{\"productId\":\"issue.42\",\"purchaseToken\":\"tok\"}"),
                pages.get(0).getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
        // The subscription page is present but carries an empty purchase list.
        assertTrue(pages.get(1).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void requestsNeedAConnectedStore() {
        PlayBillingHelper helper = helper();
        // Asking for a request before connect must throw; the empty catch blocks mark the expected
        // exception.
        try {
            helper.createInAppRequest(null);
            fail("no store connected yet");
        } catch (PlayBillingHelper.BillingUnavailableException expected) {
        }
        helper.connect(new IInAppBillingService.Stub(), "com.ralsavia.paperlitsp");
        // A connect followed by disconnect must leave the helper as unusable as never connecting.
        helper.disconnect();
        try {
            helper.queueSubscriptionRequest(null);
            fail("store disconnected");
        } catch (PlayBillingHelper.BillingUnavailableException expected) {
        }
    }

    @Test
    public void purchaseResultsAreDeliveredOnlyForALaunchedPurchase() {
        PlayBillingHelper helper = helper();
        // No purchase was launched, so a result with an unknown payload, one with a null signature
        // and one whose data is not JSON must all be dropped without a callback.
        helper.onPurchaseResult(0, "{\"developerPayload\":\"unknown\"}", "sig");
        helper.onPurchaseResult(0, "{\"developerPayload\":\"unknown\"}", null);
        helper.onPurchaseResult(0, "not json", "sig");

        assertTrue(events.isEmpty());
    }

    @Test
    public void aPriceLookupFailsWhenTheStoreGivesNoPrice() {
        // AsyncTasks now run inline, and the idle on the main looper delivers whatever result they
        // post there.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PlayBillingHelper helper = helper();
        helper.connect(new IInAppBillingService.Stub(), "com.ralsavia.paperlitsp");
        final List<String> results = new ArrayList<>();

        helper.fetchProductPrice("issue.42", "inapp", new PriceListener() {
            @Override
            public void onPriceLoaded(String productID, ProductPrice priceInfo) {
                results.add("price " + priceInfo.getPrice());
            }

            @Override
            public void onPriceFailed() {
                results.add("failed");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The stub reports no price for the product, so only onPriceFailed may fire.
        assertEquals(Arrays.asList("failed"), results);
    }
}
