/*
 * Robolectric test of FileTransactionStore. It writes a device id into shared preferences and
 * saves two parsed transactions, then checks that the file on disk hides them, that they load back
 * equal, and that a different device id reads nothing back. The singleton is reset before each
 * test, so every run starts from a new store.
 */
package com.ralsavia.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransactionStoreTest {

    /** A fresh process: an app booted by an earlier test in this JVM leaves its store behind. */
    @Before
    public void newProcess() throws Exception {
        // Reflection clears the private static instance, so getInstance builds a new store with
        // this test's application.
        Field instance = FileTransactionStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void transactionsAreStoredEncryptedUnderTheDeviceKeyAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setDeviceId(app, "device-1");
        List<PurchasedTransaction> transactions = new PurchasedTransactionList().parse("{\"items\":["
                + "{\"product\":{\"productId\":7},\"storeTransactionId\":\"gp.1\",\"date\":\"2026-01-02 10:00:00\"},"
                + "{\"product\":{\"productId\":8},\"storeTransactionId\":\"gp.2\",\"date\":\"2026-01-03 10:00:00\"}]}")
                .getTransactions();
        TransactionStore store = FileTransactionStore.getInstance(app);
        // Nothing has been saved yet, so the first load must be empty.
        assertTrue(store.loadTransactions().isEmpty());

        store.saveTransactions(transactions);

        File file = new File(app.getFilesDir(), "transactions.json");
        // The store transaction id must not appear as plain text anywhere in the file.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("gp.1"));
        assertEquals(transactions, store.loadTransactions());

        setDeviceId(app, "device-2");
        // Loading under another device id must give an empty list, so the test passes only if the
        // key comes from the id current at load time.
        assertTrue(store.loadTransactions().isEmpty());
    }

    private static void setDeviceId(Context context, String deviceId) {
        // commit writes synchronously, so the store sees the new id on its very next read.
        context.getSharedPreferences("deviceidmanager_prefskey", Context.MODE_PRIVATE).edit()
                .putString("prefs_device_id", deviceId).commit();
    }
}
