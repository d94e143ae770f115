/*
 * Stores one billing JSON string as encrypted bytes in the app-private file billing.json and reads
 * it back. saveBillingJson encrypts the string with CryptoUtils and overwrites the file.
 * loadBillingJson reads all the bytes and decrypts them, and it returns "{}" when the file is
 * missing, when decryption throws or when decryption yields null. A single process-wide instance
 * holds the Context from the first getInstance call and the shared PurchaseData.
 */
package com.ralsavia.paperlitcore.service;

import android.content.Context;

import com.ralsavia.paperlitcore.util.CryptoUtils;
import com.ralsavia.paperlitcore.value.PurchaseData;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the encrypted billing JSON in a private file.
 */
public class BillingFileStore {

    private PurchaseData billingInfo;
    private static BillingFileStore instance;
    private Context context;

    /**
     * Uses double-checked creation. The Context from the first caller is kept for the life of the
     * process, and contexts passed on later calls are ignored.
     */
    public static BillingFileStore getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingFileStore.class) {
                if (instance == null) {
                    instance = new BillingFileStore(context);
                }
            }
        }
        return instance;
    }

    private BillingFileStore(Context context) {
        this.context = context;
        billingInfo = PurchaseData.getInstance();
    }

    public String loadBillingJson() {
        return readJsonOrDefault(context);
    }

    public void saveBillingJson(String billingJson) {
        byte[] encrypted = CryptoUtils.encrypt(context, billingJson);
        writeFile(context, encrypted);
    }

    /**
     * MODE_PRIVATE replaces any earlier contents of the file. A failed open or write is only
     * printed and not rethrown, so saveBillingJson returns normally either way.
     */
    private void writeFile(Context ctx, byte[] bytes) {
        try {
            FileOutputStream fos = ctx.openFileOutput("billing.json", Context.MODE_PRIVATE);
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outer catch covers a missing or unreadable file, and the inner catch covers decryption.
     * Bytes that cannot be decrypted therefore also yield "{}".
     */
    private String readJsonOrDefault(Context context) {
        String json = "{}";
        try {
            byte[] rawCipher = readFileBytes(context);
            try {
                json = CryptoUtils.decrypt(context, rawCipher);
                if (json == null) json = "{}";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // no readable file yet: the empty JSON is returned
        }

        return json;
    }

    private byte[] readFileBytes(Context context) throws IOException {
        InputStream readStream = context.openFileInput("billing.json");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // Copies the stream in 4096-byte chunks until read returns -1 at end of file.
            byte[] tmp = new byte[4096];
            int read;
            while ((read = readStream.read(tmp)) != -1) {
                buf.write(tmp, 0, read);
            }
        } finally {
            try {
                buf.close();
            } catch (IOException ignore) {
            }
            readStream.close();
        }
        return buf.toByteArray();
    }

    public PurchaseData getBillingInfo() {
        return billingInfo;
    }
}
