/*
 * Cancels the update-count notification each time it is started and then stops itself; nothing
 * binds to it.
 */
package com.alrolix.market.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alrolix.market.AsyncTaskNotifier;

/**
 * 进入主界面或管理界面后清除通知栏上的可更新提示
 */
public class ClearUpdateTipService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AsyncTaskNotifier.getInstance(getApplicationContext()).cancelNotification(AsyncTaskNotifier.NOTIFY_ID_UPDATE_NUM);
		// Stopping by startId keeps the service running if a later start arrived in the meantime.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
