package com.ralsavia.reader.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralsavia.reader.PPApplication;

/**
 * This class hides the creation and maintenance of a local database used to store the last page looked at for an
 * issue.
 */
public class PageStore extends SQLiteOpenHelper {

	/**
	 * Changing the schema requires bumping DATABASE_VERSION and filling onUpgrade, which currently
	 * does nothing.
	 */
	private static final String DATABASE_NAME = "dbCurrentPages";
	private static final int DATABASE_VERSION = 1;

	private static final String PAGE_TABLE_NAME = "currentPages";
	private static final String ISSUE_COLUMN = "_issueId";
	private static final String PAGE_NUMBER_COLUMN = "pageNumber";
	private static final String DATABASE_CREATE = "create table " + PAGE_TABLE_NAME + " (" + ISSUE_COLUMN
			+ " text primary key, " + PAGE_NUMBER_COLUMN + " integer not null);";

	/**
	 * Constructor, sets up the helper for the current pages database.
	 */
	public PageStore() {
		super((Context) PPApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Saves the current page number for a particular issue in the local database.
	 */
	public void savePage(int pageNumber, String publicationId, String issueId) {

		// Key is "publicationId/issueId"; a null id becomes the text "null", so different nulls
		// share one row.
		String issue = issueKey(publicationId, issueId);

		ContentValues values = new ContentValues();
		values.put(ISSUE_COLUMN, issue);
		values.put(PAGE_NUMBER_COLUMN, pageNumber);

		SQLiteDatabase db = getWritableDatabase();
		// Update first, insert only when no row matched, giving an upsert on the primary key
		// without a replace conflict.
		int affected = db.update(PAGE_TABLE_NAME, values, ISSUE_COLUMN + " =?", new String[] { issue });
		if (affected == 0) {
			db.insert(PAGE_TABLE_NAME, null, values); // record doesn't exist, create it
		}

		db.close();
	}

	/**
	 * Returns the page number saved for a specified issue, default value is 1.
	 */
	public int getPage(String publicationId, String issueId) {
		return getPage(publicationId, issueId, 1); // default page
	}

	public int getPage(String publicationId, String issueId, int defaultPage) {

		int issuePage = defaultPage;
		String issue = issueKey(publicationId, issueId);

		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(PAGE_TABLE_NAME, new String[] { ISSUE_COLUMN, PAGE_NUMBER_COLUMN },
					ISSUE_COLUMN + "=?", new String[] { issue }, null, null, null, null);

			// Cursor is closed only when a row is found; an empty result leaves it open.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Parse failures and database errors are caught below and fall back to
				// defaultPage.
				issuePage = Integer.parseInt(cursor.getString(1));
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
			Log.w("ReaderLog", "PPCurrentPagePersistenceHelper.getSavedPageNumberForIssue - Exception querying for current page",
					e);
		}

		return issuePage;
	}

	/**
	 * Deletes any saved page number for a specified issue.
	 */
	public int removePage(String publicationId, String issueId) {

		int rows = 0;

		try {
			SQLiteDatabase db = getWritableDatabase();
			rows = db.delete(PAGE_TABLE_NAME, ISSUE_COLUMN + "=?", new String[] { issueKey(publicationId, issueId) });
			db.close();
		} catch (Exception e) {
			Log.w("ReaderLog", "PPCurrentPagePersistenceHelper.removeSavedPageNumberForIssue - Exception deleting row", e);
		}

		// Returns 0 when nothing was deleted or the delete failed.
		return rows;
	}

	private String issueKey(String publicationId, String issueId) {
		return String.format("%s/%s", publicationId, issueId);
	}
}
