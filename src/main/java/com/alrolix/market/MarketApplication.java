/*
 * Holds process-wide state for the market app. It keeps a static current context used for dialogs,
 * self-update fields, and one listener each for configuration change, exit and manual upgrade
 * check. It builds several helpers only on first use: the image downloader, the signature checker
 * and a bitmap LruCache sized from the device memory class. onCreate pauses all downloads when
 * background downloading is switched off, starts the TCAgent statistics SDK and publishes
 * sPackageContext. Favorite actions are turned into JSON on the caller's thread and queued on an
 * AsyncTask thread.
 */
package com.alrolix.market;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.alrolix.imageloader.BitmapCache;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.json.JsonParams;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.widget.TimeCounter;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MarketApplication extends Application {

	public static int hasClickAllStart = 0;

	public static int hasClickCollectAllStart = 0;

	/**
	 * Created on the first addSignatureUninstallApp call, so removeSignatureUninstallApp returns
	 * null before then.
	 */
	private ConcurrentHashMap<String, Asset> mSignatureUninstallAppMap;

	private boolean mLeadUser = false;

	private ImageDownloader mVolleyImageDownloader;

	private String mUserId;

	private String mUserTicket;

	private boolean mSelfUpdate;

	private String mSelfUpdateMessage;

	private boolean mSelfUpdateMust;

	private String mSelfUpdateUrl;

	private boolean mUpgradeFinish;

	private onConfigurationChangeListener mOnChangeListener;

	private OnExitListener mOnExitListener;

	private OnManulCheckUpgradeListener mOnManulCheckUpgradeListener;

	private SignatureCheckerNew mSignatureChecker;

	private ConcurrentLinkedQueue<Integer> mAttitudeCommentIds;

	private ConcurrentLinkedQueue<Integer> mAttitudeNewsCommentIds;

	private ConcurrentLinkedQueue<String> mFavoriteActions;

	private boolean mExitSignal;

	/**
	 * Static, so it outlives any single activity. CheckInstallLocationTask builds its dialog on
	 * this context.
	 */
	private static Context mCurrentContext;

	/**
	 * Maps a package name to a StringBuilder holding an id. It is static but replaced through the
	 * instance method setTYActivityAppInfo.
	 */
	private static HashMap<String, StringBuilder> tyactivityAppInfoMap;

	public static Context getCurrentContext() {
		return mCurrentContext;
	}

	public static void setCurrentContext(Context currentContext) {
		mCurrentContext = currentContext;
	}
	
	/**
	 * Null until onCreate runs.
	 */
	public static Context sPackageContext; //将当前的packagecontext传递出去；

	/**
	 * The getter returns this live map, so callers modify the same instance.
	 */
	private HashMap<String, TimeCounter> incrementUpdateTimeCounters = new HashMap<String, TimeCounter>();

	public HashMap<String, TimeCounter> getIncrementUpdateTimeCounters() {
		return incrementUpdateTimeCounters;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 如果不允许后台下载，暂停下载
		if (!PreferenceUtil.getBoolean(this,
				"checkbox_download_in_background", true)) {
			new PauseAllDownloadTask(this).execute();
		}
		//启动统计sdk
		TCAgent.init(this);
		
		sPackageContext = this;
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Only the BitmapCache singleton is purged here.
		BitmapCache.getInstance(this).purgeNow();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BitmapCache.getInstance(this).purgeNow();
	}

	// Library class to cache in-memory Bitmaps
	private LruCache<String, Bitmap> lruCache;

	/**
	 * Synchronized so concurrent first calls build just one cache.
	 */
	public synchronized LruCache<String, Bitmap> getBitmapCache() {
		if (lruCache == null) {
			buildCache();
		}
		return lruCache;
	}

	// Build the LruCache
	private void buildCache() {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();
		// The cache is clamped to 6–15 MB. Memory class 48 gives 4, raised to 6. 128 gives 12. 256
		// gives 25, capped at 15.
		int cacheSize = Math.min(Math.max(6, memoryClass / 10), 15);
		Log.i("devlog",memoryClass/10+" "+cacheSize);
		// Capacity is in bytes, to match sizeOf.
		lruCache = new LruCache<String, Bitmap>(1024 * 1024 * cacheSize) {
			@Override
			protected int sizeOf(String k, Bitmap v) {
				// Counts a bitmap by its pixel bytes: row bytes times height.
				return v.getRowBytes() * v.getHeight();
			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The listener runs before the framework's own handling.
		if (mOnChangeListener != null) {
			mOnChangeListener.onChange();
		}
		super.onConfigurationChanged(newConfig);
	}

	public String getSelfUpdateMessage() {
		return mSelfUpdateMessage;
	}

	public void setSelfUpdateMessage(String selfUpdateMessage) {
		mSelfUpdateMessage = selfUpdateMessage;
	}

	public boolean isSelfUpdate() {
		return mSelfUpdate;
	}

	public void setSelfUpdate(boolean selfUpdate) {
		mSelfUpdate = selfUpdate;
	}

	public boolean isSelfUpdateMust() {
		return mSelfUpdateMust;
	}

	public void setSelfUpdateMust(boolean selfUpdateMust) {
		mSelfUpdateMust = selfUpdateMust;
	}

	public String getSelfUpdateUrl() {
		return mSelfUpdateUrl;
	}

	public void setSelfUpdateUrl(String selfUpdateUrl) {
		mSelfUpdateUrl = selfUpdateUrl;
	}

	public void setUpgradeFinish(boolean b) {
		mUpgradeFinish = b;
	}

	public boolean isUpgradeFinish() {
		return mUpgradeFinish;
	}

	public void setLeadUser(boolean b) {
		mLeadUser = b;
	}

	public boolean getLeadUser() {
		return mLeadUser;
	}

	public boolean getExitSignal() {
		return mExitSignal;
	}

	/**
	 * The flag is one-way: nothing resets it. Setting it also records the exit in GlobalUtil and
	 * notifies the exit listener.
	 */
	public void setExitSignal() {
		mExitSignal = true;
		GlobalUtil.setExitFromMainActivity();
		if (mOnExitListener != null) {
			mOnExitListener.onExit();
		}
	}

	/**
	 * There is one listener slot each, so setting a listener replaces the previous one.
	 */
	public void setOnExitListener(OnExitListener onExitListener) {
		mOnExitListener = onExitListener;
	}

	public void onManulCheck() {
		if (mOnManulCheckUpgradeListener != null) {
			mOnManulCheckUpgradeListener.onCheck();
		}
	}

	public void setOnManulCheckUpgradeListener(
			OnManulCheckUpgradeListener onCheckListener) {
		mOnManulCheckUpgradeListener = onCheckListener;
	}

	public void setOnChangeListener(
			onConfigurationChangeListener onChangeListener) {
		mOnChangeListener = onChangeListener;
	}

	public interface onConfigurationChangeListener {
		void onChange();
	}

	public interface OnExitListener {
		void onExit();
	}

	public interface OnManulCheckUpgradeListener {
		void onCheck();
	}

	public ImageDownloader getImageDownloader() {
		if (mVolleyImageDownloader == null) {
			mVolleyImageDownloader = new ImageDownloader(this);
		}

		return mVolleyImageDownloader;
	}

	public SignatureCheckerNew getSignatureChecker() {
		if (mSignatureChecker == null) {
			mSignatureChecker = new SignatureCheckerNew();
		}
		return mSignatureChecker;
	}

	public Account getAccount() {
		return Account.getInstance(getApplicationContext());
	}

	/**
	 * Recomputed on every call: the login name when an account is logged in, otherwise "def". It
	 * overwrites any value given to setUserId.
	 */
	public String getUserId_2() {
		if (Account.getInstance(this).isAccountLogin()) {
			mUserId = Account.getInstance(this).getAccountInfo().loginName;
		} else {
			mUserId = "def";
		}
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	/**
	 * Likewise recomputed on every call, and an empty string when logged out.
	 */
	public String getUserTicket() {
		Account account = Account.getInstance(this);
		if (account.isAccountLogin()) {
			mUserTicket = account.getAccountInfo().ticket;
		} else {
			mUserTicket = "";
		}
		return mUserTicket;
	}

	public void setUserTicket(String userTicket) {
		mUserTicket = userTicket;
	}

	/**
	 * Keyed by package name, so a second asset for the same package replaces the first. A null
	 * asset is ignored, though the map is still created.
	 */
	public void addSignatureUninstallApp(Asset asset) {
		if (mSignatureUninstallAppMap == null) {
			mSignatureUninstallAppMap = new ConcurrentHashMap<String, Asset>();
		}
		if (asset != null) {
			mSignatureUninstallAppMap.put(asset.pkgName, asset);
		}
	}

	public Asset removeSignatureUninstallApp(String packageName) {
		return mSignatureUninstallAppMap == null ? null
				: mSignatureUninstallAppMap.remove(packageName);
	}

	public ConcurrentLinkedQueue<Integer> getAttitudedCommentIds() {
		if (mAttitudeCommentIds == null) {
			mAttitudeCommentIds = new ConcurrentLinkedQueue<Integer>();
		}
		return mAttitudeCommentIds;
	}

	/**
	 * Uses the field directly, so getAttitudedCommentIds must have run first to create the queue.
	 */
	public void addAttitudedCommentId(int id) {
		mAttitudeCommentIds.add(id);
	}

	public ConcurrentLinkedQueue<Integer> getAttitudedNewsCommentIds() {
		if (mAttitudeNewsCommentIds == null) {
			mAttitudeNewsCommentIds = new ConcurrentLinkedQueue<Integer>();
		}
		return mAttitudeNewsCommentIds;
	}

	/**
	 * Same precondition, with getAttitudedNewsCommentIds.
	 */
	public void addAttitudedNewsCommentId(int id) {
		mAttitudeNewsCommentIds.add(id);
	}

	/**
	 * Null until the first addJsonFavoriteAction call.
	 */
	public ConcurrentLinkedQueue<String> getFavoriteActions() {
		return mFavoriteActions;
	}

	public void addJsonFavoriteAction(String jsonAction) {
		if (mFavoriteActions == null) {
			mFavoriteActions = new ConcurrentLinkedQueue<String>();
		}
		mFavoriteActions.add(jsonAction);

	}

	/**
	 * The JSON and its timestamp are built on the calling thread. Only the append to the queue
	 * runs on the task's background thread.
	 */
	public void addFavoriteAction(String action, int appId) {
		String jsonAction = JsonParams.getJsonFavoriteAction(action, appId,
				System.currentTimeMillis());
		new WriteActionTask().execute(jsonAction);
	}
	
	public void setTYActivityAppInfo(HashMap<String, StringBuilder> map){
		tyactivityAppInfoMap = map;
	}
	
	/**
	 * Returns null when the package name is empty, when the map is unset or empty, or when the
	 * entry is missing or empty.
	 */
	public static String getTYActivityIdByPackageName(String packageName){
		String id = null;
		if ((!TextUtils.isEmpty(packageName))&&(null != tyactivityAppInfoMap) && (tyactivityAppInfoMap.size() > 0)){
			StringBuilder entry = tyactivityAppInfoMap.get(packageName);
			if (!TextUtils.isEmpty(entry)){
				id = entry.toString();
			}
		}
		return id;
	}

	/**
	 * Non-static inner class, so each task appends to the queue of its enclosing application.
	 */
	class WriteActionTask extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... action) {
            addJsonFavoriteAction(action[0]);
            return null;
        }
    }
}
