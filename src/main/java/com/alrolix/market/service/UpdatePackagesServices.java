/*
 * Checks installed apps for updates on each start. A main-thread handler takes the installed list
 * from a MSG_INSTALLED message and asks the server through HttpService. The server's reply, or
 * null after any other message, goes to count on a new thread. count stores newer versions in the
 * update table and starts IncrementUpdateService. It then counts the rows that are neither ignored
 * nor hidden, may show a notification, and stops the service.
 */
package com.alrolix.market.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alrolix.market.AsyncTaskNotifier;
import com.alrolix.market.activity.manage.InstalledAppInfo;
import com.alrolix.market.activity.manage.ManageRunnable;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.util.SQLUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 已安装的应用送到服务器查询, 有新版本的写入更新表; 然后统计可更新 (未忽略) 的应用数,
 * update_notification_show为true时在通知栏提示; 更新表写好后启动增量更新检查
 */
public class UpdatePackagesServices extends Service {
	/**
	 * Used both as the what of the message carrying the installed list and as the value passed
	 * again to getInstalled along with this handler.
	 */
	private static final int MSG_INSTALLED = 140;

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread(new ManageRunnable(new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_INSTALLED) {
					HttpService.getInstance(getApplicationContext()).getInstalled((List<InstalledAppInfo>) msg.obj,
							MSG_INSTALLED, this);
				} else {
					// 查询失败时只统计表里已有的
					count(intent, startId, msg.what == HttpManager.MSGCODE_HTTP_RESPONSE
							? (String) ((HttpManager.QueuedRequest) msg.obj).result : null);
				}
			}
		}, MSG_INSTALLED, getApplicationContext())).start();
		return START_NOT_STICKY;
	}

	private void count(final Intent intent, final int startId, final String installed) {
		new Thread() {
			@Override
			public void run() {
				if (installed != null) {
					saveUpdates(installed);
					// the patch check reads the update table: it runs once the updates are known
					startService(new Intent(getApplicationContext(), IncrementUpdateService.class));
				}
				// Counts only rows with flg 0 and xpk 0; the two arguments pair with the two
				// columns in order.
				Cursor cursor = getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, null,
						SQLUtil.getSelectionAnd(new String[] { "flg", "xpk" }), new String[] { "0", "0" }, null);
				int count = 0;
				if (cursor != null) {
					count = cursor.getCount();
					cursor.close();
				}
				// A null intent sends no notification; a missing extra counts as true.
				if (intent != null && intent.getBooleanExtra("update_notification_show", true)) {
					AsyncTaskNotifier.getInstance(getApplicationContext()).sendUpdateNumNotification(count);
				}
				stopSelf(startId);
			}
		}.start();
	}

	/** 服务器版本更高的写入更新表 (忽略标记保留), 不再更高的删掉 */
	private void saveUpdates(String json) {
		ContentResolver cr = getContentResolver();
		try {
			// Expects an object whose list holds entries with packageName, newVersionCode, name,
			// newVersion, id, apkUrl and size. A parse error ends the loop, and rows already
			// written stay.
			JSONArray list = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				String[] pkg = new String[] { o.getString("packageName") };
				int installedCode;
				try {
					// A package that is no longer installed is skipped, leaving any row it already
					// has.
					installedCode = getPackageManager().getPackageInfo(pkg[0], 0).versionCode;
				} catch (Exception e) {
					continue;
				}
				// A missing newVersionCode reads as 0. For example, with 12 installed, a server
				// value of 15 writes the row and a value of 12 deletes it.
				if (o.optInt("newVersionCode") > installedCode) {
					ContentValues values = new ContentValues();
					values.put("pkgname", pkg[0]);
					values.put("name", o.optString("name"));
					values.put("version_name", o.optString("newVersion"));
					values.put("version_code", o.optInt("newVersionCode"));
					values.put("app_id", o.optInt("id"));
					values.put("apk_url", o.optString("apkUrl"));
					values.put("size", o.optInt("size"));
					// Updates first and inserts only when no row matched, so no second row is
					// added. flg and xpk are absent from values, so they keep the user's choice.
					if (cr.update(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, values, SQLUtil.getSelection("pkgname"), pkg) == 0) {
						cr.insert(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, values);
					}
				} else {
					cr.delete(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, SQLUtil.getSelection("pkgname"), pkg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
