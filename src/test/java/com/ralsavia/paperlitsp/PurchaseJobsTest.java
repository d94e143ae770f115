package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.billing.services.BillingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The purchase jobs as the start runs them, on the backend stand-in and the store stand-in (which sells nothing): buying
 * issue 104 from its details, the latest issue's link, the subscriptions link, restore and coupons (the coupon's issue
 * downloaded and deleted from the details pane). The app keeps process-wide state in statics
 * (a device starts a new process for each of these starts), so each job runs in a sandbox of its own: a distinct
 * instrumentation configuration gives it fresh classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class PurchaseJobsTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "process.buy")
	public void buyShowsThePaywallWithTheStorePriceAndTheRefusedBuyLeavesTheIssueLocked() throws Exception {
		// Buy opens the paywall, which is screen 2. Tapping the price starts a purchase the store
		// does not complete.
		List<AppStart.Screen> screens = AppStart.run(null, null, "Buy|EUR 3.90");

		List<String> paywall = screens.get(2).texts;
		assertEquals("Buy", paywall.get(0));
		assertTrue(paywall.contains("EUR 3.90"));
		assertTrue(paywall.contains("Mountain railway special"));
		// After the purchase fails, the price still shows on the last screen and no transaction
		// has been recorded.
		List<String> after = screens.get(screens.size() - 1).texts;
		assertTrue(after.contains("EUR 3.90"));
		assertTrue(BillingManager.getInstance(null).getTransactions().isEmpty());
	}

	@Test
	@Config(instrumentedPackages = "process.latest")
	public void theLatestIssueLinkOpensThePaywallOfTheLatestIssueForSale() throws Exception {
		// Screen 1 is the paywall the link opens straight after the start, with Buy as its first
		// text.
		List<String> home = AppStart.run("ralsavia://OPENLATESTISSUE", null, null).get(1).texts;

		assertEquals("Buy", home.get(0));
		assertTrue(home.contains("Subscriptions"));
		assertTrue(home.contains("Mountain railway special"));
	}

	@Test
	@Config(instrumentedPackages = "process.subscriptions")
	public void theSubscriptionsLinkListsWhatTheStoreOffersWithItsPrice() throws Exception {
		List<String> home = AppStart.run("ralsavia://OPENSUBSCRIPTIONS", null, null).get(1).texts;

		assertTrue(home.contains("Subscriptions"));
		assertTrue(home.contains("Sample Weekly, one year"));
		assertTrue(home.contains("EUR 49.00"));
	}

	@Test
	@Config(instrumentedPackages = "process.restore")
	public void restoreSaysThatNothingWasRestored() throws Exception {
		// The message is a snackbar that may be gone by the time the screen is captured: the restore's end is heard
		// as the app's restore handler hears it.
		List<Intent> updates = new ArrayList<>();
		// Registered before the start so that a broadcast sent during the start is caught.
		// LocalBroadcastManager delivers only within this process.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates.add(intent);
			}
		}, new IntentFilter("BillingService.transactionsUpdated"));

		List<String> home = AppStart.run("ralsavia://RESTOREPURCHASES", null, null).get(1).texts;

		// At least one transactionsUpdated broadcast shows the restore finished; the empty
		// transactions show it returned nothing.
		assertFalse(home.toString(), updates.isEmpty());
		assertTrue(BillingManager.getInstance(null).getTransactions().isEmpty());
	}

	@Test
	@Config(instrumentedPackages = "process.coupon")
	public void aKnownCouponUnlocksItsIssueAndAnUnknownOneIsRefused() throws Exception {
		// The unknown code first: the stand-in keeps the coupons a device redeemed for its later starts.
		List<String> refused = AppStart.run("ralsavia://REDEEMCOUPON/NOSUCHCODE", null, null).get(1).texts;

		assertEquals("Something wrong", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.contains("Buy"));
		// Issue 1004 is the one SAMPLE2026 unlocks below, so after the refused code it must not be
		// downloadable yet.
		assertFalse(BillingManager.getInstance(null).isDownloadable(1004));
		// Clears the toast record so the check after the second start sees only that start's
		// toast.
		ShadowToast.reset();

		try {
			// On this second start (no restore dialog) the details pane's Download downloads the unlocked issue, which the
			// archive then deletes.
			List<AppStart.Screen> screens = AppStart.run("ralsavia://REDEEMCOUPON/SAMPLE2026", null,
					"id:fragment_issue_details_issue_action_button|back|back|Menu|Archive|Edit|Mountain railway special|id:ib_archivepanel_delete|OK");
			List<String> home = screens.get(1).texts;

			assertEquals("Coupon redeemed: 1 purchases unlocked", ShadowToast.getTextOfLatestToast());
			assertFalse(home.contains("Buy"));
			assertTrue(BillingManager.getInstance(null).isDownloadable(1004));
			// The pane (its texts come before the tabs) reads Read once its issue is downloaded, Download once deleted.
			int menu = 0;
			while (!screens.get(menu).png.getName().endsWith("-Menu.png")) {
				menu++;
			}
			// The screen before Menu comes after the two backs and shows the pane with the issue
			// downloaded.
			List<String> downloaded = screens.get(menu - 1).texts;
			// Only the texts before the Issues tab label belong to the pane. If Issues is missing,
			// indexOf returns -1 and subList throws.
			assertTrue(downloaded.toString(), downloaded.subList(0, downloaded.indexOf("Issues")).contains("Read"));
			List<String> deleted = screens.get(screens.size() - 1).texts;
			List<String> deletedPane = deleted.subList(0, deleted.indexOf("Issues"));
			assertFalse(deleted.toString(), deletedPane.contains("Read"));
			assertTrue(deleted.toString(), deletedPane.contains("Download"));
		} finally {
			// Cleared even when an assertion fails, because the coupon's transaction lives in the
			// shared BillingManager instance.
			BillingManager.getInstance(null).setTransactions(Collections.emptyList());
		}
	}
}
