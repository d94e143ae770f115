/*
 * Opens the SQLite file that holds stored store purchases through one process-wide helper. It
 * creates the transactions table on first use and passes every schema version change to an
 * upgrader object built in the constructor. getInstance is synchronized, so concurrent first calls
 * still create only one helper, and that helper keeps the application context rather than the
 * caller's.
 */
package com.ralsavia.billing.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsavia.billing.DatabaseUpgrader;
import com.ralsavia.billing.TransactionsTableUpgrader;

public class TransactionDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version and this
     * one the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "transactions.db";

    private static TransactionDbHelper instance = null;

    private DatabaseUpgrader upgradeHandler;

    public synchronized static TransactionDbHelper getInstance(Context context) {
        if (null == instance) {
            instance = new TransactionDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private TransactionDbHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        // One upgrader is created per helper and reused for every onUpgrade call.
        upgradeHandler = new TransactionsTableUpgrader(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are keyed by the pair storeTransactionId and storeType, so one store id can appear
        // once per store type; consumptions defaults to the text of an empty JSON object.
        db.execSQL("CREATE TABLE transactions ( " +
                "storeTransactionId STRING NOT NULL, " +
                "storeType STRING NOT NULL, " +
                "transactionId STRING, " +
                "transactionType STRING, " +
                "date STRING NOT NULL, " +

                "consumptions STRING NOT NULL default '{}', " +
                "durationInDays INT default 0, " +
                "numberOfIssues INT default 0, " +
                "publications STRING NOT NULL, " +
                "backwardDurationInDays INT default 0, " +

                "productId INT, " +
                "type STRING NOT NULL, " +
                "storeProductId STRING NOT NULL, " +

                "PRIMARY KEY (storeTransactionId, storeType)  " +
                "); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeHandler.onUpgrade(db, oldVersion, newVersion);
    }
}
