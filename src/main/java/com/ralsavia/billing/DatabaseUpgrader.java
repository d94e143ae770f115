/*
 * Hook that migrates a SQLite database schema from oldVersion to version.
 */
package com.ralsavia.billing;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseUpgrader {

    void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int version);
}
