/*
 * Wraps one row of the package_infos table as a ContentValues copy. getPackageInfo loads the row
 * by package name and the getters read from the copy; setState followed by commitChange writes the
 * whole copy back by its _id. Static helpers look up a package's state, and save values by
 * inserting or updating its row.
 */
package com.alrolix.market.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.alrolix.downloads.Downloads;
import com.alrolix.market.model.PackageState;

import java.io.File;

/**
 * One row a package: its download/install state, its download row and its APK.
 */
public class PackageInfos {
	static final String TABLE = "package_infos";
	public static final Uri CONTENT_URI = PackageInfoProvider.uri(TABLE);

	private final ContentValues mValues = new ContentValues();

	public static PackageInfos getPackageInfo(ContentResolver cr, String pkg) {
		Cursor c = cr.query(CONTENT_URI, null, "package_name = ?", new String[] { pkg }, null);
		if (c == null) {
			return null;
		}
		try {
			// When several rows share the package name, the first is used; the cursor is closed on
			// every path once it is open.
			if (!c.moveToFirst()) {
				return null;
			}
			PackageInfos info = new PackageInfos();
			DatabaseUtils.cursorRowToContentValues(c, info.mValues);
			return info;
		} finally {
			c.close();
		}
	}

	/** The state of a package, or null when it has no row. */
	public static PackageState getPackageState(Context context, String pkg) {
		PackageInfos info = getPackageInfo(context.getContentResolver(), pkg);
		return info == null ? null : info.getState();
	}

	public static boolean isStatusCanInstall(PackageState state) {
		return state == PackageState.INSTALL_WAIT || state == PackageState.UPDATE_WAIT;
	}

	/** Writes a package's row, adding it when there is none. */
	public static void save(ContentResolver cr, String pkg, ContentValues values) {
		// Adds package_name to the caller's own values, so the written row always carries it.
		values.put("package_name", pkg);
		PackageInfos info = getPackageInfo(cr, pkg);
		if (info == null) {
			cr.insert(CONTENT_URI, values);
		} else {
			// by the row, so that its observers hear of it
			cr.update(ContentUris.withAppendedId(CONTENT_URI, info.getLong("_id")), values, null, null);
		}
	}

	public PackageState getState() {
		String state = mValues.getAsString("state");
		// A row without a state reads as INITIAL; a stored name that is not a PackageState makes
		// valueOf throw IllegalArgumentException.
		return state == null ? PackageState.INITIAL : PackageState.valueOf(state);
	}

	public void setState(PackageState state) {
		mValues.put("state", state.name());
	}

	public void commitChange(ContentResolver cr) {
		// Writes every column held in the copy, not just the state set since loading.
		cr.update(ContentUris.withAppendedId(CONTENT_URI, getLong("_id")), mValues, null, null);
	}

	public File getDownloadedApk(ContentResolver cr) {
		String path = mValues.getAsString("apk_path");
		return path == null ? null : new File(path);
	}

	public long getLong(String col) {
		Long v = mValues.getAsLong(col);
		// Returns -1 for a missing or null column, which also matches the default of download_id.
		return v == null ? -1 : v;
	}

	public String getString(String col) {
		return mValues.getAsString(col);
	}

	public Uri getDownloadUri() {
		// Without a download_id the id is -1, giving a URI that ends in -1.
		return ContentUris.withAppendedId(Downloads.CONTENT_URI, getLong("download_id"));
	}
}
