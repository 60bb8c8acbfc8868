/*
 * Shows the mini-service notification while the service is started and removes it when the service
 * is destroyed.
 */
package com.alrolix.market.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alrolix.market.AsyncTaskNotifier;

/**
 * 小精灵: 运行时主界面按返回键只退到后台 (ActivityMainV2)
 */
public class MiniSpiritService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AsyncTaskNotifier.getInstance(getApplicationContext()).showMiniServiceStartNotification();
		// START_STICKY has the system restart the service after it is killed, which shows the
		// notification again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskNotifier.getInstance(getApplicationContext()).cancelNotification(AsyncTaskNotifier.NOTIFY_ID_MINI_SERVICE_START);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
