/*
 * Persists purchased transactions in one encrypted, app-private file and reads them back. Saving
 * turns the list into a JSON array, encrypts its text with CryptoUtils and overwrites the file.
 * Loading reads the bytes, decrypts them and parses each array element into a
 * PurchasedTransaction. Read, decrypt and parse errors are logged or printed rather than thrown,
 * so loading falls back to an empty or partial list. One lazily created instance is shared through
 * getInstance.
 */
package com.ralsavia.billing;

import android.content.Context;
import android.util.Log;

import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FileTransactionStore implements TransactionStore {

    private static TransactionStore instance;
    private Context context;


    /**
     * Only the first call creates the store, so the context passed on that call is the one kept
     * and contexts from later calls are ignored.
     */
    public static TransactionStore getInstance(Context context) {
        if (instance == null) {
            instance = new FileTransactionStore(context);
        }
        return instance;
    }

    private FileTransactionStore(Context context) {
        this.context = context;
    }

    @Override
    public void saveTransactions(List<PurchasedTransaction> transactions) {
        // serialize to json
        String json = serializeTransactions(transactions);
        // encrypt the json
        byte[] crypted = CryptoUtils.encrypt(context, json);
        // save it on store
        writeTransactionsBytes(crypted);
    }

    @Override
    public List<PurchasedTransaction> loadTransactions() {
        String jsonString = readTransactionsText();
        return parseTransactions(jsonString);
    }

    private List<PurchasedTransaction> parseTransactions(String jsonString) {
        List<PurchasedTransaction> transactions = new ArrayList<PurchasedTransaction>();
        // A missing, unreadable or undecryptable file reaches here as an empty string and gives an
        // empty list.
        if (!jsonString.isEmpty()) {
            try {
                JSONArray arr = new JSONArray(jsonString);
                for (int i = 0; i < arr.length(); i++) {
                    // If a JSONException hits element i, the loop stops there and the elements
                    // parsed before it are still returned.
                    transactions.add(new PurchasedTransaction().parse(arr.get(i).toString()));
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return transactions;
    }

    private String serializeTransactions(List<PurchasedTransaction> transactions) {
        JSONArray jsonArray = new JSONArray();
        for (PurchasedTransaction tr : transactions) {
            // parseTransactions reads each element back through toString() and
            // PurchasedTransaction.parse, so whatever is put here must survive that round trip.
            jsonArray.put(tr);
        }
        String jsonString = jsonArray.toString();
        return jsonString;
    }

    private String readTransactionsText() {
        String jsonString = "";
        try {

            byte[] bytes = readTransactionsBytes();
            // decrypt the content if it exists
            try {
                jsonString = CryptoUtils.decrypt(context, bytes);
                if (jsonString == null) {
                    jsonString = "";
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

        } catch (IOException e) {
            // A file that does not exist yet makes openFileInput throw FileNotFoundException,
            // which is an IOException, so the result stays empty.
            Log.e("StoredTransaction", "Can not read file: " + e.toString());
        }
        return jsonString;
    }

    private byte[] readTransactionsBytes() throws IOException {
        InputStream inputStream = context.openFileInput("transactions.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Copies the file in 4096-byte chunks; an empty file gives a zero-length array.
            byte[] buf = new byte[4096];
            int c;
            while ((c = inputStream.read(buf)) != -1) {
                out.write(buf, 0, c);
            }
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            inputStream.close();
        }
        return out.toByteArray();
    }

    private void writeTransactionsBytes(byte[] crypted) {
        try {
            // MODE_PRIVATE without append replaces the old file, so each save holds the full list;
            // errors here are only printed.
            FileOutputStream outputStream = context.openFileOutput("transactions.json", Context.MODE_PRIVATE);
            outputStream.write(crypted);
            outputStream.close();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
