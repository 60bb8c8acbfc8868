/*
 * On each start, walks the update table on a background thread and deletes the rows of packages
 * the package manager no longer knows, then stops.
 */
package com.alrolix.market.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;

import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.util.SQLUtil;

/**
 * 处理卸载异常: 市场没有运行时被卸载的应用收不到卸载广播, 启动时删掉它们在忽略/更新表里留下的记录
 */
public class DealUninstalledExceptionService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			@Override
			public void run() {
				ContentResolver cr = getContentResolver();
				PackageManager pm = getPackageManager();
				Cursor cursor = cr.query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, new String[] { "pkgname" }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String pkg = cursor.getString(0);
						try {
							// Only the exception matters here: NameNotFoundException means the
							// package is not installed.
							pm.getPackageInfo(pkg, 0);
						} catch (PackageManager.NameNotFoundException e) {
							cr.delete(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, SQLUtil.getSelection("pkgname"), new String[] { pkg });
						}
					}
					cursor.close();
				}
				// Stopped by startId after the scan, so a start that arrived meanwhile keeps the
				// service alive.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
