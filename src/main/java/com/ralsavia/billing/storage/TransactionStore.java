/*
 * Reads and clears purchase records kept in the transactions table, getting its database through
 * the shared TransactionDbHelper. Reading turns each row back into a PurchasedTransaction by
 * building the nested JSON that PurchasedTransaction.parse takes: top-level transaction fields,
 * plus a product holding its id, type, a validOn block and a googleplay store product entry. Each
 * public method opens a database handle, does its work and closes the handle in a finally block.
 */
package com.ralsavia.billing.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStore {

    private static TransactionStore instance;

    public static TransactionStore getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionStore(context);
        }
        return instance;
    }

    /**
     * If the helper cannot be obtained, the exception is only printed and dbHelper is left null.
     */
    private TransactionStore(Context context) {
        try {
            dbHelper = TransactionDbHelper.getInstance(context);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private TransactionDbHelper dbHelper;

    public Set<PurchasedTransaction> getTransactions() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // A copy-on-write set lets callers iterate the result while other threads add to or remove
        // from it.
        Set<PurchasedTransaction> result = new CopyOnWriteArraySet<>();

        try {
            cursor = db.query("transactions", null, null, null, null, null, null);
            // moveToFirst returns false on an empty table, so the method then returns an empty
            // set.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(cursorToTransaction(cursor));

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // The database is closed after the cursor, and on the exception path as well.
            closeDatabase(db);
        }

        return result;
    }

    /**
     * Each row becomes a JSON object with product.storeProducts.googleplay.storeProductId and
     * product.validOn carrying durationInDays, numberOfIssues, backwardDurationInDays and
     * publications; the transactionType column is stored under the key reason.
     */
    private PurchasedTransaction cursorToTransaction(Cursor cursor) {
        JSONObject transactionDict = new JSONObject();
        JSONObject product = new JSONObject();
        JSONObject storeProducts = new JSONObject();
        JSONObject googleplay = new JSONObject();
        JSONObject validOn = new JSONObject();
        JSONArray publications = new JSONArray();

        try {
            transactionDict.put("product", product);
            transactionDict.put("storeTransactionId", cursor.getString(cursor.getColumnIndex("storeTransactionId")));
            transactionDict.put("storeType", cursor.getString(cursor.getColumnIndex("storeType")));
            transactionDict.put("transactionId", cursor.getString(cursor.getColumnIndex("transactionId")));
            transactionDict.put("date", cursor.getString(cursor.getColumnIndex("date")));

            String consumptionsRaw = cursor.getString(cursor.getColumnIndex("consumptions"));
            JSONObject consumptions;
            try {
                // Malformed consumptions text falls back to an empty object instead of dropping
                // the row.
                consumptions = new JSONObject(consumptionsRaw);
            } catch (final JSONException e) {
                consumptions = new JSONObject();
            }

            transactionDict.put("consumptions", consumptions);

            transactionDict.put("reason", cursor.getString(cursor.getColumnIndex("transactionType")));

            product.put("productId", cursor.getInt(cursor.getColumnIndex("productId")));
            product.put("type", cursor.getString(cursor.getColumnIndex("type")));

            validOn.put("durationInDays", cursor.getInt(cursor.getColumnIndex("durationInDays")));
            validOn.put("numberOfIssues", cursor.getInt(cursor.getColumnIndex("numberOfIssues")));
            validOn.put("backwardDurationInDays", cursor.getInt(cursor.getColumnIndex("backwardDurationInDays")));

            String issuesRaw = cursor.getString(cursor.getColumnIndex("publications"));
            // Publications are stored as comma-separated text, so "x,y" becomes ["x","y"]; null or
            // empty text leaves the array empty.
            if (!TextUtils.isEmpty(issuesRaw)) {
                String[] issues = issuesRaw.split(",");
                for (String i : issues) {
                    publications.put(i);
                }
            }

            validOn.put("publications", publications);

            googleplay.put("storeProductId", cursor.getString(cursor.getColumnIndex("storeProductId")));

            product.put("storeProducts", storeProducts);
            product.put("validOn", validOn);
            storeProducts.put("googleplay", googleplay);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return (new PurchasedTransaction()).parse(transactionDict.toString());
    }

    public void clearTransactions() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // A null where clause deletes every row while keeping the table.
            db.delete("transactions", null, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeDatabase(db);
        }
    }

    private void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
}
