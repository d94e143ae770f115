/*
 * Defines and evolves the downloadedIssues SQLite table for LocalIssuesArchive and builds the
 * local broadcast intents the archive sends after inserts and deletions. createTables lays down
 * the full column set for a new database, while upgrade adds columns step by step to databases
 * created at older versions. The archive reference supplies currentDate for the date column
 * defaults added during upgrades.
 */
package com.ralsavia.reader.model.remotearchive;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class IssueDbSchema {

    /**
     * Source of currentDate, used as the default value of date columns added by upgrade.
     */
    private LocalIssuesArchive archive;

    IssueDbSchema(LocalIssuesArchive issuesArchive) {
        this.archive = issuesArchive;
    }

    /**
     * Called from onCreate for a new database only, so it must already contain every column the
     * upgrade steps add; a new column has to go both here and into a new versioned step.
     */
    public void createTables(SQLiteDatabase database) {
        String createDBStatement = "create table downloadedIssues"
                + " (_id integer primary key autoincrement, "
                + "publicationId text not null, "
                + "issueId text not null, "
                + "publicationName text not null, "
                + "issueName text not null, "
                + "aspectRatio text not null default 0, "
                + "issueDownloadDate text not null, "
                + "issueType text not null, "
                + "metadataUrl text not null, "
                + "publishedOn text not null, "
                + "issuePreview integer not null default 0, "
                + "metadataModifiedOn text not null, "
                + "thumbnailsUrl text not null, "
                + "tableOfContentsUrl text not null, "
                + "previewPages text not null, "
                + "productId  integer not null default -1, "
                + "storeProductId  integer not null default -1, "
                + "uniqueId  integer not null default -1, "
                + "assetsJson text not null, "
                + "unlockingTags text not null "
                + ");";

        database.execSQL(createDBStatement);
    }

    /**
     * Steps run in ascending version order and each runs only when oldVersion is below its
     * threshold, so an old database gets every later step. For example oldVersion 5 skips the
     * first three steps and runs those for 6, 7 and 8, adding publishedOn, issuePreview, the
     * metadata columns and unlockingTags. Only the first step catches SQLiteException; an error in
     * any later step propagates out of onUpgrade.
     */
    void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        addAspectRatioColumns(database, oldVersion, newVersion);
        addIssueTypeColumn(database, oldVersion);
        addMetadataUrlColumn(database, oldVersion);
        addPublishedOnColumns(database, oldVersion);
        addMetadataColumns(database, oldVersion);
        addUnlockingTagsColumn(database, oldVersion);
    }


    private void addAspectRatioColumns(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            // A failed ALTER here, for example when the column already exists, is logged and
            // skipped so the upgrade can go on.
            try {
                database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN aspectRatio REAL NOT NULL DEFAULT 0");
            } catch (SQLiteException error) {
                Logger.debug("Avoided SqliteException at onUpgrade from version" + oldVersion + " to " + newVersion + ". adding the aspect ratio");
            }

            try {
                // The default is evaluated once when the column is added, so every existing row
                // gets the upgrade time in UTC as its download date.
                database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN issueDownloadDate TEXT DEFAULT '" + archive.currentDate() + "' NOT NULL ");
            } catch (SQLiteException error) {
                Logger.debug("Avoided SqliteException at onUpgrade from version" + oldVersion + " to " + newVersion + ". adding the download date");
            }
        }
    }

    private void addIssueTypeColumn(SQLiteDatabase database, int oldVersion) {
        if (oldVersion < 4) {
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN issueType TEXT NOT NULL DEFAULT 'pdf'");
        }
    }

    private void addMetadataUrlColumn(SQLiteDatabase database, int oldVersion) {
        if (oldVersion < 5) {
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN metadataUrl TEXT NOT NULL DEFAULT '' ");
        }
    }

    private void addPublishedOnColumns(SQLiteDatabase database, int oldVersion) {
        if (oldVersion < 6) {
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN publishedOn TEXT NOT NULL DEFAULT '' ");
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN issuePreview INTEGER not null default 0");
        }
    }

    private void addMetadataColumns(SQLiteDatabase database, int oldVersion) {
        if (oldVersion < 7) {
            // As with the download date, existing rows receive the time of this upgrade as their
            // metadataModifiedOn.
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN metadataModifiedOn TEXT NOT NULL DEFAULT '" + archive.currentDate() + "' ");
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN thumbnailsUrl TEXT NOT NULL DEFAULT '' ");
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN tableOfContentsUrl TEXT NOT NULL DEFAULT '' ");
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN previewPages TEXT NOT NULL DEFAULT '' ");
            // -1 is the default for the three id columns, matching createTables.
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN productId INTEGER NOT NULL DEFAULT -1 ");
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN storeProductId INTEGER NOT NULL DEFAULT -1 ");
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN uniqueId INTEGER NOT NULL DEFAULT -1 ");
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN assetsJson TEXT NOT NULL DEFAULT '' ");
        }
    }

    private void addUnlockingTagsColumn(SQLiteDatabase database, int oldVersion) {
        if (oldVersion < 8) {
            database.execSQL("ALTER TABLE downloadedIssues ADD COLUMN unlockingTags TEXT NOT NULL DEFAULT '' ");
        }
    }

    /**
     * Packs the issue's fields into extras of a NEW_ISSUE_DOWNLOADED action for
     * LocalBroadcastManager; receivers read them by these exact key strings, so renaming a key
     * changes what they receive.
     */
    Intent createDownloadedIntent(Issue issue) {
        Intent intent = new Intent("com.ralsavia.archive.NEW_ISSUE_DOWNLOADED");

        intent.putExtra("issueId", issue.getIssueId());
        intent.putExtra("issueName", issue.getIssueName());
        intent.putExtra("pubblicationId", issue.getPublicationId());
        intent.putExtra("publicationName", issue.getPublicationName());
        intent.putExtra("aspectRatio", issue.getAspectRatio());
        intent.putExtra("archivedDate", issue.getDownloadDate());
        intent.putExtra("archivedType", issue.getType());
        intent.putExtra("archivedMetadataUrl", issue.getMetadataUrl());
        intent.putExtra("publishedOn", issue.getPublishedOn());
        intent.putExtra("issuePreview", issue.isPreview());

        intent.putExtra("metadataModifiedOn", issue.getMetadataModifiedOn());
        intent.putExtra("thumbnailsUrl", issue.getThumbnailsUrl());
        intent.putExtra("tocUrl", issue.getTableOfContentsUrl());
        intent.putExtra("previewPages", issue.getPreviewPagesJson());
        intent.putExtra("productId", issue.getProductId());
        intent.putExtra("storeproductId", issue.getStoreProductId());
        intent.putExtra("uniqueId", issue.getUniqueId());
        intent.putExtra("assetsJson", issue.getAssetsJson());
        intent.putExtra("unlockingTags", issue.getUnlockingTags());

        return intent;
    }

    Intent createDeletedIntent(List<PPIssue> deletedList) {
        Intent intent = new Intent("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED");
        // The raw ArrayList cast requires the caller to pass an ArrayList, which both callers in
        // LocalIssuesArchive do, and putParcelableArrayListExtra needs the elements to be
        // Parcelable.
        intent.putParcelableArrayListExtra("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED_LIST", (ArrayList) deletedList);
        return intent;
    }

}
