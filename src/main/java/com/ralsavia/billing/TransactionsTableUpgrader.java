package com.ralsavia.billing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsavia.billing.storage.TransactionDbHelper;

public class TransactionsTableUpgrader implements DatabaseUpgrader {

    public TransactionsTableUpgrader(TransactionDbHelper dbHelper) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int version) {
        // upgrade to version 5, adding the columns only if they don't exist yet.
        if (oldVersion < 5 && !hasColumn(sqLiteDatabase, "transactions", "consumptions")) {
            // Existing rows get '{}' and 0 as defaults.
            sqLiteDatabase.execSQL("ALTER TABLE transactions ADD COLUMN consumptions STRING default '{}';");
            sqLiteDatabase.execSQL("ALTER TABLE transactions ADD COLUMN numberOfIssues INT default 0;");
        }
    }

    /**
     * Any query failure, such as a missing table, is treated as the column being absent.
     */
    private boolean hasColumn(SQLiteDatabase sqLiteDatabase, String tableName, String columnToCheck) {
        Cursor cursor = null;
        try {
            // Query no rows, only the column names
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
                    null);
            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (cursor.getColumnIndex(columnToCheck) != -1) {
                return true;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
