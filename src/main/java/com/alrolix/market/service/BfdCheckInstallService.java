package com.alrolix.market.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.IBinder;

import com.brarizo.mobile.BfdAgent;
import com.alrolix.market.provider.LocalInstalledAppInfo;
import com.alrolix.market.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads every row from the local installed-app table, newest update first, and turns each row into
 * a JSON object with the keys package, appv, name and size, hands the list to BfdAgent, and then
 * stores the time of the scan.
 */
public class BfdCheckInstallService extends Service {
	private Context mContext;
	private final String TAG = BfdCheckInstallService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = this;
	}
	 
	@Override
	public void onStart(Intent intent, int startId) {
		// A new thread is started on every start command, so the query runs off the main thread.
		// Two quick starts scan twice, in parallel.
		Thread mBfdCheckInstallThread = new Thread(new InnerRunnable());
		mBfdCheckInstallThread.start();
	}
	
	private class InnerRunnable implements Runnable {

		@Override
		public void run() {
			getInstallList();	
		}
    }
	
	private void getInstallList(){
		Cursor mCursor = null;
		JSONArray array = new JSONArray();
		try {
			// the first scan fills the table from the package manager; package events keep it since
			if (PreferenceUtil.getLong(mContext, "update_install_time", 0) == 0) {
				mContext.getContentResolver().delete(LocalInstalledAppInfo.CONTENT_URI, null, null);
				for (PackageInfo pi : mContext.getPackageManager().getInstalledPackages(0)) {
					LocalInstalledAppInfo.insert(mContext, pi);
				}
			}
			mCursor = LocalInstalledAppInfo.getAllLocalApp(
					mContext.getContentResolver(), false, "last_update_time DESC");
			// A null or empty cursor skips the loop. The scan time is still written below.
			if(mCursor != null && mCursor.getCount()>0){
				if (mCursor.moveToFirst()) {
					do {
						JSONObject jsonObject = new JSONObject();
						String pkgName = mCursor.getString(mCursor
								.getColumnIndex("package_name"));
						jsonObject.put("package",pkgName);
						String version = mCursor.getString(mCursor
								.getColumnIndex("version_name"));
						jsonObject.put("appv",version);
						String title = mCursor.getString(mCursor
								.getColumnIndex("title"));
						jsonObject.put("name",title);
						String size = mCursor.getString(mCursor.getColumnIndex("size"));
						jsonObject.put("size",size);
						array.put(jsonObject);
					} while (mCursor.moveToNext());
				}
			}
			BfdAgent.onInstalledApp(mContext, array);
			// This is written even when no rows were read. An exception thrown earlier skips it.
			PreferenceUtil.putLong(mContext,
					"update_install_time",
					System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}
	
}
