/*
 * Runs off the main thread. It queries the package-info provider for rows whose state is WAITING
 * or DOWNLOADING, then asks DownloadManager to pause each one by package name, passing false as
 * the second argument.
 */
package com.alrolix.market;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.PackageInfos;

/** Pauses every waiting or running download (background downloads are off). */
public class PauseAllDownloadTask extends AsyncTask<Void, Void, Void> {
	private final Context mContext;

	public PauseAllDownloadTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Cursor c = mContext.getContentResolver().query(PackageInfos.CONTENT_URI,
				new String[] { "package_name" }, "state = ? OR state = ?",
				new String[] { PackageState.WAITING.name(), PackageState.DOWNLOADING.name() }, null);
		// A null cursor skips the loop, so nothing is paused.
		if (c != null) {
			while (c.moveToNext()) {
				DownloadManager.getInstance(mContext).pause(c.getString(0), false);
			}
			c.close();
		}
		return null;
	}
}
