/*
 * Checks billing state. BillingParser reads the billing JSON into the PurchaseData singleton and
 * decides which issues and publications may be downloaded, and whether everything may be.
 * BillingFileStore keeps that JSON in the app's files as billing.json, in a form that is not plain
 * text, and answers "{}" when there is nothing readable.
 */
package com.ralsavia.paperlitcore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralsavia.paperlitcore.value.PurchaseData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingStateTest {

    /**
     * Fixture: issues 42, 43 and 44 with reason 2, reason 0 and no reason; one unlocked
     * publication; subscription 7 with an expiration date and subscription 8 without one.
     */
    private static final String BILLING = "{\"refreshedOn\":\"01-12-2026 10:00:00\",\"isWhitelisted\":false,"
            + "\"hasActiveDigital\":false,\"unlockedPublications\":{\"DAILY\":{}},"
            + "\"billedIssues\":{\"42\":{\"reason\":2},\"43\":{\"reason\":0},\"44\":{}},"
            + "\"activeSubscriptions\":{\"7\":{\"expirationDate\":\"2027-01-01\"},\"8\":{}}}";

    @Test
    public void billingJsonGivesTheIssuesAndPublicationsItUnlocks() {
        PurchaseData data = new BillingParser().parseBilling(PurchaseData.getInstance(), BILLING);

        // Only issue 42, whose reason is 2, is downloadable; reason 0 and a missing reason are
        // not.
        assertEquals("[42]", data.getIssueDownloads().keySet().toString());
        assertEquals("[DAILY]", data.getBundleDownloads().keySet().toString());
        assertEquals("2027-01-01", data.getProductValues().get("7").getValue());
        // A subscription with no expirationDate gets an empty string, not null.
        assertEquals("", data.getProductValues().get("8").getValue());
        assertFalse(data.isAllDownloadable());
    }

    @Test
    public void aWhitelistedDeviceOrAnActiveDigitalSubscriptionOpensEveryIssue() {
        BillingParser parser = new BillingParser();

        assertTrue(parser.parseBilling(PurchaseData.getInstance(), "{\"isWhitelisted\":true}").isAllDownloadable());
        assertTrue(parser.parseBilling(PurchaseData.getInstance(), "{\"hasActiveDigital\":true}").isAllDownloadable());
        // The same singleton was all-downloadable after the previous call; unreadable JSON resets
        // it to nothing downloadable instead of throwing.
        PurchaseData reset = parser.parseBilling(PurchaseData.getInstance(), "{not json");
        assertFalse(reset.isAllDownloadable());
        assertFalse(reset.hasIssueDownloads());
    }

    @Test
    public void theBillingJsonIsStoredEncryptedAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BillingFileStore store = BillingFileStore.getInstance(app);
        assertEquals("{}", store.loadBillingJson());

        store.saveBillingJson(BILLING);

        String onDisk = new String(Files.readAllBytes(new File(app.getFilesDir(), "billing.json").toPath()),
                StandardCharsets.UTF_8);
        assertFalse(onDisk.contains("billedIssues"));
        assertEquals(BILLING, store.loadBillingJson());
        // Bytes that do not decode load as "{}" again rather than throwing.
        Files.write(new File(app.getFilesDir(), "billing.json").toPath(), "garbage".getBytes(StandardCharsets.UTF_8));
        assertEquals("{}", store.loadBillingJson());
    }
}
