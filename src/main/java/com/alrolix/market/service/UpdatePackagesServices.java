package com.alrolix.market.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.alrolix.market.AsyncTaskNotifier;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.util.SQLUtil;

/**
 * 统计可更新 (未忽略) 的应用数, update_notification_show为true时在通知栏提示
 */
public class UpdatePackagesServices extends Service {

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread() {
			@Override
			public void run() {
				Cursor cursor = getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, null,
						SQLUtil.getSelectionAnd(new String[] { "flg", "xpk" }), new String[] { "0", "0" }, null);
				int count = 0;
				if (cursor != null) {
					count = cursor.getCount();
					cursor.close();
				}
				if (intent != null && intent.getBooleanExtra("update_notification_show", true)) {
					AsyncTaskNotifier.getInstance(getApplicationContext()).sendUpdateNumNotification(count);
				}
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
