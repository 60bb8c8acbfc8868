/*
 * Serves the market's five SQLite tables from market.db. Query, insert, update and delete each
 * pick the table from the URI's first path segment through table(), and they pass selections
 * through Downloads.where and whereArgs together with the URI. Writes call notifyChange, which
 * reaches cursors from query and any other registered observers. bulkUpdateIngoredTable runs
 * outside the provider and writes patch data into the update table by package name.
 */
package com.alrolix.market.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.alrolix.downloads.Downloads;
import com.alrolix.market.iu.model.IUInfo;

import java.util.List;

/**
 * The market's own tables: package states, favourites, downloaded APKs, updates and installed
 * apps. A URI is content://AUTHORITY/table[/id].
 */
public class PackageInfoProvider extends ContentProvider {
	public static final String AUTHORITY = "com.alrolix.market.provider";

	/**
	 * Each entry is a table name, then a space, then its column list: onCreate prepends CREATE
	 * TABLE, and table() recognises a name by that prefix.
	 */
	static final String[] TABLES = {
			PackageInfos.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, title TEXT,"
					+ " state TEXT, download_id INTEGER DEFAULT -1, apk_path TEXT, version_code INTEGER,"
					+ " leisure INTEGER DEFAULT 0)",
			CollectAppInfo.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, app_name TEXT,"
					+ " package_name TEXT, size REAL, score INTEGER, version TEXT, icon_url TEXT, desc_short TEXT)",
			DownloadedPkgInfo.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, title TEXT,"
					+ " apk_path TEXT, version_name TEXT, version_code INTEGER, size INTEGER)",
			IgnoredPkgsInfo.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkgname TEXT, name TEXT,"
					+ " version_name TEXT, version_code INTEGER, app_id INTEGER, apk_url TEXT, size INTEGER,"
					+ " flg INTEGER DEFAULT 0, xpk INTEGER DEFAULT 0, iu_size INTEGER DEFAULT 0, iu_url TEXT,"
					+ " to_md5 TEXT, md5_sent INTEGER DEFAULT 0)",
			LocalInstalledAppInfo.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
					+ " version_name TEXT, version_code INTEGER, title TEXT, size INTEGER,"
					+ " last_update_time INTEGER, system INTEGER DEFAULT 0)" };

	private SQLiteOpenHelper mHelper;

	static Uri uri(String table) {
		return Uri.parse("content://" + AUTHORITY + "/" + table);
	}

	@Override
	public boolean onCreate() {
		// This is version 1 of market.db; SQLiteOpenHelper opens the file only on the first
		// get*Database call, and runs onCreate then if the database is new.
		mHelper = new SQLiteOpenHelper(getContext(), "market.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String t : TABLES) {
					db.execSQL("CREATE TABLE " + t);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		String name = uri.getPathSegments().get(0);
		for (String t : TABLES) {
			if (t.startsWith(name + " ")) {
				return name;
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(table(uri), projection,
				Downloads.where(uri, selection), Downloads.whereArgs(uri, selectionArgs), null, null,
				sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in -1.
		Uri row = ContentUris.withAppendedId(uri, id);
		// Notifies on the row URI; observers of the table URI that registered for descendants hear
		// it too.
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().update(table(uri), values,
				Downloads.where(uri, selection), Downloads.whereArgs(uri, selectionArgs));
		// Observers are notified only when at least one row changed.
		if (n > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().delete(table(uri), Downloads.where(uri, selection),
				Downloads.whereArgs(uri, selectionArgs));
		if (n > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Stores each package's incremental-update patch on its update row. */
	public static void bulkUpdateIngoredTable(List<IUInfo> list, Context context) {
		// For each IUInfo, sets the size, URL and MD5 on the row whose pkgname matches. A package
		// with no row there is left out, and an empty list does nothing.
		for (IUInfo info : list) {
			ContentValues values = new ContentValues();
			values.put("iu_size", info.size);
			values.put("iu_url", info.downloadUrl);
			values.put("to_md5", info.to_md5);
			context.getContentResolver().update(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, values,
					"pkgname = ?", new String[] { info.pkgName });
		}
	}
}
