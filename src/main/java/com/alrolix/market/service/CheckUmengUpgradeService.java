/*
 * Receives start requests carrying the first-launch and manual-check flags, stores them in fields
 * and then calls activateUser, which here only writes a log line. Its helpers match the ones in
 * the server-driven upgrade check: appendSelfUpdateMessage puts a formatted version line and date
 * line in front of an update message, and saveSelfIncrementUpdateInfo writes patch details to the
 * content resolver on an AsyncTask thread. mContext is set in onCreate, so the helpers depend on
 * onCreate having run first.
 */
package com.alrolix.market.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.iu.model.IUInfo;
import com.alrolix.market.iu.util.IncrementUpdateUtils;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.DateUtil;
import com.alrolix.market.util.NetworkUtil;

public class CheckUmengUpgradeService extends Service {

	public final static String EXTRA_FIRST_LAUNCH_AFTER_INSTALL = "firstTimeAfterInstalled";
	public static final String EXTRA_MANUL_CHECK = "manul_check";

	private boolean mSelfUpdateMust;
	private boolean mSelfUpdate;
	private String mSelfUpdateUrl;
	private String mSelfUpdateMessage;
	private String feedbackNotificationText;

	private Context mContext;
	private HttpService mHttpService;
	private Handler mHttpHandler;
	private boolean isFirst;
	private boolean isManulCheck;
	private boolean mAllowedLead;
	private long endTime;
	private String imgUrl;
	private ImageDownloader mImagedownloader;
	
	private final String TAG = CheckUmengUpgradeService.class.getSimpleName();
	private final int CACHE_ID_SESSION = 1;
	private final int CACHE_ID_LOG_FEEDBACK = 2;
	private final int CACHE_ID_OEM_ASSET = 3;
	
	private long mFirstRequestTime = 0;
	private long mResponseTime = 0;
	
	private int sessionRequestCounter = 0;

	// 在umeng拿到的升级版本
	private long updateVersionCode;

	@Override
	public void onCreate() {

		super.onCreate();
		mContext = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The intent can be null when the system restarts the service; the flags then keep their
		// previous values, which are false on a fresh instance.
		if (intent != null) {
			isFirst = intent.getBooleanExtra(EXTRA_FIRST_LAUNCH_AFTER_INSTALL,
					false);
			isManulCheck = intent.getBooleanExtra(EXTRA_MANUL_CHECK, false);
		}

		activateUser();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void informFinished() {
		((MarketApplication) getApplication()).setUpgradeFinish(true);
	}

	private void activateUser() {
		Log.e("first", "position 1");
	}

	private void getSplashBg(String url, Handler callback) {
		// The splash image is requested only on Wi-Fi; the download result is posted to callback
		// with message code 99.
		if (NetworkUtil.isWifiNetworkAvailable(mContext)) {
			mImagedownloader.download(url, callback, 99, 0);
			com.alrolix.market.util.Log.d("CheckUpgradeService", "requestSplash");
		}
	}

	private String appendSelfUpdateMessage(long lastModifyTime, String version_name,
			String mSelfUpdateMessage) {
		// Both conditions must hold; with a time of 0 or a null version name the message comes
		// back unchanged. The parameter shadows the field of the same name, so only the returned
		// value carries the change.
		if(lastModifyTime > 0 && version_name != null){
			String update_time = String.format(mContext.getString(R.string.update_time), DateUtil.format(lastModifyTime, "yyyy-MM-dd"));
			String update_version = String.format(mContext.getString(R.string.update_version_name), version_name);
			mSelfUpdateMessage = update_version + "\n" + update_time + "\n" + mSelfUpdateMessage + "\n";
		}
		return mSelfUpdateMessage;
	}
	
	private void saveSelfIncrementUpdateInfo(final IUInfo info){
		// The provider write runs off the main thread; info is final so the anonymous task can
		// capture it, and nothing waits for the write to finish.
		AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				IncrementUpdateUtils.updateIUInfo(mContext.getContentResolver(), info, getPackageName());
				return null;
			}

		};
		saveTask.execute();
	}
	
}
