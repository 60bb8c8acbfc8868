/*
 * Asks the server for a session whose reply drives the market's self-upgrade check, acts on that
 * reply and stops itself. onStart reads the first-launch and manual-check flags and calls
 * activateUser, which sends the session request from an AsyncTask thread; the reply comes back
 * through mHttpHandler on the main thread to processHttpResponse or processHttpError. A successful
 * reply sets the upgrade fields, may start a Wi-Fi-only splash image download that returns through
 * the same handler with code 99, and stores patch details. It then publishes the upgrade to
 * MarketApplication and broadcasts, opens the lead screen, or reports no upgrade. Errors and parse
 * failures share one retry counter.
 */
package com.alrolix.market.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.activity.ActivityLead;
import com.alrolix.market.activity.ActivitySplash;
import com.alrolix.market.iu.model.IUInfo;
import com.alrolix.market.iu.util.IncrementUpdateUtils;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.log.ClientLogger;
import com.alrolix.market.model.Asset;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.DateUtil;
import com.alrolix.market.util.FileUtil;
import com.alrolix.market.util.Log;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class CheckUpgradeService extends Service {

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
	
	private final int CACHE_ID_SESSION = 1;
	private final int CACHE_ID_LOG_FEEDBACK = 2;
	private final int CACHE_ID_OEM_ASSET = 3;
	
	private long mFirstRequestTime = 0;
	private long mResponseTime = 0;
	
	private int sessionRequestCounter = 0;

	// 服务端返回的升级版本
	private long updateVersionCode;

	@Override
	public void onCreate() {

		super.onCreate();
		mContext = this;

		mHttpService = HttpService.getInstance(this);
		// Created in onCreate on the main thread, so HTTP and image results are handled on that
		// thread even when the request was sent from a background thread.
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpManager.MSGCODE_HTTP_ERROR:
					processHttpError(msg);
					break;

				case HttpManager.MSGCODE_HTTP_RESPONSE:
					processHttpResponse(msg);
					break;

				// 开机图下载结果
				case 99:
					// Code 99 is the one getSplashBg passes to the image downloader, so a finished
					// splash download ends up here.
					processImageResponse(msg);
					break;
				}
			}
		};

		mImagedownloader = ((MarketApplication) getApplication())
				.getImageDownloader();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The intent can be null when the system restarts the service; the flags then keep their
		// previous values.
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

	protected void processHttpResponse(final Message msg) {

		// msg.obj is the queued request, carrying the requestId given when it was sent and, for
		// responses, the body string in result.
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;

		switch (qr.requestId) {
		case CACHE_ID_SESSION:
			try {
				Log.i("responed", (String)qr.result);
				// Measured from the moment the latest session request was sent, since activateUser
				// resets mFirstRequestTime on every attempt; it is logged below together with the
				// server's servertime.
				mResponseTime = System.currentTimeMillis() - mFirstRequestTime;
				JSONObject jsonObject = new JSONObject((String) qr.result);

				// 设置下载框提示信息
				mSelfUpdateMessage = jsonObject.getString("selfUpdateMessage");
				// 是否需要更新market
				mSelfUpdate = jsonObject.getBoolean("selfUpdate");
				// 是否需要强制升级
				if (jsonObject.has("selfUpdateMust")) {
					mSelfUpdateMust = jsonObject.getBoolean("selfUpdateMust");
				}

				// 升级链接
				mSelfUpdateUrl = jsonObject.getString("selfUpdateUrl");

				if (jsonObject.has("feedbackNotificationText")
						&& !jsonObject.getString("feedbackNotificationText")
								.equals("")) {
					feedbackNotificationText = jsonObject
							.getString("feedbackNotificationText");
					PreferenceUtil.putString(mContext,
							"feedbackNotificationText",
							feedbackNotificationText);
				}

				// optString gives an empty string for a missing key, so only an exact yes turns
				// the lead screen on; anything else, absence included, turns it off.
				if (StringUtil.equals(jsonObject.optString("allowedLead"),
						"yes")) {
					mAllowedLead = true;
				} else {
					mAllowedLead = false;
				}
				
				if (jsonObject.has("versionCode")) {
					// 获取升级的versionCode 看看需要不需要弹升级框
					updateVersionCode = jsonObject.getLong("versionCode");
					// update_time is compared with 3 further down to limit automatic prompts; a
					// newer server version resets it to 0 so that version can be prompted again.
					// An equal or lower versionCode leaves both preferences untouched.
					if (updateVersionCode > PreferenceUtil.getLong(
							mContext, "update_version", 0)) {
						PreferenceUtil.putLong(mContext,
								"update_version",
								updateVersionCode);
						PreferenceUtil.putInt(mContext,
								"update_time", 0);
					}
				}

				// splash
				imgUrl = jsonObject.getString("imgUrl");
				// getString throws if imgUrl or endTime is missing. The catch then skips the rest
				// of parsing and asks again; once three retries are used up, the upgrade handling
				// after the try runs with the fields already set.
				String endTimeStr = jsonObject.getString("endTime");

				// An empty endTime keeps the value from an earlier reply; a non-numeric one throws
				// NumberFormatException into the catch below.
				if (!TextUtils.isEmpty(endTimeStr)) {
					endTime = Long.parseLong(endTimeStr);
				}
				android.util.Log.d("CheckUpgradeService",
						"timeDelta:" + (endTime - System.currentTimeMillis())
								+ " imgUrl:" + imgUrl);

				// The image is fetched only for a campaign that ends later than the saved one and
				// is not yet over. For example, with a saved splashEnd of 1000, a future endTime
				// of 2000 starts a download, while an endTime of 1000 again does not.
				if (endTime > PreferenceUtil.getLong(mContext,
						"splashEnd", 0)
						&& endTime > System.currentTimeMillis()) {
					if (!TextUtils.isEmpty(imgUrl)) {
						getSplashBg(imgUrl, mHttpHandler);
					}
				}

				if(mSelfUpdate){
					// optLong gives 0 and optString an empty string for absent keys, so a missing
					// time leaves the message unchanged, while a missing version name still passes
					// the null check.
					long lastModifyTime = jsonObject.optLong("last_modify_time");
					String version_name = jsonObject.optString("version_name");
					mSelfUpdateMessage = appendSelfUpdateMessage(lastModifyTime, version_name, mSelfUpdateMessage);
					int apk_size = jsonObject.optInt("apk_size");
					PreferenceUtil.putInt(mContext, "self_complete_update_size", apk_size);
					
					int iu_size = jsonObject.optInt("patch_size");
					// A patch is recorded only if the server reports a positive patch size; its
					// URL, size and target MD5 go to preferences and, on a background thread, to
					// the provider.
					if(iu_size > 0){
						IUInfo info = new IUInfo();
						info.size = iu_size;
						info.downloadUrl = jsonObject.optString("patch_url");
						info.to_md5 = jsonObject.optString("to_md5");
						
						PreferenceUtil.putString(mContext,
								"self_increment_update_url", info.downloadUrl);
						PreferenceUtil.putInt(mContext,
								"self_increment_update_size", iu_size);
						PreferenceUtil.putString(mContext, 
								"self_increment_update_new_apk_md5", info.to_md5 );
						
						saveSelfIncrementUpdateInfo(info);
					}
				}
				
				// log request response time
				ClientLogger.addInfoAPIResponseTimeLog(getApplicationContext(), mResponseTime, jsonObject.optLong("servertime"));

			} catch (Exception e) {
				e.printStackTrace();
				// 获取session失败
				if (sessionRequestCounter++ < 3) {
					// Sends the request again; the break leaves the switch, so the upgrade
					// decision waits for the reply to the retry.
					activateUser();
					break;
				}
			}
			
			// 有更新时弹出升级框
			if (mSelfUpdate) {
				// A reply without versionCode leaves updateVersionCode at 0, unless an earlier
				// reply set it, so it takes the else branch: no prompt, and a feedback log request
				// is sent instead.
				if (updateVersionCode > PackageInfoUtil.getSelfVersionCode(this)) {
					((MarketApplication) this.getApplication()).setSelfUpdate(mSelfUpdate);
					((MarketApplication) this.getApplication()).setSelfUpdateMust(mSelfUpdateMust);
					((MarketApplication) this.getApplication()).setSelfUpdateMessage(mSelfUpdateMessage);
					((MarketApplication) this.getApplication()).setSelfUpdateUrl(mSelfUpdateUrl);
					// A forced upgrade is also written to preferences, together with the installed
					// versionCode, so it outlives this service.
					if(mSelfUpdateMust){
						PreferenceUtil.putBoolean(mContext, "forceUpgrade", mSelfUpdateMust);
						PreferenceUtil.putString(mContext, "forceUpgradeURl", mSelfUpdateUrl);
						PreferenceUtil.putString(mContext, "UpgradeMessage", mSelfUpdateMessage);
						PreferenceUtil.putInt(mContext, "oldVersion", PackageInfoUtil.getSelfVersionCode(this));
					}
					
					// Here the lead screen is only flagged in MarketApplication, unlike the
					// no-update branch below, which starts ActivityLead directly.
					if (PreferenceUtil.getInt(mContext,
							"showed_count", 0) == 0
							&& mAllowedLead) {
						((MarketApplication) this.getApplication())
								.setLeadUser(true);
					}
					// A manual check always broadcasts; otherwise the prompt is broadcast only
					// while update_time is below 3, so the values 0, 1 and 2 show it and 3 does
					// not.
					if (isManulCheck
							|| PreferenceUtil.getInt(mContext,
									"update_time", 0) < 3) {
						notifyUpgradeAvailable();
					}
					// Stopping and breaking here keeps this path from reaching the shared stopSelf
					// below a second time.
					stopSelf();
					break;
				} else {
					mHttpService.getFeedbackLog(mSelfUpdate, updateVersionCode,
							CACHE_ID_LOG_FEEDBACK, mHttpHandler);
					notifyNoUpgrade();
				}
			} else if (PreferenceUtil.getInt(mContext,
					"showed_count", 0) == 0
					&& mAllowedLead) {
				android.util.Log.e("checkUpgradeservice", "show_lead_no_update");
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context,
				// which has no task of its own.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, ActivityLead.class);
				((MarketApplication) this.getApplication()).setLeadUser(true);
				startActivity(intent);
			} else {
				informFinished();
				notifyNoUpgrade();
			}
			
			stopSelf();
			break;

		// The reply to the feedback log request is ignored.
		case CACHE_ID_LOG_FEEDBACK:

			break;

		case CACHE_ID_OEM_ASSET:
			// 获取title
			Asset detailedAsset = JsonUtils.getDetailedAsset(mContext,
					(String) qr.result, "");
			// The asset's name and package are stored under the splash screen's preference keys.
			PreferenceUtil.putString(mContext, ActivitySplash.OEM_TITLE,
					detailedAsset.name);
			PreferenceUtil.putString(mContext,
					ActivitySplash.OEM_PACKAGE_NAME, detailedAsset.pkgName);
			break;
		}
	}

	private void notifyUpgradeAvailable() {
		Intent intent = new Intent();
		// A broadcast rather than a direct call: any receiver registered for pop_upgrade_dialog
		// shows the prompt, and with none registered nothing happens.
		intent.setAction("pop_upgrade_dialog");
		mContext.sendBroadcast(intent);
	}

	private void notifyNoUpgrade() {
		// Only a manual check reports that there is no upgrade; automatic checks stay silent.
		if (isManulCheck) {
			Intent intent = new Intent();
			intent.setAction("no_upgrade");
			mContext.sendBroadcast(intent);
		}
	}

	protected void processImageResponse(final Message msg) {

		if (msg.obj == null) {
			// Resetting splashEnd to 0 lets the next reply with any future endTime pass the check
			// in processHttpResponse and try the download again.
			PreferenceUtil.putLong(mContext, "splashEnd", 0);
		} else {
			final ImageDownloader.ImageResponse response = (ImageDownloader.ImageResponse) msg.obj;
			if (response.bitmap != null) {
				// Compressing and writing happen off the main thread; a null bitmap saves nothing
				// and leaves splashEnd as it was.
				AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						saveSplashBg(response.bitmap);
						return null;
					}

				};
				saveTask.execute();
			}
		}
	}

	protected void processHttpError(Message mHttpMessage) {

		// A failed session request is sent again, as a failed parse is, up to three times; then the
		// check is finished and the service stops.
		if (((HttpManager.QueuedRequest) mHttpMessage.obj).requestId != CACHE_ID_SESSION) {
			return;
		}
		// Post-increment compares before counting, so the values 0, 1 and 2 retry. The counter is
		// shared with the parse-failure retry in processHttpResponse, so three retries in total
		// are spread across both paths.
		if (sessionRequestCounter++ < 3) {
			activateUser();
		} else {
			informFinished();
			stopSelf();
		}

	}

	private void activateUser() {
		AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Reset on each attempt, so mResponseTime covers only the latest request.
				mFirstRequestTime = System.currentTimeMillis();
				android.util.Log.e("first", "position 2");
				// The reply is delivered to mHttpHandler on the main thread even though the call
				// is made from this background thread.
				mHttpService.getCreateTYSession(CACHE_ID_SESSION,
						mHttpHandler);
				return null;
			}

		};
		saveTask.execute();
	}

	private void getSplashBg(String url, Handler callback) {
		if (NetworkUtil.isWifiNetworkAvailable(mContext)) {
			mImagedownloader.download(url, callback, 99, 0);
			Log.d("CheckUpgradeService", "requestSplash");
		}
	}

	/**
	 * 保存app的开机splash图
	 * 
	 * @param bitmap
	 */
	private void saveSplashBg(Bitmap bitmap) {

		// The campaign end is recorded before writing, using the endTime of the latest reply; a
		// failed write is only printed.
		PreferenceUtil.putLong(mContext, "splashEnd", endTime);

		File splashBgDir = FileUtil.getSplashCacheDir(mContext);
		Log.d("CheckUpgradeService", "splashBgDir: " + splashBgDir);

		// The image always goes to the single file name splash_bg and is written only when
		// FileUtil.createFile returns true; FileOutputStream truncates any earlier content.
		File splashBgFile = new File(splashBgDir.getAbsoluteFile()
				+ "/splash_bg");
		try {
			if (FileUtil.createFile(splashBgFile)) {
				Log.d("CheckUpgradeService", splashBgFile.getPath() + "  name:"
						+ splashBgFile.getName());
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(splashBgFile);
					// JPEG at quality 100; any transparency in the bitmap is lost in this format.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					if (fos != null) {
						fos.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String appendSelfUpdateMessage(long lastModifyTime, String version_name,
			String mSelfUpdateMessage) {
		// Both conditions must hold, or the message comes back unchanged. The parameter shadows
		// the field, so the caller must assign the return value, as processHttpResponse does.
		if(lastModifyTime > 0 && version_name != null){
			String update_time = String.format(mContext.getString(R.string.update_time), DateUtil.format(lastModifyTime, "yyyy-MM-dd"));
			String update_version = String.format(mContext.getString(R.string.update_version_name), version_name);
			mSelfUpdateMessage = update_version + "\n" + update_time + "\n" + mSelfUpdateMessage + "\n";
		}
		return mSelfUpdateMessage;
	}
	
	private void saveSelfIncrementUpdateInfo(final IUInfo info){
		// The provider write runs on a background thread, and nothing waits for it to finish.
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
