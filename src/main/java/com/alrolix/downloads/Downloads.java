/*
 * A content provider over one SQLite table of downloads, addressed as CONTENT_URI for the table or
 * CONTENT_URI/<id> for one row. where and whereArgs turn a row URI into an _id condition for
 * query, update and delete, and each change notifies observers of the URI used.
 */
package com.alrolix.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The download table: one row a download, with its URL, file, bytes and status.
 */
public class Downloads extends ContentProvider {
	public static final String AUTHORITY = "com.alrolix.downloads";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");

	public static final String PACKAGE_NAME = "package_name";
	public static final String TITLE = "title";
	public static final String URI = "uri";
	public static final String DATA = "_data";
	public static final String CURRENT_BYTES = "current_bytes";
	public static final String TOTAL_BYTES = "total_bytes";
	public static final String STATUS = "status";

	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_PAUSED = 197;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_ERROR = 491;

	private static final String TABLE = "downloads";
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Byte counts default to 0 done and -1 total, the value DownloadManager also
				// writes for an unknown size.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ PACKAGE_NAME + " TEXT, " + TITLE + " TEXT, " + URI + " TEXT, " + DATA
						+ " TEXT, " + CURRENT_BYTES + " INTEGER DEFAULT 0, " + TOTAL_BYTES
						+ " INTEGER DEFAULT -1, " + STATUS + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Adds "_id = ?" for a row URI. */
	public static String where(Uri uri, String selection) {
		// A table URI has one path segment and passes the selection through unchanged.
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// The caller's selection is put in parentheses, so an OR inside it cannot escape the _id
		// test.
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	/**
	 * Keeps step with where: the row id goes first to match the leading "_id = ?". Example:
	 * .../download/5 with args ["200"] gives ["5", "200"].
	 */
	public static String[] whereArgs(Uri uri, String[] args) {
		if (uri.getPathSegments().size() < 2) {
			return args;
		}
		int n = args == null ? 0 : args.length;
		String[] all = new String[n + 1];
		all[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(args, 0, all, 1, n);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Cursors returned here learn of later changes notified on this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		Uri row = ContentUris.withAppendedId(CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
		// Observers hear of an update or delete only when a row changed.
		if (n > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
		if (n > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The row of a package's download, or null. */
	static Cursor queryPackage(Context context, String pkg) {
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, PACKAGE_NAME + " = ?",
				new String[] { pkg }, null);
		if (c != null && !c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}
}
