/*
 * Stores downloaded issues in the downloadedIssues SQLite table, keyed by publication id, issue id
 * and preview flag, and announces inserts and deletions through LocalBroadcastManager.
 * IssueDbSchema creates and upgrades the table and builds the intents. Database work calls open to
 * set the shared database field and closes it when done, mostly inside synchronized blocks on
 * lock, so a lookup nested in another operation leaves the database closed and the outer code
 * reopens it. Listing runs on a new thread and answers through ArchiveCallback, while removal with
 * notification goes through IssueLoadTask and clearing of cached pages through PageStore.
 */
package com.ralsavia.reader.model.remotearchive;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.task.IssueLoadTask;
import com.ralsavia.reader.model.task.IssueSaveTask;
import com.ralsavia.reader.support.IssueListener;
import com.ralsavia.reader.support.PageStore;
import com.ralsavia.reader.support.VoidCallback;
import com.ralsavia.reader.logging.Logger;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class LocalIssuesArchive extends SQLiteOpenHelper implements IssueArchive {

	private final Context context;
	/**
	 * Serializes the open, use and close sequences on the shared database field; the monitor is
	 * reentrant, so hasIssue can hold it while calling getIssue, which takes it again.
	 */
	private final Object lock = new Object();

	/**
	 * Set by open and closed after each operation, so it is usable only between an open call and
	 * the next close.
	 */
	private SQLiteDatabase database;
	private DateFormat dateFormat;
	private IssueDbSchema schemaHelper;

	@SuppressLint("SimpleDateFormat")
	public LocalIssuesArchive(Context context) {
		// Version 8 is passed to SQLiteOpenHelper, and a database at a lower version is handed to
		// onUpgrade, whose steps cover versions below 8; raising it needs a new step in
		// IssueDbSchema.upgrade and the column in createTables.
		super(context, "dbIssues", null, 8);

		this.context = context;
		// Timestamps are formatted in UTC as year-month-day and 24-hour time, used for download
		// dates and upgrade defaults.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.schemaHelper = new IssueDbSchema(this);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		schemaHelper.createTables(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		schemaHelper.upgrade(database, oldVersion, newVersion);
	}

	/**
	 * getWritableDatabase creates or upgrades the database on first use and reopens it after a
	 * close, so calling open before each operation is what makes the repeated close calls
	 * workable.
	 */
	public IssueArchive open() throws SQLException {
		database = getWritableDatabase();
		Logger.debug("DATABASE Opening " + database);
		return this;
	}

	@Override
	public void close() {
		Logger.debug("DATABASE Closing " + database);
		database.close();
	}

	/**
	 * Builds an OR of publicationId=? terms, one per filter entry: ["a", "b"] gives
	 * "publicationId=? OR publicationId=?" with args {"a", "b"}, and a null or empty filter leaves
	 * the where clause null so all rows return. The sortDirection argument is a column name that
	 * gets DESC appended, so publishedOn becomes "publishedOn DESC ". The caller owns the cursor
	 * and must close it and the database.
	 */
	private Cursor queryIssues(String sortDirection, ArrayList<String> publicationsFilter) {
		String[] columns = ArchiveColumns.columns;
        String whereClause = null;
        String[] whereArgs = null;

        if (publicationsFilter != null && publicationsFilter.size() > 0) {
            whereClause = "";
            whereArgs = new String[publicationsFilter.size()];
            for (int i = 0; i < publicationsFilter.size(); i++) {
                whereClause = whereClause.concat("publicationId=?");
                whereArgs[i] = publicationsFilter.get(i);
                if (i < publicationsFilter.size() - 1) {
                    whereClause = whereClause.concat(" OR ");
                }
            }
        }

		if (!TextUtils.isEmpty(sortDirection)) {
			sortDirection = sortDirection + " DESC ";
		}

		open();
		return database.query("downloadedIssues", columns, whereClause, whereArgs,
				null, null, sortDirection);
	}

	/**
	 * The broadcast is sent regardless of whether insertIssue added a row.
	 */
	public void archiveIssue(Issue issue) {
		insertIssue(issue);

        Intent intent = schemaHelper.createDownloadedIntent(issue);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

    @Override
    public void addIssue(PPIssue issue) {
        if(issue != null) {
            // The current UTC time is handed to the Issue constructor together with the PPIssue.
            Issue archArt = new Issue(issue, currentDate());
            archiveIssue(archArt);
        }
    }

    @Override
    public void removeIssue(String publicationId, String issueId) {
        // Deletes only the non-preview row and broadcasts it as a one-element deleted list.
        deleteIssue(publicationId, issueId, false);
    }

	/**
	 * Removes the matching row and broadcasts an ISSUE_ARCHIVED_DELETED list holding one PPIssue
	 * built from the ids, with the preview flag passed to setLoaded; preview must not be null,
	 * since deleteRow unboxes it.
	 */
	public void deleteIssue(final String publicationId, final String issueId, final Boolean preview) {
		deleteRow(publicationId, issueId, preview);

        PPIssue issue = new PPIssue(publicationId, issueId);
        issue.setLoaded(preview);
		ArrayList<PPIssue> deletedList = new ArrayList<>(1);
		deletedList.add(issue);

		Intent intent = schemaHelper.createDeletedIntent(deletedList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Issues missing any of the two ids or two names are skipped without any write.
	 */
	private void insertIssue(Issue issue) {
		if ((issue.getPublicationId() == null) || (issue.getIssueId() == null)
				|| (issue.getPublicationName() == null)
				|| (issue.getIssueName() == null)) {
			return;
		}


		if (!issue.isPreview()) {
			//if a non preview is archived, try to delete also the archived preview for the same issue
			deleteRow(issue.getPublicationId(), issue.getIssueId(), Boolean.valueOf(true));
		}

		// inserts the issue only if it is not in the db yet
		if (!isIssueDownloaded(issue.getPublicationId(), issue.getIssueId(), issue.isPreview())) {
			// isIssueDownloaded closed the database on its way out, so it is reopened here before
			// the insert.
			synchronized (lock) {
				open();
				ContentValues values = issue.toContentValues();
				database.insert("downloadedIssues", null, values);
				close();
			}
		}
	}

	@Override
	public void updateIssues(ArrayList<Issue> issues) {
		if(issues == null || issues.isEmpty()) {
			return;
		}

		synchronized (lock) {
			open();
			// The WHERE clause matches on issue and publication id only, so the preview and the
			// non-preview row of an issue both receive the same values.
			for (Issue issue : issues) {
				if(issue != null) {
					String sqlQuery = "UPDATE downloadedIssues"
							+ " SET metadataModifiedOn = ?, "
							+ "thumbnailsUrl = ?, "
							+ "tableOfContentsUrl = ?, "
							+ "previewPages = ?, "
							+ "productId = ?, "
							+ "storeProductId = ?, "
							+ "uniqueId = ?, "
							+ "assetsJson = ?, "
							+ "unlockingTags = ?"
							+ " WHERE issueId = ? AND publicationId = ?";
					// Every value is bound as text, and a null field is stored as an empty string,
					// as the columns are not null.
					Object[] bindArgs = new Object[]{
							textOrEmpty(issue.getMetadataModifiedOn()),
							textOrEmpty(issue.getThumbnailsUrl()),
							textOrEmpty(issue.getTableOfContentsUrl()),
							textOrEmpty(issue.getPreviewPages()),
							textOrEmpty(issue.getProductId()),
							textOrEmpty(issue.getStoreProductId()),
							textOrEmpty(issue.getUniqueId()),
							textOrEmpty(issue.getAssetsJson()),
							textOrEmpty(issue.getUnlockingTagsString()),
							String.valueOf(issue.getIssueId()),
							String.valueOf(issue.getPublicationId())
					};
					database.execSQL(sqlQuery, bindArgs);
				}
			}
			close();
		}
	}

    @Override
	public void removeIssueAndNotify(final String publicationId, final String issueId, final Boolean preview, final IssueListener listener, boolean isWeb) {
		Log.d("Ralsavia", "PPLocalIssuesArchive.deleteIssue - deleting issue");
		removeIssueInBackground(publicationId, issueId, new IssueListener() {
			@Override
			public void onIssueSelected(PPIssue issue) {
				// deleting the issue from database and clearing its cached pages
				deleteRow(publicationId, issueId, preview);
				clearCache(issueId, publicationId);
				if (listener != null) {
					listener.onIssueSelected(issue);
				}
			}
		});
	}

	/**
	 * preview is unboxed to "1" or "0" to match the integer issuePreview column; deleting a row
	 * that does not exist changes nothing.
	 */
	private void deleteRow(String publicationId, String issueId,
                           Boolean preview) {
		String whereArgs[] = new String[]{publicationId, issueId,
                (preview ? "1" : "0")};
		synchronized (lock) {

			open();
			database.delete("downloadedIssues",
                    "publicationId=? AND issueId=? AND issuePreview=?", whereArgs);
			close();
		}
	}

	private void clearCache(String issueId, String publicationId) {
		PageStore archiveStore = new PageStore();
		archiveStore.removePage(issueId, publicationId);
	}

	private void removeIssueInBackground(String publicationName, String issueName, IssueListener listener) {
		new IssueLoadTask(this, publicationName, issueName, listener).execute();
	}

	/**
	 * A row whose Issue construction throws IOException is logged and left out, so the list can be
	 * shorter than the cursor count.
	 */
	private ArrayList<Issue> queryIssuesList(String sortColumn, ArrayList<String> publicationsFilter) {
		ArrayList<Issue> issues = new ArrayList<>();
		synchronized (lock) {
			Cursor cursor = queryIssues(sortColumn, publicationsFilter);
			Logger.debug("Issues list count: " + cursor.getCount());
			while (cursor.moveToNext()) {
				try {
					Issue issue = new Issue(cursor, currentDate());
					issues.add(issue);
				} catch (IOException e) {
					Log.e("Ralsavia","PPLocalIssuesArchive.getArchiveIssues - IOException, file error: "
									+ e.getMessage());
				}
			}
			cursor.close();
			close();
		}

		Log.d("Ralsavia", "PPLocalIssuesArchive.getArchivedIssuesList: " + issues);
		return issues;
	}

	/**
	 * Exact match including the preview flag: a preview row does not count when preview is false.
	 */
	@Override
	public boolean isIssueDownloaded(String pubName, String issueName,
                                     Boolean preview) {

		synchronized (lock) {

			Issue archiveIssue = getDownloadedIssue(pubName, issueName, preview);

			return archiveIssue != null;
		}
	}

	/**
	 * Takes only the first matching row. Any exception is logged and yields null, and the finally
	 * block closes the database, so callers that go on using it must call open again.
	 */
	public Issue getDownloadedIssue(String pubName, String issueName,
                                    Boolean preview) {
		Issue archiveIssue = null;
		try {
			String[] columns = ArchiveColumns.columns;
			String whereArgs[] = new String[]{pubName, issueName,
                    (preview ? "1" : "0")};
			open();
			if (database == null) {
				return null;
			}
			Logger.debug("DATABASE getDownloaded");
			Cursor cursor = database.query("downloadedIssues", columns,
					"publicationId=? AND issueId=? AND issuePreview=?", whereArgs, null, null,
					null);

			while (cursor.moveToNext() && archiveIssue == null) {
				archiveIssue = new Issue(cursor, currentDate());
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Ralsavia",
					"PPIssueArchive.getArchivedIssue throws exception", e);
		}
		finally {
			close();
		}
		return archiveIssue;
	}

	@Override
	public boolean hasIssue(String pubName, String issueName) {
		synchronized (lock) {

			Issue archiveIssue = getIssue(pubName, issueName);

			return archiveIssue != null;
		}
	}

	@Override
	public Issue getIssue(String pubName, String issueName) {
		synchronized (lock) {
			Issue archiveIssue = getDownloadedIssue(pubName, issueName, false);

			if (archiveIssue == null) {
				archiveIssue = getDownloadedIssue(pubName, issueName, true);
			}

			return archiveIssue;
		}
	}

    @Override
    public void checkIssueArchived(final String pubName, final String issueName, final ResultCallback<Boolean> callback) {
        if (callback != null) {
            boolean archived = isIssueDownloaded(pubName, issueName, false);
            callback.onResult(archived);
        }
    }

    @Override
    public void loadIssuesByPublishedOn(final ArchiveCallback<ArrayList<Issue>> callback, final ArrayList<String> publicationsFilter) {
        loadIssues(callback, "publishedOn", publicationsFilter);
    }

    @Override
    public void loadIssuesByPublicationId(final ArchiveCallback<ArrayList<Issue>> callback, final ArrayList<String> publicationsFilter) {
        loadIssues(callback, "publicationId", publicationsFilter);
    }

    /**
     * Each call starts a new thread; the callback runs on that thread, not the caller's, and with
     * a null callback no query is made.
     */
    private void loadIssues(final ArchiveCallback<ArrayList<Issue>> callback, final String column, final ArrayList<String> publicationsFilter) {
        Thread loadArchiveThread = new Thread(new Runnable() {
            public void run() {
                if (callback != null) {
					ArrayList<Issue> archiveIssues = queryIssuesList(column, publicationsFilter);

					callback.accept(archiveIssues);
                }
            }
        });
        loadArchiveThread.start();
    }

	@Override
	public void updateIssueFiles(ArrayList<Issue> issues, VoidCallback callback) {
    	new IssueSaveTask(this, issues, callback).execute();
	}

	/**
	 * Each removal's listener adds its issue to the shared removed list, and the broadcast goes
	 * out when that list reaches the input size: with three issues it fires on the third callback.
	 * The last argument passed on is true for any type other than hpub, compared ignoring case.
	 */
	public void sendDownloadBroadcast(ArrayList<Issue> deletedIssues) {
        // Removes the issues and notifies once all of them are deleted
        if (deletedIssues != null) {
            final int count = deletedIssues.size();
            final ArrayList<PPIssue> removed = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                Issue issue = deletedIssues.get(i);
                if (issue != null) {
                    IssueListener listener = new IssueListener() {

                        @Override
                        public void onIssueSelected(PPIssue issue) {
                            removed.add(issue);

                            if (removed.size() == count) {
                                // Send an Intent with an action named "com.ralsavia.archive.ISSUE_ARCHIVED_DELETED".
                                Intent intent = schemaHelper.createDeletedIntent(removed);
                                // Broadcast it.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    };
                    removeIssueAndNotify(issue.getPublicationId(), issue.getIssueId(),
                            issue.isPreview(), listener, !issue.getType().equalsIgnoreCase("hpub"));
                }
            }
        }

    }

	/**
	 * Package-private so IssueDbSchema can use it for column defaults.
	 */
	String currentDate() {
		Date now = new Date();
		return formatDate(now);
	}

	private String formatDate(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * Turns null into "" for the not null columns and anything else into its string form, so a
	 * productId of -1 becomes "-1".
	 */
	private static String textOrEmpty(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	public Context getContext() {
		return context;
	}
}
