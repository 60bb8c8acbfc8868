/*
 * Keeps one row per package download in the Downloads provider and one state per package in
 * PackageInfos, and runs each queued download as a DownloadTask on a two-thread pool.
 * scheduleDownload writes the row, marks the package WAITING and queues a task. pause, ignoreWait
 * and cancel set the task's stop flag and move the stored state. The task checks both before it
 * starts and checks the flag while it streams the file. A finished file gets an install or update
 * state, a DownloadedPkgInfo record and, unless queued as leisure, a notification; PackageReceiver
 * resets that state once the package is installed.
 */
package com.alrolix.downloads;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.alrolix.market.AsyncTaskNotifier;
import com.alrolix.market.CheckInstallLocationTask;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.MarketConstants;
import com.alrolix.market.iu.util.IncrementUpdateUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.DownloadedPkgInfo;
import com.alrolix.market.provider.LocalInstalledAppInfo;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.util.Log;
import com.alrolix.market.util.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads APKs from their URL into MarketConstants.DEFAULT_DIR/apk, two at a time; the others
 * wait in the queue. A paused or failed download goes on from the bytes it has.
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	private static final int MAX_RUNNING = 2;
	private static DownloadManager sInstance;

	private final Context mContext;
	private final ContentResolver mResolver;
	/**
	 * At most two tasks download at once; the rest wait in the pool's queue with their package
	 * WAITING.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_RUNNING);
	/**
	 * Holds the latest task per package; run removes an entry only if it still maps to that task,
	 * so a newer task for the same package stays.
	 */
	private final ConcurrentHashMap<String, DownloadTask> mTasks = new ConcurrentHashMap<String, DownloadTask>();

	private DownloadManager(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new DownloadManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void scheduleDownload(Asset asset) {
		scheduleDownload(asset, false);
	}

	/**
	 * Queues an asset's APK; leisure marks a Wi-Fi idle download. An asset with only a package
	 * name goes on with that package's download.
	 */
	public void scheduleDownload(Asset asset, boolean leisure) {
		String pkg = asset.pkgName;
		DownloadTask running = mTasks.get(pkg);
		// A live task is not queued twice; a stopped one is handed to the new task as its
		// predecessor.
		if (running != null && !running.mStopped) {
			return;
		}
		PackageInfos info = PackageInfos.getPackageInfo(mResolver, pkg);
		long id = info == null ? -1 : info.getLong("download_id");
		Cursor c = id < 0 ? null : mResolver.query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
				new String[] { Downloads.URI, Downloads.STATUS }, null, null, null);
		String url = c != null && c.moveToFirst() ? c.getString(0) : null;
		boolean done = url != null && c.getInt(1) == Downloads.STATUS_SUCCESS;
		if (c != null) {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(Downloads.STATUS, Downloads.STATUS_PENDING);
		// a new URL, or a download done before, starts from the first byte
		if (url == null || done || (asset.apkUrl != null && !asset.apkUrl.equals(url))) {
			// With neither a URL from the asset nor a finished earlier download there is nothing
			// to fetch, as when restrartAllResumed passes an asset holding only the package name
			// and no row exists.
			if (asset.apkUrl == null && !done) {
				return;
			}
			File file = new File(MarketConstants.DEFAULT_DIR + "/apk", pkg + ".apk");
			// The old file goes first, so the new download does not append to bytes of another URL
			// or of the finished APK.
			file.delete();
			values.put(Downloads.PACKAGE_NAME, pkg);
			if (asset.name != null) {
				values.put(Downloads.TITLE, asset.name);
			}
			values.put(Downloads.URI, asset.apkUrl != null ? asset.apkUrl : url);
			values.put(Downloads.DATA, file.getPath());
			values.put(Downloads.CURRENT_BYTES, 0);
			values.put(Downloads.TOTAL_BYTES, asset.size > 0 ? asset.size : -1);
			if (url == null) {
				id = ContentUris.parseId(mResolver.insert(Downloads.CONTENT_URI, values));
			} else {
				mResolver.update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), values, null, null);
			}
		} else {
			// Resuming: only the status changes, so the row keeps its file and byte count and the
			// task later sends a Range request from the file's length.
			mResolver.update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), values, null, null);
		}
		ContentValues state = new ContentValues();
		state.put("state", PackageState.WAITING.name());
		state.put("download_id", id);
		state.put("leisure", leisure ? 1 : 0);
		if (asset.name != null) {
			state.put("title", asset.name);
			state.put("version_code", asset.versionCode);
		}
		PackageInfos.save(mResolver, pkg, state);
		// Example: pause, then scheduleDownload. The paused task is still in mTasks with mStopped
		// set, so it becomes mPrevious and the new task waits for it to release its lock.
		DownloadTask task = new DownloadTask(pkg, id, running);
		mTasks.put(pkg, task);
		mExecutor.execute(task);
	}

	/** Stops a running or waiting download; it can go on later. */
	public void pause(String pkg, boolean byUser) {
		stop(pkg, PackageState.DOWNLOADING_PAUSED);
	}

	/** Takes a waiting download out of the queue until it is started again. */
	public void ignoreWait(String pkg) {
		stop(pkg, PackageState.WAITING_IGNORED);
	}

	public void exitPause(String pkg, boolean byUser) {
		pause(pkg, byUser);
	}

	/** Goes on with a paused, put-off or failed download. */
	public void restrartAllResumed(String pkg) {
		PackageState state = PackageInfos.getPackageState(mContext, pkg);
		if (state != null && (state.isDownloadingPaused() || state.isWaitingIgnored()
				|| state.isDownloadFailed())) {
			Asset asset = new Asset();
			asset.pkgName = pkg;
			scheduleDownload(asset);
		}
	}

	/** Drops a package's download, its file, its state and its row in the download history. */
	public synchronized void cancel(String pkg) {
		DownloadTask task = mTasks.remove(pkg);
		if (task != null) {
			task.mStopped = true;
		}
		PackageInfos info = PackageInfos.getPackageInfo(mResolver, pkg);
		if (info != null) {
			Uri download = info.getDownloadUri();
			Cursor c = mResolver.query(download, new String[] { Downloads.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					new File(c.getString(0)).delete();
				}
				c.close();
			}
			mResolver.delete(download, null, null);
			mResolver.delete(ContentUris.withAppendedId(PackageInfos.CONTENT_URI, info.getLong("_id")), null, null);
		}
		mResolver.delete(DownloadedPkgInfo.CONTENT_URI, "package_name = ?", new String[] { pkg });
	}

	/**
	 * Shared by pause and ignoreWait. It holds the manager's lock, as does the check a task makes
	 * before marking itself DOWNLOADING. So either the task sees the flag and never starts
	 * downloading, or this method sees DOWNLOADING and moves the state.
	 */
	private synchronized void stop(String pkg, PackageState to) {
		DownloadTask task = mTasks.get(pkg);
		if (task != null) {
			task.mStopped = true;
		}
		PackageInfos info = PackageInfos.getPackageInfo(mResolver, pkg);
		if (info != null && (info.getState().isDownloading() || info.getState().isWaiting())) {
			info.setState(to);
			info.commitChange(mResolver);
			ContentValues values = new ContentValues();
			values.put(Downloads.STATUS, Downloads.STATUS_PAUSED);
			mResolver.update(info.getDownloadUri(), values, null, null);
		}
	}

	private class DownloadTask implements Runnable {
		final String mPkg;
		final long mId;
		final DownloadTask mPrevious;
		volatile boolean mStopped;

		DownloadTask(String pkg, long id, DownloadTask previous) {
			mPkg = pkg;
			mId = id;
			mPrevious = previous;
		}

		@Override
		public void run() {
			// a stopped task of the same package may still be writing the file
			if (mPrevious != null) {
				// Taking and releasing the predecessor's lock waits until it leaves download(),
				// because run holds that lock the whole time.
				synchronized (mPrevious) {
				}
			}
			synchronized (this) {
				// A pause or ignoreWait while the task sat in the queue has already moved the
				// state off WAITING, so the task ends without downloading.
				if (!mStopped && PackageInfos.getPackageState(mContext, mPkg) == PackageState.WAITING) {
					download();
				}
			}
			mTasks.remove(mPkg, this);
		}

		private void download() {
			Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, mId);
			Cursor c = mResolver.query(uri, null, null, null, null);
			if (c == null || !c.moveToFirst()) {
				return;
			}
			String url = c.getString(c.getColumnIndex(Downloads.URI));
			File file = new File(c.getString(c.getColumnIndex(Downloads.DATA)));
			String title = c.getString(c.getColumnIndex(Downloads.TITLE));
			c.close();
			// a pause or cancel since the queue's check wins
			synchronized (DownloadManager.this) {
				if (mStopped) {
					return;
				}
				setState(PackageState.DOWNLOADING, null);
			}
			ContentValues values = new ContentValues();
			values.put(Downloads.STATUS, Downloads.STATUS_RUNNING);
			mResolver.update(uri, values, null, null);

			long have = file.exists() ? file.length() : 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				// A 200 means the server sent the whole file despite any Range, so counting
				// restarts at zero and the file is overwritten. A 206 appends. Any other code
				// fails.
				if (code == HttpURLConnection.HTTP_OK) {
					have = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				// getContentLength is this response's size, or -1 if unknown. Example: 1,000,000
				// bytes on disk and a 206 of 4,000,000 give a total of 5,000,000.
				long total = have + conn.getContentLength();
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file, have > 0);
				values.put(Downloads.TOTAL_BYTES, total);
				byte[] buf = new byte[8192];
				long shown = 0;
				try {
					// The flag is checked before each read of up to 8 KiB, so a stop ends the loop
					// within one buffer.
					for (int n; !mStopped && (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						have += n;
						// Progress reaches the provider each 32 KiB rather than each buffer,
						// limiting writes and change notifications.
						if (have - shown >= 32 * 1024) {
							shown = have;
							values.put(Downloads.CURRENT_BYTES, have);
							mResolver.update(uri, values, null, null);
						}
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
				values.put(Downloads.CURRENT_BYTES, have);
				// A stopped task records how far it got and returns, keeping the partial file for
				// a later resume and setting no package state itself.
				if (mStopped) {
					mResolver.update(uri, values, null, null);
					return;
				}
				// When the length is unknown, total is at most have, so this check only bites when
				// the server gave a length.
				if (total > 0 && have < total) {
					throw new IOException("short read " + have + "/" + total);
				}
				// A null result from mergePatch counts as failure and ends in the catch below,
				// like a network error.
				if (IncrementUpdateUtils.mergePatch(mContext, mPkg, file) == null) {
					throw new IOException("patch merge failed");
				}
				values.put(Downloads.STATUS, Downloads.STATUS_SUCCESS);
				mResolver.update(uri, values, null, null);
				completed(file, title);
			} catch (IOException e) {
				Log.w(TAG, mPkg + " failed: " + e);
				values.put(Downloads.STATUS, Downloads.STATUS_ERROR);
				values.put(Downloads.CURRENT_BYTES, file.exists() ? file.length() : 0);
				mResolver.update(uri, values, null, null);
				// If the task was stopped, the state that stop or cancel set wins over
				// DOWNLOAD_FAILED.
				if (!mStopped) {
					setState(PackageState.DOWNLOAD_FAILED, null);
				}
			}
		}

		private void completed(File file, String title) {
			boolean installed;
			try {
				// getPackageInfo throws for a package that is not installed, which the catch turns
				// into INSTALL_WAIT.
				installed = mContext.getPackageManager().getPackageInfo(mPkg, 0) != null;
			} catch (Exception e) {
				installed = false;
			}
			setState(installed ? PackageState.UPDATE_WAIT : PackageState.INSTALL_WAIT, file);
			ContentValues values = new ContentValues();
			values.put("package_name", mPkg);
			values.put("title", title);
			values.put("apk_path", file.getPath());
			values.put("size", file.length());
			mResolver.delete(DownloadedPkgInfo.CONTENT_URI, "package_name = ?", new String[] { mPkg });
			mResolver.insert(DownloadedPkgInfo.CONTENT_URI, values);
			PackageInfos info = PackageInfos.getPackageInfo(mResolver, mPkg);
			// A download queued with leisure set to 1 finishes silently; the row id, cut to int,
			// serves as the notification id.
			if (info != null && info.getLong("leisure") != 1) {
				AsyncTaskNotifier.getInstance(mContext).showDownloadCompleteNotification((int) mId, title,
						"下载完成，点击安装", file);
			}
		}

		private void setState(PackageState state, File apk) {
			ContentValues values = new ContentValues();
			values.put("state", state.name());
			if (apk != null) {
				values.put("apk_path", apk.getPath());
			}
			PackageInfos.save(mResolver, mPkg, values);
		}
	}

	/** Package events: an installed package leaves the download states; the table of installed apps follows. */
	public static class PackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pkg = intent.getData().getSchemeSpecificPart();
			ContentResolver cr = context.getContentResolver();
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				PackageInfos info = PackageInfos.getPackageInfo(cr, pkg);
				// Only a package left waiting to install, or installing, has its APK record and
				// state cleared.
				if (info != null && (PackageInfos.isStatusCanInstall(info.getState())
						|| info.getState().isInstalling())) {
					File apk = info.getDownloadedApk(cr);
					if (apk != null && PreferenceUtil.getBoolean(context,
							"checkbox_install_complete_auto_delete", true)) {
						apk.delete();
						cr.delete(DownloadedPkgInfo.CONTENT_URI, "package_name = ?", new String[] { pkg });
					}
					info.setState(PackageState.INITIAL);
					info.commitChange(cr);
					// an app the market installed: offer to move it to the SD card
					if (MarketApplication.getCurrentContext() != null
							&& !PreferenceUtil.getBoolean(context, "no_move_to_sd_hint", false)) {
						new CheckInstallLocationTask(context, pkg).execute();
					}
				}
				LocalInstalledAppInfo.deleteOneLocalAppByPackageName(cr, pkg);
				try {
					LocalInstalledAppInfo.insert(context, context.getPackageManager().getPackageInfo(pkg, 0));
				} catch (Exception e) {
				}
			} else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				LocalInstalledAppInfo.deleteOneLocalAppByPackageName(cr, pkg);
			}
			// This notification also makes NormalDownloadBtnInfoCache drop its cached buttons.
			cr.notifyChange(PackageInfos.CONTENT_URI, null);
			context.sendBroadcast(new Intent("com.yingyonghui.market.PACKAGE_STATUS_CHANGED"));
		}
	}
}
