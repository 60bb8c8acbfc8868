/*
 * Shows one app's detail page: a two-tab pager (details and comments) and a single action button
 * that downloads, pauses, resumes, installs, updates or opens the app. onCreate reads the
 * launching intent into the asset fields, builds the views and sends one detail request. The reply
 * arrives on mHttpHandler, processHttpResponse parses it into mAsset, and setupDatas passes that
 * asset to both fragments. The button's string tag is the state the rest of the code shares:
 * setupButtonState derives it from the package-info row, the installed package and the idle-time
 * download list, and doClickEvent maps it to an action. Content observers and a package add/remove
 * receiver post messages 106 and 107 to mDetailHandler, so the button and progress bar follow
 * changes while the page is open.
 */
package com.alrolix.market.activity.feature;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.downloads.Downloads;
import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.NormalDownloadBtnInfoCache;
import com.alrolix.market.activity.ActivityTab4Search;
import com.alrolix.market.activity.account.CommentDialog;
import com.alrolix.market.activity.comment.ActivityCommentsAdd;
import com.alrolix.market.activity.comment.ActivityCommentsReply;
import com.alrolix.market.activity.comment.ActivityListReplay;
import com.alrolix.market.activity.share.ActivityAppShareChoiceDialog;
import com.alrolix.market.iu.util.InstallUtil;
import com.alrolix.market.iu.util.Util;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.log.ClientLogger;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.BaseCommentV1;
import com.alrolix.market.model.LogStateBean;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.model.TYAppDetailRecommand;
import com.alrolix.market.model.TYResult;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.provider.CollectAppInfo;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.provider.SyncDataInfo;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.DensityUtil;
import com.alrolix.market.util.DeviceUtil;
import com.alrolix.market.util.FileUtil;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.NumberUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.SQLUtil;
import com.alrolix.market.util.StringUtil;
import com.alrolix.market.util.UpdateUtil;
import com.alrolix.market.util.ZProgressHUD;
import com.alrolix.market.view.CornerImageView;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.StickyNavLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ICountInfo so that addCountEvent can pass this activity to CountUtils.onEvent.
 * CountUtils then gets the page name from getActivityName and the type code built by
 * getActivityType.
 */
public class ActivityAppDetail extends FragmentActivity implements ICountInfo {

	private static final String TAG = ActivityAppDetail.class.getSimpleName();

	// ========== 请求码 ==========
	public static final int REQUEST_CODE_ADD_COMMENT = 401;
	/**
	 * Of these codes, onActivityResult acts only on REQUEST_CODE_ADD_COMMENT_TO_LOGIN. The add and
	 * reply codes only label the activities started by the jumpTo methods below.
	 */
	private static final int REQUEST_CODE_REPLY_COMMENT = 402;
	public static final int REQUEST_CODE_REPLY_TO_LOGIN = 405;
	public static final int REQUEST_CODE_ADD_COMMENT_TO_LOGIN = 406;
	public static final int REQUEST_CONDE_VISIT_ACCOUNT_CENTER = 407;

	// ====== extra ==========
	public static final String EXTRA_COMMENT_ITEM = "comment_item";

	// ====== layout 初始化================
	private Context mContext;
	private StickyNavLayout mAppDetailContainer;
	private ViewPager mPager;// 页卡内容
	private MyAdapter mAdapter;// 适配器
	private ArrayList<Fragment> mFragmeList;// Fragment集合
	private Button btnDownloadCancel; // 下载/取消
	private RelativeLayout mBackImgBtn;
	LinearLayout mIndicator;

	// 第一个页卡
	private FragmentAppDetail mFragmentAppDetail;
	// 第二个页卡
	private FragmentAppComments3 mFragmentAppComments;

	// ======= Views ================
	private View mLoadingIndicator;
	private View mRetryView;
	private Button mRetryButton;
	private ImageView mCursorImgView;
	private TextView mDetailTab, mCommentsTab; // tab
	private TextView mTitle; // 标题
	private TextView appSize;// 易升级大小
	private ImageView checkExpend;
	private LinearLayout checkInfoView;
	private CornerImageView mThumnailView; // ICON
	private ImageView temp_img;

	private TextView mAppTitle;
	private ImageView mShareIamgeView;
	public ProgressBar mDownloadProgress;
	public TextView mDownloadStatus;
	private LinearLayout mLayoutStar;
	/**
	 * bmpW is the width of the tab cursor: screen width divided by TITLE_NUM. offset stays 0.
	 * currentPager mirrors the pager page (0 details, 1 comments) and decides which label set the
	 * action button shows.
	 */
	private int bmpW, offset, currentPager;
	/**
	 * While true, the pager's touch listener forwards touches that land inside the details
	 * fragment's screenshot gallery to that gallery. It is true only while the details page is
	 * selected and not mid-scroll.
	 */
	private boolean canForceToScreenSort = true;
	private ImageView ivCollect;

	// ====== Data-related members ===========
	public Asset mAsset = null;
	/**
	 * Zero means no numeric id is known. addDetailRequest needs either this or mPackageName,
	 * otherwise it closes the page.
	 */
	public int mAssetId = 0;
	private String mAssetTitle;
	private String mAssetApkUrl;
	public String mPackageName;
	public String mAttr;

	/**
	 * -1 means no parent topic. The value is copied onto each parsed asset, and doClickEvent sends
	 * an empty action id to addTYCount for -1 and the number as text otherwise.
	 */
	public int mParentTopicId = -1;
	/**
	 * Defaults to -1 on a plain-extras launch. setupDatas fills it from the fetched asset when it
	 * is not positive. setupButtonState flags an update when this is greater than the installed
	 * versionCode.
	 */
	public int mVersionCode;
	/**
	 * Stays -1 until initPager copies the launching asset's downloadCountMax. When positive,
	 * setupDatas writes it over both download counts of the fetched asset, so the count shown in
	 * the list survives the refetch.
	 */
	private int mDownloadCount = -1;
	/**
	 * Selects the detail backend in addDetailRequest: 2 and 3 each use their own service, and
	 * anything else uses getTYAppDetails. The value 6 marks push or notification launches: it
	 * shows the full-screen loading indicator and passes true to the detail call.
	 */
	private int mSearchType;
	public String mFromPage;

	private ImageDownloader mImageDownloader;
	// ========== Cache ===========
	private final int TY_CACHE_ID_APP_DETAILS = 100;
	private final int YYH_CACHE_ID_APP_DETAILS = 103;
	private final int CACHE_ID_SEND_REPORT = 102;
	public final int ERROR_DOWNLOAD_TYPE = 0, ERROR_INSTALL_TYPE = 1,
			FEEDBACK_TYPE = 2;
	private final int REQUEST_ID_SENDCOMMENT = 125;

	// ===== utils ===================
	public PackageInfos mPackageInfos;
	private MarketApplication mMarketApplication;
	private NetworkUtil netWorkUtil;
	private ContentResolver contentResolver;
	private FileUtil fileUtil;
	private SyncDataInfo mSyncDataInfo;
	public String parentType;
	/**
	 * Two spaces placed between the app name and its English name in the header title.
	 */
	private static final String SPERATOR = "  ";

	/**
	 * Set in onCreate from PackageManager and kept current by the package add/remove receiver. It
	 * gates doCommentClick and picks the comment-tab labels in showDownloadBtnText.
	 * setupButtonState uses its own local of the same name and does not change this field.
	 */
	private boolean isInstall = false;
	private Page mPage = null;
	public TYAppDetailRecommand mRecommandAsset;
	/**
	 * Whenever this is non-null, it is logged as an action error on any HTTP error and on a report
	 * reply that is not a plain "0".
	 */
	public String report_error_params = null;
	public boolean isPause;
	public boolean isNeedSetupButton;
	/**
	 * Mirrors whether the collect provider has a row for the package. haveCollected rewrites it,
	 * and CollectClickListener flips it after inserting or deleting the row.
	 */
	private boolean hasCollected = false;
	/**
	 * Read from the "is_auto_install" extra. When set, setupDatas starts the download as soon as
	 * details arrive, instead of only refreshing the button.
	 */
	private boolean mIsAutoInstall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports the app start to the push library before anything else runs.
		PushAgent.getInstance(this).onAppStart();
		mContext = this;
		mHttpService = HttpService.getInstance(mContext);
		// parentType 由从哪个页面传过来的拼
		parentType = "";
		// handleIntent fails only when the intent carries no usable asset or URI. onDestroy still
		// runs after this early finish, so its teardown must cope with fields that were never set
		// up.
		if (!handleIntent(getIntent())) {
			finish();
			return;
		}
		// getPackageInfo throws when the package is not installed. The empty catch leaves
		// isInstall false in that case and on any other failure.
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mPackageName, 0);
			if (packageInfo.versionCode > 0) {
				isInstall = true;
			} else {
				isInstall = false;

			}
		} catch (Exception e) {
		}
		mMarketApplication = (MarketApplication) getApplication();
		mImageDownloader = mMarketApplication.getImageDownloader();
		mPage = setPage();
		netWorkUtil = new NetworkUtil();
		contentResolver = mContext.getContentResolver();

		// Order matters: handlers must exist before initData sends a request that replies to
		// mHttpHandler, and setUpViews must build the views and fragments that the reply handling
		// writes into.
		registerIntentReceivers();
		initHanler();
		setUpViews();
		initData();
	}

	@Override
	protected void onResume() {
		GlobalUtil.setScreenOrientation(this);
		super.onResume();
		MobclickAgent.onResume(this);
		CountUtils.onResume(this);

		MarketApplication.setCurrentContext(this);
		if (mDownloadProgress != null && btnDownloadCancel != null) {
			// Refreshes the button on every resume, so the label changes after returning from the
			// installer or a download screen.
			mDetailHandler.sendEmptyMessage(106);
		}
		// The provider is rechecked only when the app was marked collected. An uncollect made
		// elsewhere clears the heart here, but a collect made elsewhere is not picked up on
		// resume.
		if (hasCollected && mAsset != null) {
			hasCollected = haveCollected(mAsset.pkgName);
			if (hasCollected) {
				ivCollect.setImageResource(R.drawable.ic_favorite_active);
			} else {
				ivCollect.setImageResource(R.drawable.ic_favorite_normal);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		CountUtils.onPause(this);
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mPackageInfosObserver != null) {
			getContentResolver().unregisterContentObserver(
					mPackageInfosObserver);
		}

		// A page opened from a tracked push reports RESULT_OK.
		if (getIntent().hasExtra("msg.push.track")) {
			setResult(RESULT_OK);
		}

		unregisterIntentReceivers();
		release();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The hardware search key opens the search tab and consumes the event. Other keys go to
		// the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SEARCH:
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityTab4Search.class);
				startActivity(intent);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Unregisters the download observer. Called from onDestroy and finalize.
	 */
	public void release() {
		if (mObserver != null) {
			mObserver.unregister();
			mObserver = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不调用父类实现，不保存任何状态
	}

	// ---------------------- Intent needed stuff ------------------------
	public static void launch(Context context, Asset asset, String fromPage,
			String parentType) {
		// Does nothing when any of the three arguments is null. The "with_asset" action makes
		// handleIntent take the serialized Asset as the source. In that branch only from_page,
		// search_type and parent_type are read from the other extras; id, title, package, gift-bag
		// flag and version come from the Asset itself.
		if (context == null || asset == null || fromPage == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("with_asset");
		intent.putExtra("asset_object", asset);
		intent.setClassName(context, ActivityAppDetail.class.getName());
		intent.putExtra("app_id", asset.id);
		intent.putExtra("asset_title", asset.name);
		intent.putExtra("package_name", asset.pkgName);
		intent.putExtra("from_page", fromPage);
		intent.putExtra("has_giftbag", asset.hasGiftBag);
		intent.putExtra("version_code", asset.versionCode);
		intent.putExtra("parent_type", parentType);
		context.startActivity(intent);
	}

	public static void launchAnzhiDetail(Context context, Asset asset,
			int searchType, String fromPage, String parentType) {
		// Same as launch, but adds searchType, which addDetailRequest uses to pick the backend.
		// The gift-bag and version extras are omitted; handleIntent takes those from the Asset
		// anyway.
		if (context == null || asset == null || fromPage == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("with_asset");
		intent.putExtra("asset_object", asset);
		intent.setClassName(context, ActivityAppDetail.class.getName());
		intent.putExtra("app_id", asset.id);
		intent.putExtra("asset_title", asset.name);
		intent.putExtra("package_name", asset.pkgName);
		intent.putExtra("from_page", fromPage);
		intent.putExtra("search_type", searchType);
		intent.putExtra("parent_type", parentType);
		context.startActivity(intent);
	}

	public static void launchYYHDetail(Context context, Asset asset,
			int searchType, String fromPage, String parentType) {
		// Identical in content to launchAnzhiDetail. Callers tell the backends apart only through
		// the searchType they pass.
		if (context == null || asset == null || fromPage == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("with_asset");
		intent.putExtra("asset_object", asset);
		intent.setClassName(context, ActivityAppDetail.class.getName());
		intent.putExtra("app_id", asset.id);
		intent.putExtra("asset_title", asset.name);
		intent.putExtra("package_name", asset.pkgName);
		intent.putExtra("from_page", fromPage);
		intent.putExtra("search_type", searchType);
		intent.putExtra("parent_type", parentType);
		context.startActivity(intent);
	}

	public static void pushLaunch(Context context, Intent arguIntent,
			boolean isUmengPush) {
		// No action is set, so handleIntent takes its plain-extras branch. It reads package_name
		// and asset_title, forces parentType "13", and, for the push flag, sets search type 6.
		// NEW_TASK lets a non-activity context start the page, and CLEAR_TOP removes activities
		// above an existing instance in the task. Any exception while building or starting the
		// intent is dropped.
		try {
			Intent intent = new Intent();
			intent.setClassName(context, ActivityAppDetail.class.getName());
			intent.putExtra("package_name",
					arguIntent.getStringExtra("package_name"));
			intent.putExtra("asset_title",
					arguIntent.getStringExtra("asset_title"));
			intent.putExtra("parent_type", "13");
			if (arguIntent.hasExtra("msg.push.track")) {
				intent.putExtra("msg.push.track",
						arguIntent.getStringExtra("msg.push.track"));
			}
			if (isUmengPush) {
				intent.putExtra("search_type", 6);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	// -----------------------------------------------------------
	private void initHanler() {
		// Both handlers are built without a Looper, so they bind to the thread calling initHanler,
		// the main thread from onCreate. Message 107 comes from DownloadProgressObserver, and 106
		// from the package observer, resume, tab changes and download scheduling.
		mDetailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 107:
					// updateProgress only checks the status view for null and never writes to it,
					// so a throwaway TextView satisfies that check.
					updateProgress(mPackageInfos, mDownloadProgress, new TextView(
							ActivityAppDetail.this));
					break;
				case 4:
					setupButtonState();
					break;
				case 106:
					// setupButtonState queries the package-info row by package name, so a page
					// opened by numeric id waits for the detail reply to supply the name.
					if (!StringUtil.isEmpty(mPackageName)) {
						setupButtonState();
					}
					break;
				default:
					break;
				}
			}
		};

		// HttpService replies arrive here with the QueuedRequest in msg.obj, which carries the
		// request id and the raw result string.
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpManager.MSGCODE_HTTP_RESPONSE:
					processHttpResponse(msg);
					break;
				case HttpManager.MSGCODE_HTTP_ERROR:
					processHttpError(msg);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Fills the asset fields from one of three intent shapes: the "with_asset" action with a
	 * serialized Asset, an ACTION_VIEW URI, or plain extras. It returns false only when the Asset
	 * extra is null or the URI or its query is missing or empty. A URI that yields neither id nor
	 * package still returns true, and addDetailRequest then closes the page.
	 */
	private boolean handleIntent(Intent intent) {
		String queryAction = intent.getAction();
		Log.e(TAG, "handleIntent queryAction=" + queryAction);
		if ("with_asset".equals(queryAction)) {
			try {
				mAsset = (Asset) intent.getSerializableExtra("asset_object");
				if (mAsset == null) {
					return false;
				}
				mAssetId = mAsset.id;
				mAssetTitle = mAsset.name;
				mPackageName = mAsset.pkgName;
				mFromPage = intent.getStringExtra("from_page");
				mSearchType = intent.getIntExtra("search_type", 0);
				mAssetHasGiftBag = mAsset.hasGiftBag;
				mVersionCode = mAsset.versionCode;
				parentType = intent.getStringExtra("parent_type");
				mParentTopicId = mAsset.parentTopicId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Intent.ACTION_VIEW.equals(queryAction)) {
			Uri queryUri = intent.getData();
			if (queryUri == null)
				return false;

			// A URI without a query string is rejected before any parameter is read, since every
			// branch below takes its values from query parameters.
			String queryContent = queryUri.getEncodedQuery();
			if (queryContent == null || queryContent.trim().length() == 0)
				return false;

			// The literal minus its last three characters drops the trailing "://", leaving a bare
			// scheme name comparable with getScheme(), which returns the scheme without separator.
			if (StringUtil.equals("appchina://".substring(0,
					"appchina://".length() - 3), queryUri.getScheme())) {
				if (StringUtil.equals(queryUri.getHost(), "appdetail")) {
					// The "appdetail" host carries only a numeric app_id, so the package name
					// stays unknown until the detail reply arrives.
					mAssetId = NumberUtil.toInt(queryUri
							.getQueryParameter("app_id"));
				} else if (StringUtil.equals(queryUri.getHost(), "details")) {
					// For the "details" host, a value containing a dot is taken as a package name.
					// Any other value is parsed as a numeric app id; a missing one gives 0, which
					// closes the page.
					String appId = queryUri.getQueryParameter("packagename");
					if (appId != null && appId.contains(".")) {
						mPackageName = appId;
					} else {
						mAssetId = NumberUtil.toInt(appId);
					}
					mAttr = queryUri.getQueryParameter("attr");
				}
			} else {
				// For any other scheme, the package name is read from the "id" parameter.
				mPackageName = queryUri.getQueryParameter("id");
			}
			mFromPage = queryUri.getQueryParameter("from_page");
			// The push id is later handed to GlobalUtil.backToMain by the header back button.
			mPushId = NumberUtil.toInt(queryUri.getQueryParameter("push_id"));

			parentType = intent.getStringExtra("parent_type");
		} else {
			// Missing extras default to id 0, version -1 and no gift bag. A version of -1 lets
			// setupDatas replace it with the fetched asset's version.
			mAssetId = intent.getIntExtra("app_id", 0);
			mAssetTitle = intent.getStringExtra("asset_title");
			mPackageName = intent.getStringExtra("package_name");
			mFromPage = intent.getStringExtra("from_page");
			mSearchType = intent.getIntExtra("search_type", 0);
			mIsAutoInstall = intent.getBooleanExtra("is_auto_install", false);
			Log.i("yujsh log", "handleIntent mIsAutoInstall:" + mIsAutoInstall);
			mAssetHasGiftBag = intent.getBooleanExtra("has_giftbag", false);
			mVersionCode = intent.getIntExtra("version_code", -1);
			parentType = intent.getStringExtra("parent_type");
			Log.d(TAG, "handleIntent mAssetTitle=" + mAssetTitle
					+ " mVersionCode=" + mVersionCode);
			// A notification launch is treated like a push launch: parentType "13" and search type
			// 6.
			if (intent.hasExtra("msg.notification.mode")) {
				parentType = "13";
				mSearchType = 6;
			}
			// mAsset is still null here because handleIntent runs once from onCreate. The skeleton
			// asset gives setUpViews and initPager something to draw before the detail reply
			// replaces it.
			if (mAsset == null) {
				mAsset = new Asset();
				mAsset.id = mAssetId;
				mAsset.name = mAssetTitle;
				mAsset.pkgName = mPackageName;
				mAsset.hasGiftBag = mAssetHasGiftBag;
				mAsset.versionCode = mVersionCode;
			}
		}
		try {
			// The push-track extra is the push message's JSON. Its click is reported through
			// UTrack, and malformed JSON is caught and only printed.
			if (intent.hasExtra("msg.push.track")) {
				String clickMsg = intent
						.getStringExtra("msg.push.track");
				Log.d(TAG, "clickMsg=" + clickMsg);

				UMessage msg = new UMessage(new JSONObject(clickMsg));
				UTrack.getInstance(this).trackMsgClick(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "handleIntent mAssetTitle=" + mAssetTitle + " parentType "
				+ parentType);
		// The event is sent on every successful intent, including URI launches. The key
		// "is_atuo_install" is kept exactly as the event consumer expects it.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("from_page", mFromPage);
		paramMap.put("is_atuo_install", mIsAutoInstall + "");
		CountUtils.onEvent(this, "KEY_SHOW_APP_DETAIL", paramMap);
		return true;
	}

	private Page setPage() {
		// The page carries "assetId" from a launching asset with a positive id. Otherwise it
		// carries the intent's nonzero id and any package name. For example, a URI with only a
		// package name yields extras pkgName and from. "from" is added even when null.
		Page page = new Page("Detail");
		if (mAsset != null && mAsset.id > 0) {
			page = page.putExtra("assetId", mAsset.id);
		} else {
			if (mAssetId != 0) {
				page = page.putExtra("assetId", mAssetId);
			}
			if (mPackageName != null) {
				page = page.putExtra("pkgName", mPackageName);
			}
		}
		return page.putExtra("from", mFromPage);
	}

	public Page getPage() {
		return mPage;
	}

	// ------------------------ Receiver ------------------------
	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a "package:" data URI, so the filter must declare that scheme
		// or it would match nothing.
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);
	}

	private void unregisterIntentReceivers() {
		// contentResolver is set just before the receiver is registered, and stays null when
		// onCreate closes an invalid intent.
		if (contentResolver != null) {
			unregisterReceiver(mApplicationsReceiver);
		}
	}

	/**
	 * Watches installs and removals of this page's package. The scheme-specific part of the
	 * broadcast URI is the package name. On the comments page, the button is relabelled straight
	 * away; on the details page only isInstall changes, and the button waits for the next 106
	 * refresh.
	 */
	private final BroadcastReceiver mApplicationsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)
					|| action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String schemePart = intent.getData()
						.getEncodedSchemeSpecificPart();
				if (!TextUtils.isEmpty(mPackageName)
						&& StringUtil.equals(schemePart, mPackageName)) {
					if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
						isInstall = false;
					} else {
						isInstall = true;
					}
					if (currentPager == 1) {
						showDownloadBtnText(1);
					}
				}
			}
		}
	};

	public PackageInfosObserver mPackageInfosObserver;
	public Handler mDetailHandler;
	private int mPushId;

	private HttpService mHttpService;
	private Handler mHttpHandler;
	/**
	 * The tag of the last action handled by doClickEvent. Reply 317 replays it after storing a
	 * fresh apk URL.
	 */
	private String mClickTag;

	private boolean mAssetHasGiftBag;

	/**
	 * Stored only when an error arrives while the full-screen loading indicator is up. The retry
	 * button sends this same request again.
	 */
	private HttpManager.QueuedRequest failedHttpRequest = null;

	private void initCursor(int titleNum) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: on a 1080-pixel-wide screen with TITLE_NUM 3, bmpW is 360, so the tab_focused
		// bitmap is scaled to 360 by its own height and drawn at translation 0.
		bmpW = dm.widthPixels / titleNum;
		mCursorImgView = (ImageView) findViewById(R.id.cursor_img);
		Bitmap BitmapTabSelect = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_focused);
		Bitmap bmp = Bitmap.createScaledBitmap(BitmapTabSelect, bmpW,
				BitmapTabSelect.getHeight(), true);
		mCursorImgView.setImageBitmap(bmp);
		// 计算偏移量
		offset = 0;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCursorImgView.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void updateCursorRealTime(int position, float positionOffset,
			int positionOffsetPixels) {
		// With offset 0, one equals bmpW. Halfway from page 0 to page 1 on that screen, the cursor
		// sits at 0 + 360 × 0.5 = 180 pixels. On page 1 at rest, it sits at bmpW, 360.
		int one = offset * 2 + bmpW;// 页卡之间的偏移量
		Matrix matrix = new Matrix();
		if (position == 0) {
			matrix.postTranslate(offset + one * positionOffset, 0);
			mCursorImgView.setImageMatrix(matrix);
		} else if (position == 1) {
			matrix.postTranslate(bmpW + one * positionOffset, 0);
			mCursorImgView.setImageMatrix(matrix);
		}
		// Gallery forwarding is re-enabled only when the pager rests fully on page 0. Any drag or
		// the comments page turns it off.
		if (position == 0 && positionOffset == 0) {
			canForceToScreenSort = true;
		} else {
			canForceToScreenSort = false;
		}
	}

	private void setUpViews() {
		setContentView(R.layout.activity_app_detail);
        FullScreenTheme.initBar(this);
		fileUtil = new FileUtil();

		mThumnailView = (CornerImageView) findViewById(R.id.thumbnail); // 图片
		mTitle = (TextView) findViewById(R.id.asset_info_title); // 标题
		mLayoutStar = (LinearLayout) findViewById(R.id.comment_star); // 星级评分
		appSize = (TextView) findViewById(R.id.app_size); // 易升级大小
		checkExpend = (ImageView) findViewById(R.id.expand);
		// The tag holds the expanded state as a Boolean, starting collapsed. Each click flips
		// checkInfoView's visibility and swaps the arrow icon.
		checkExpend.setTag(false);
		checkInfoView = (LinearLayout) findViewById(R.id.checkInfo);
		checkExpend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isExpand = (Boolean) checkExpend.getTag();
				if (isExpand) {
					checkInfoView.setVisibility(View.GONE);
					checkExpend.setTag(false);
					checkExpend
							.setImageResource(R.drawable.navigation_expandable);
				} else {
					checkInfoView.setVisibility(View.VISIBLE);
					checkExpend.setTag(true);
					checkExpend
							.setImageResource(R.drawable.navigation_collapse);
				}
			}
		});
		temp_img = (ImageView) findViewById(R.id.temp_img);
		mDownloadProgress = (ProgressBar) findViewById(R.id.pgb_download); // 进度条

		btnDownloadCancel = (Button) findViewById(R.id.ty_btn_start_cancel);
		btnDownloadCancel.setOnClickListener(new TYButtonClickListener());

		ivCollect = (ImageView) findViewById(R.id.ty_iv_collect);
		ivCollect.setOnClickListener(new CollectClickListener());

		mShareIamgeView = (ImageView) findViewById(R.id.id_ty_iv_share);
		mShareIamgeView.setEnabled(true);
		mShareIamgeView.setImageResource(R.drawable.ty_btn_share);
		mShareIamgeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing is blocked without a network, before showShareUi starts the share
				// dialog.
				boolean isNetAvailable = NetworkUtil
						.isNetworkAvailable(ActivityAppDetail.this);
				if (!isNetAvailable) {
					Toast.makeText(ActivityAppDetail.this,
							"网络无连接，请您检查后重试", 1000).show();
					return;
				}
				showShareUi();
			}
		});
		mAppDetailContainer = (StickyNavLayout) findViewById(R.id.app_detail_viewpager_container);
		mAppDetailContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		mLoadingIndicator = findViewById(R.id.app_detail_fullscreen_loading_indicator);

		mRetryView = findViewById(R.id.retry_layout);
		mRetryButton = (Button) findViewById(R.id.retry_button);
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.retry_button:
					mLoadingIndicator.setVisibility(View.VISIBLE);
					mRetryView.setVisibility(View.GONE);
					// Reshows the loading indicator, hides the retry panel and resends the request
					// saved by processHttpError.
					mHttpService.retryRequest(failedHttpRequest);
					break;
				default:
					break;
				}
			}
		});

		mAppDetailContainer.setVisibility(View.VISIBLE);
		// processHttpError shows the retry view only while this indicator is visible. Only
		// search-type-6 launches start with it shown, so other launches get no retry screen after
		// an error.
		if (mSearchType == 6) {
			mLoadingIndicator.setVisibility(View.VISIBLE);
		} else {
			mLoadingIndicator.setVisibility(View.GONE);
		}
		// initHead needs mAsset and is skipped when a URI launch gave none. initCursor runs before
		// initPager because the pager's scroll listener moves mCursorImgView.
		initHeader();
		if (mAsset != null) {
			initHead();
		}
		initBottomViews();
		initTab();
		initCursor(TITLE_NUM);
		initPager();
	}

	private void initHeader() {
		mAppTitle = (TextView) findViewById(R.id.header_title_tv);
		Log.d("CDY", "initHeader mAssetTitle=" + mAssetTitle);
		mAppTitle.setText(mAssetTitle);
		mBackImgBtn = (RelativeLayout) findViewById(R.id.header_left_btn);
		mBackImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back goes through GlobalUtil.backToMain with the source page and push id before
				// finishing, rather than simply popping the activity.
				GlobalUtil.backToMain(ActivityAppDetail.this, mFromPage,
						mPushId, "pushMessage");
				finish();
			}
		});

	}

	private void initHead() {

		// Runs twice for launches that carry an asset: once in setUpViews and again from
		// setupDatas with the fetched asset.
		mImageDownloader.download(mAsset.iconUrl, mThumnailView, 0);

		String iAssetTitle;
		if (!TextUtils.isEmpty(mAsset.en_name)) {
			iAssetTitle = mAsset.name + SPERATOR + mAsset.en_name;
		} else {
			iAssetTitle = mAsset.name;
		}
		mTitle.setText(iAssetTitle);

		// Stars are built only while the layout is empty, so the second call from setupDatas keeps
		// the first set. A score of 0 or less is stored back as 3. A score of 4 gives four normal
		// stars and one disabled.
		if (mLayoutStar.getChildCount() <= 0) {
			if (mAsset.score <= 0) {
				mAsset.score = 3;
			}
			for (int i = 0; i < 5; i++) {
				ImageView starImageView = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 5;

				if (i < mAsset.score)
					starImageView
							.setBackgroundResource(R.drawable.recommend_star_normal);
				else
					starImageView
							.setBackgroundResource(R.drawable.recommend_star_disable);
				mLayoutStar.addView(starImageView, params);
			}
		}
		// A positive incremental update size shows the tag text plus the formatted patch size on
		// the tag background. Otherwise the plain size string is shown with no background.
		if (mAsset.incrementUpdateSize > 0) {
			appSize.setText(getString(R.string.increment_update_tag)
					+ Formatter.formatFileSize(ActivityAppDetail.this,
							mAsset.incrementUpdateSize));
			appSize.setBackgroundResource(R.drawable.increment_update_tag);
		} else {
			appSize.setText(mAsset.sizeStr);
			appSize.setBackgroundDrawable(null);
		}
	}

	private void initBottomViews() {
	}

	private void initTab() {
		mDetailTab = (TextView) findViewById(R.id.tab_detail);
		mDetailTab.setTextColor(getResources().getColor(R.color.blue_font_color));
		mCommentsTab = (TextView) findViewById(R.id.tab_comment);
		// Tab clicks set the gallery-forwarding flag at once instead of waiting for the page
		// scroll callbacks to settle.
		mDetailTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0);
				canForceToScreenSort = true;
			}
		});

		mCommentsTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
				canForceToScreenSort = false;
			}
		});
	}

	private void initPager() {
		mFragmeList = new ArrayList<Fragment>();

		mFragmentAppDetail = new FragmentAppDetail();
		mFragmentAppDetail.setParentType(getActivityType());
		mFragmentAppComments = new FragmentAppComments3();

		Bundle args = new Bundle();
		// The comments fragment gets the package name as an argument, so it is known before any
		// detail reply. The full asset follows through setAsset.
		args.putString("packageName", mPackageName);
		mFragmentAppComments.setArguments(args);

		mFragmeList.add(mFragmentAppDetail);
		mFragmeList.add(mFragmentAppComments);

		mAdapter = new MyAdapter(getSupportFragmentManager(), mFragmeList);
		mPager = (ViewPager) findViewById(R.id.app_detail_pager);
		int bottom = DensityUtil.dip2px(mContext, 94);
		mPager.setPadding(0, 0, 0, bottom);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Forwards a touch to the screenshot gallery when its raw Y falls inside the gallery's
		// vertical band, and returns the gallery's result so the pager does not also page.
		// Example: gallery top at 600 and height 400; Y 800 is forwarded, Y 1100 is not.
		mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (canForceToScreenSort && event != null
						&& mFragmentAppDetail.mScreenGallery != null) {
					int[] location = new int[2];
					mFragmentAppDetail.mScreenGallery
							.getLocationOnScreen(location);
					if (event.getRawY() > location[1]
							&& event.getRawY() - location[1] < mFragmentAppDetail.mScreenGallery
									.getHeight()) {
						return mFragmentAppDetail.mScreenGallery
								.dispatchTouchEvent(event);
					}
				}
				return false;
			}
		});

		currentPager = 0;
		if (mAsset != null) {
			mFragmentAppComments.setAsset(mAsset);
			// Keeps the launching asset's download count so that setupDatas can write it onto the
			// refetched asset.
			mDownloadCount = mAsset.downloadCountMax;
		}
	}

	/**
	 * Page 0 relabels the button and queues a full state refresh through message 106. Page 1 only
	 * swaps the idle labels to the comment prompts.
	 */
	private void updateTab(int position) {
		switch (position) {
		case 0:
			mDetailTab.setTextColor(getResources().getColor(R.color.blue_font_color));
			mCommentsTab.setTextColor(getResources().getColor(R.color.black));
			canForceToScreenSort = true;
			currentPager = 0;
			showDownloadBtnText(0);
			if (mDownloadProgress != null && btnDownloadCancel != null) {
				mDetailHandler.sendEmptyMessage(106);
			}
			break;
		case 1:
			mCommentsTab.setTextColor(getResources().getColor(R.color.blue_font_color));
			mDetailTab.setTextColor(getResources().getColor(R.color.black));
			canForceToScreenSort = false;
			currentPager = 1;
			showDownloadBtnText(1);
			break;
		}
	}

	/**
	 * Relabels only the idle states (download, open, update) of the tag set by setupButtonState.
	 * Before that tag is set, the label stays.
	 */
	private void showDownloadBtnText(int index) {
		String tag = (String) btnDownloadCancel.getTag();
		if (STATUS_NORMAL_DO_DOWNLOAD.equals(tag) || STATUS_OPENAPP.equals(tag)
				|| "update".equals(tag)) {
			mDownloadProgress.setProgress(100);
			if (index == 1) {
				if (isInstall) {
					btnDownloadCancel.setText(getResources().getString(
							R.string.comment_installed_tip));
				} else {
					btnDownloadCancel.setText(getResources().getString(
							R.string.comment_install_tip));
				}
			} else {
				if (tag.equals(STATUS_NORMAL_DO_DOWNLOAD)) {
					btnDownloadCancel.setText(getString(R.string.install));
				} else if (tag.equals(STATUS_OPENAPP)) {
					btnDownloadCancel.setText("打开");
				} else if (tag.equals("update")) {
					btnDownloadCancel.setText(getString(R.string.update));
				}
			}
		}
	}

	/**
	 * getItem returns the prebuilt fragments in list order: 0 details, 1 comments. The other
	 * overrides only delegate to FragmentPagerAdapter.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmeList;

		public MyAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmeList = fragmentList;
		}

		@Override
		public int getCount() {
			return fragmeList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmeList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return super.isViewFromObject(view, object);
		}

	}

	public void updateCommentTabNum(int num) {
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			updateTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			updateCursorRealTime(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	// ------------------------ Initialize datas ------------------------
	private void initData() { // 请求详情
		addDetailRequest();
	}

	/**
	 * Search type 2 sends request 101, search type 3 sends request 120, and all others send
	 * request 100, passing true only for type 6. With neither id nor package name, the page shows
	 * a toast and closes.
	 */
	private void addDetailRequest() {

		if (mAssetId != 0 || !TextUtils.isEmpty(mPackageName)) {
			Log.d(TAG, "addDetailRequest mSearchType=" + mSearchType
					+ " mVersionCode=" + mVersionCode);
			if (mSearchType == 2) {
				Log.v(TAG, "TYPE_SEARCH_ANZHI mAssetId " + mAssetId
						+ " mPackageName " + mPackageName);
				mHttpService.getAnzhiAppDetails(mAssetId, mPackageName,
						101, mHttpHandler);
			} else if (mSearchType == 3) {
				Log.v(TAG, "TYPE_SEARCH_YYH mAssetId " + mAssetId
						+ " mPackageName " + mPackageName);
				mHttpService.getYingYongHuiAppDetails(mAssetId, mPackageName,
						120, mHttpHandler);
			} else {
				Log.v(TAG, "TY_CACHE_ID_APP_DETAILS");
				if (mSearchType == 6) {
					mHttpService.getTYAppDetails(mPackageName, mVersionCode,
							TY_CACHE_ID_APP_DETAILS, mHttpHandler,
							true);
				} else {
					mHttpService.getTYAppDetails(mPackageName, mVersionCode,
							TY_CACHE_ID_APP_DETAILS, mHttpHandler,
							false);
				}
			}
		} else {
			Log.e("TAG", "error_position1");
			GlobalUtil.shortToast(this, R.string.get_app_detail_failed);
			finish();
		}
	}

	/**
	 * Dispatches each reply by request id. Detail replies replace mAsset and fill the page through
	 * setupDatas. The other ids handle permissions, error reports, apk URLs, sent comments and
	 * download-state logs.
	 */
	private void processHttpResponse(Message msg) {
		final HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		final int id = qr.requestId;
		Log.d(TAG, "processHttpResponse id=" + id);
		Log.i(TAG, "processHttpResponse 317 qr.result=" + qr.result);
		String s;
		Log.e("TAG", "iddd:" + id);
		switch (id) {
		case TY_CACHE_ID_APP_DETAILS:
			Log.v("liushan", "app_detail=" + (String) qr.result);
			mAsset = JsonUtils.getDetailedAsset(mContext, (String) qr.result,
					mPackageName);
			// The parsed asset does not carry the topic id the page was opened with, so it is
			// copied from the launch value.
			if (mAsset != null) {
				Log.e("TAG", "------");
				mAsset.parentTopicId = mParentTopicId;
			}
			if (mAsset != null) {
				Log.e("TAG", "What the fuck !?");
				setupDatas();

				List<Asset> appList = new ArrayList<Asset>();
				appList.add(mAsset);
				ClientLogger.addDisplayListDetailLog(getApplicationContext(),
						getPage(), 0, 1, appList);
			} else {
				// When the first backend has no record, the fallback goes out under id 103.
				// Launches from "SearchAutoComplete" use getYingYongHuiAppDetails; all others use
				// getAppDetails.
				if (mFromPage != null
						&& mFromPage.equals("SearchAutoComplete")) {
					mHttpService.getYingYongHuiAppDetails(mAssetId, mPackageName,
							YYH_CACHE_ID_APP_DETAILS, mHttpHandler);
				} else {
					Log.e("TAG", "如果天语服务器有此APP 不继续下面请求");
					mHttpService.getAppDetails(mAssetId, mPackageName,
							YYH_CACHE_ID_APP_DETAILS, mHttpHandler);
				}
			}
			break;
		case 1002:
			String[] permission = JsonUtils.getAnzhiDetailedPermission(mContext,
					(String) qr.result);
			// Permissions arrive in a second reply for search type 2. setupDatas runs only at this
			// point, so that path fills the page after both replies.
			if (permission != null && mAsset != null) {
				mAsset.permissions = permission;
				setupDatas();
			}
			break;
		case YYH_CACHE_ID_APP_DETAILS:
			mAsset = JsonUtils.getDetailedAsset(mContext, (String) qr.result,
					mPackageName);
			Log.e("TAG", "点击返回的数据：" + (String) qr.result);
			Log.e("TAG", "点击的包名：" + mPackageName);
			// Reading the first screenshot throws when the asset, its screenshot array, or the
			// array's first slot is missing, which shows the toast and closes the page. finish
			// only schedules the close, so a non-null asset without screenshots is still set up
			// below.
			try {
				Log.e("TAG", "第一个截图路径:" + mAsset.snapshotUrls[0]);
			} catch (Exception e) {
				Toast.makeText(this, "该应用没有被游戏中心收录", 1000).show();
				this.finish();
			}
			if (mAsset != null) {
				Log.i("zzw", "setupDatas YYH_CACHE_ID_APP_DETAILS");
				setupDatas();

				List<Asset> appList = new ArrayList<Asset>();
				appList.add(mAsset);
				ClientLogger.addDisplayListDetailLog(getApplicationContext(),
						getPage(), 0, 1, appList);
				Log.e("TAG", "ok");
			} else {
				GlobalUtil.shortToast(this, R.string.get_app_detail_failed);
				Log.e("TAG", "error_position2");
				finish();
			}
			break;
		case CACHE_ID_SEND_REPORT:
			s = (String) qr.result;
			boolean flag = false;
			// A report counts as a success only when the reply starts with a digit and parses to
			// 0. Example: "0" succeeds, while "1" or an empty reply log report_error_params when
			// it is set.
			if (s.length() > 0) {
				char number = s.charAt(0);
				if (number >= '0' && number <= '9') {
					int status = Integer.parseInt(s);
					if (status == 0) {
						flag = true;
					}
				}
			}

			// 判断当前的服务器是否有错，如果有错，记录客户端。
			if (!flag && report_error_params != null) {
				ClientLogger.addActionErrorLog(getApplicationContext(),
						report_error_params);
			}
			break;

		case 317:
			String apkUrl = JsonUtils.getApkUrlFromDetailedAsset(mContext,
					(String) qr.result);
			// A missing or empty URL keeps the existing apkUrl. Either way the stored click tag is
			// replayed.
			if (apkUrl != null && !apkUrl.equals("")) {
				mAsset.apkUrl = apkUrl;
				Log.d(TAG, "apkUrl=" + apkUrl);
			}
			doClickEvent(mClickTag);
			break;
		case REQUEST_ID_SENDCOMMENT:
			// Closes the "sending" dialog opened by doCommentClick and toasts any message the
			// server returned.
			GlobalUtil.dismissDialog();
			String r = (String) qr.result;
			Log.e("TAGG", "r:" + r);
			TYResult result = JsonUtils.getTYCommentResult(r);
			if (result != null && result.message != null) {
				GlobalUtil.longToast(mContext, result.message);
			}
			break;
		case 888:
			Log.i("zzw", "addDownloadStateLogToTY detail" + qr.result);
			// Replies to addTYCount come back under id 888. GlobalUtil.handleLogState acts on the
			// parsed bean, and parse failures are only printed.
			try {
				LogStateBean bean;
				bean = JsonUtils.getLogState(qr.result.toString());
				GlobalUtil.handleLogState(mContext, bean);
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case 101:
			mAsset = JsonUtils.getAnzhiDetailedAsset(mContext,
					(String) qr.result, mPackageName);
			// initAssetDatas updates only the identity fields, without touching views. Any reply
			// that fails to parse sends the same request 101 again.
			if (mAsset != null) {
				initAssetDatas();
				List<Asset> appList = new ArrayList<Asset>();
				appList.add(mAsset);
				ClientLogger.addDisplayListDetailLog(getApplicationContext(),
						getPage(), 0, 1, appList);
				mHttpService.getAnzhiAppPermissionDetails(mAssetId,
						mPackageName, 1002, mHttpHandler);

			} else {
				mHttpService.getAnzhiAppDetails(mAssetId, mPackageName,
						101, mHttpHandler);
			}
			break;

		case 120:
			mAsset = JsonUtils.getYingYongHuiDetailedAsset(mContext,
					(String) qr.result, mPackageName);
			// A reply that fails to parse resends request 120 with the same arguments.
			if (mAsset != null) {
				setupDatas();// 处理数据
				List<Asset> appList = new ArrayList<Asset>();
				appList.add(mAsset);
				ClientLogger.addDisplayListDetailLog(getApplicationContext(),
						getPage(), 0, 1, appList);
			} else {
				mHttpService.getYingYongHuiAppDetails(mAssetId, mPackageName,
						120, mHttpHandler);
			}
			break;

		default:
			break;
		}
	}

	protected void processHttpError(Message msg) {

		// 有错误参数时记录错误日志
		try {

			if (report_error_params != null) {
				ClientLogger.addActionErrorLog(getApplicationContext(),
						report_error_params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The retry panel replaces the loading indicator only while it is showing. Otherwise the
		// error is logged without any visible change.
		if (mLoadingIndicator.getVisibility() == View.VISIBLE) {
			failedHttpRequest = (HttpManager.QueuedRequest) msg.obj;
			mLoadingIndicator.setVisibility(View.GONE);
			mRetryView.setVisibility(View.VISIBLE);
		}
	}

	// ---------------------- Functions -------------------------

	private void setupButtonState() {
		ContentResolver contentResolver = getContentResolver();
		// A missing package-info row means the package has no download state yet, so it is treated
		// as INITIAL with no downloaded file.
		mPackageInfos = PackageInfos
				.getPackageInfo(contentResolver, mPackageName);
		PackageState packageState;
		File downloadedFile;
		// 此包的下载状态位 没有数据则为INITIAL
		if (mPackageInfos == null) {
			packageState = PackageState.INITIAL;
			downloadedFile = null;
		} else {
			packageState = mPackageInfos.getState();
			downloadedFile = mPackageInfos.getDownloadedApk(contentResolver);
			long packageInfoId = mPackageInfos.getLong("_id");
			// One observer follows the current row id. When the row for this package changes id,
			// the old observer is unregistered before the new one is registered, so only one row
			// drives 106 refreshes.
			if (mPackageInfosObserver == null) {
				registerPackageInfoObserver(packageInfoId);
			} else if (mPackageInfosObserver != null
					&& mPackageInfosObserver.getId() != packageInfoId) {
				getContentResolver().unregisterContentObserver(
						mPackageInfosObserver);
				mPackageInfosObserver = null;
				registerPackageInfoObserver(packageInfoId);
			}
		}
		boolean isWlanLeisureApp = UpdateUtil.isWlanLeisureApp(this,
				mPackageName);

		// Packages on the idle-time download list always show the initial install or update
		// labels, whatever their recorded state.
		if (isWlanLeisureApp) {
			// 闲时下载应用，按初始状态显示
			packageState = PackageState.INITIAL;
		}

		boolean isInstall = false;
		boolean isUpdate = false;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					mPackageName, 0);
			if ((packageInfo.applicationInfo.flags & 1) == 1) {
			}
			if (DeviceUtil.getSDKVersionInt() >= 10) {
				Field lastUpdateTimeField = PackageInfo.class
						.getDeclaredField("lastUpdateTime");
				Field firstInstallTimeField = PackageInfo.class
						.getDeclaredField("firstInstallTime");
				lastUpdateTimeField.getLong(packageInfo);
				firstInstallTimeField.getLong(packageInfo);
			}
			// An update is flagged when the page's version is newer than the installed one.
			// Example: mVersionCode 12 against installed 10 gives the "update" tag. An uninstalled
			// package throws, leaving both flags false.
			if (mVersionCode > packageInfo.versionCode) {
				isUpdate = true;
			} else {
				isUpdate = false;
			}
			if (packageInfo.versionCode > 0) {
				isInstall = true;
			} else {
				isInstall = false;
			}
		} catch (Exception e) {
		}
		Log.i(TAG, "packageState " + packageState + " tag "
				+ btnDownloadCancel.getTag());
		// Active download states show progress from updateProgress and map to pause or resume
		// tags. Waiting shows a full bar with the waiting label.
		if (packageState.isDownloading() || packageState.isDownloadingPaused()
				|| packageState.isWaiting() || packageState.isWaitingIgnored()
				|| packageState.isDownloadFailed()) {
			if (packageState.isDownloading()) {
				btnDownloadCancel.setText("0%");
				updateProgress(mPackageInfos, mDownloadProgress, new TextView(
						this));
				btnDownloadCancel.setTag(STATUS_DOWNLOADING_DO_PAUSE);
			} else if (packageState.isDownloadingPaused()
					|| packageState.isDownloadFailed()) {
				updateProgress(mPackageInfos, mDownloadProgress, new TextView(
						this));
				btnDownloadCancel.setText("继续");
				btnDownloadCancel
						.setTag(STATUS_DOWNLOAD_PAUSED_DO_GOONTODOWNLOAD);
			} else if (packageState.isWaiting()) {
				btnDownloadCancel.setTag(STATUS_WAITING_DO_PAUSE);
				btnDownloadCancel
						.setText(getString(R.string.download_status_waiting_limit));
				mDownloadProgress.setProgress(100);
			} else if (packageState.isWaitingIgnored()) {
				updateProgress(mPackageInfos, mDownloadProgress, new TextView(
						this));
				btnDownloadCancel.setTag(STATUS_WAIT_INGNORED_DO_GOONTODOWNLOAD);
				btnDownloadCancel.setText(getString(R.string.resume_wait));
			}
		} else {
			// A wait state whose apk file is gone is rewritten to the matching failed state and
			// committed. The 106 it posts reruns this method, which then falls through to the idle
			// update, open or install labels.
			if (packageState == PackageState.UPDATE_WAIT) {
				if (downloadedFile != null && downloadedFile.exists()) {
					mDownloadProgress.setProgress(100);
					btnDownloadCancel.setText(getString(R.string.update));
					btnDownloadCancel
							.setTag(STATUS_WAIT_UPDATE_DO_UPDATE);
				} else {
					mPackageInfos.setState(PackageState.UPDATE_FAILED);
					mPackageInfos.commitChange(contentResolver);
					mDetailHandler.sendEmptyMessage(106);
				}
			} else if (packageState == PackageState.INSTALL_WAIT) {
				if (downloadedFile != null && downloadedFile.exists()) {
					mDownloadProgress.setProgress(100);
					btnDownloadCancel.setText(getString(R.string.install));
					btnDownloadCancel.setTag(STATUS_WAIT_UPDATE_DO_INSTALL);
				} else {
					mPackageInfos.setState(PackageState.INSTALL_FAILED);
					mPackageInfos.commitChange(contentResolver);
					mDetailHandler.sendEmptyMessage(106);
				}
			} else if (packageState == PackageState.SILENT_INSTALLING
					|| packageState.isInstalling()) {
				btnDownloadCancel.setText("安装中");
				mDownloadProgress.setProgress(100);
				btnDownloadCancel.setTag(STATUS_APK_INSTALLING);
			} else {
				// Idle states are chosen in priority order: update, then open, then download. The
				// comments tab swaps the label for the comment prompt but keeps the same tag,
				// which TYButtonClickListener turns into doCommentClick.
				if (isUpdate) {
					btnDownloadCancel.setTag("update");
					mDownloadProgress.setProgress(100);
					if (currentPager == 1) {
						btnDownloadCancel.setText(getResources().getString(
								R.string.comment_installed_tip));
					} else {
						btnDownloadCancel.setText(getString(R.string.update));
					}
				} else if (isInstall) {
					btnDownloadCancel.setTag(STATUS_OPENAPP);
					mDownloadProgress.setProgress(100);
					if (currentPager == 1) {
						btnDownloadCancel.setText(getResources().getString(
								R.string.comment_installed_tip));
					} else {
						btnDownloadCancel.setText("打开");
					}
					GlobalUtil.getAppLaunchIntent(
							getPackageManager(), mPackageName);
				} else {
					if (currentPager == 1) {
						btnDownloadCancel.setText(getResources().getString(
								R.string.comment_install_tip));
					} else {
						btnDownloadCancel.setText(getString(R.string.install));
					}
					mDownloadProgress.setProgress(100);
					btnDownloadCancel.setTag(STATUS_NORMAL_DO_DOWNLOAD);
				}
			}
		}
	}

	private void setupDatas() {

		// Identity fields already known from the intent are kept. Only an unknown id, package or
		// version is filled from the fetched asset, while the title is always replaced. Example: a
		// URI with just a package name gets mAssetId from the asset here.
		if (mAssetId <= 0) {
			mAssetId = mAsset.id;
		}
		mAssetTitle = mAsset.name;
		if (StringUtil.isEmpty(mPackageName)) {
			mPackageName = mAsset.pkgName;
		}
		if (mVersionCode <= 0) {
			mVersionCode = mAsset.versionCode;
		}
		if (mDownloadCount > 0) {
			mAsset.downloadCountMax = mDownloadCount;
			mAsset.downloadCountMin = mDownloadCount;
		}
		mAsset.attr = mAttr;
		initHead();
		hasCollected = haveCollected(mAsset.pkgName);
		if (hasCollected) {
			ivCollect.setImageResource(R.drawable.ic_favorite_active);
		} else {
			ivCollect.setImageResource(R.drawable.ic_favorite_normal);
		}
		// The gift-bag flag from the intent overrides whatever the fetched asset carried.
		mAsset.hasGiftBag = mAssetHasGiftBag;
		mFragmentAppDetail.setAsset(mAsset);
		mFragmentAppComments.setAsset(mAsset);

		mAppDetailContainer.setVisibility(View.VISIBLE);
		mLoadingIndicator.setVisibility(View.GONE);
		Log.i("yujsh log", "mIsAutoInstall:" + mIsAutoInstall);
		// Auto-install starts the download instead of the usual 106 refresh.
		// addDownloadAndInstallRequest then posts 106 itself.
		if (mIsAutoInstall) {
			doAutoInstall();
		} else {
			mDetailHandler.sendEmptyMessage(106);
		}
	}

	private void doAutoInstall() {
		// If setupButtonState has not yet run, the tag is null, which passes both checks. An
		// installing or already-installed app is never downloaded again here.
		String tag = (String) btnDownloadCancel.getTag();
		boolean enableInstall = !STATUS_APK_INSTALLING.equals(tag)
				&& !STATUS_OPENAPP.equals(tag);
		if (enableInstall) {
			addDownloadAndInstallRequest();
		}
	}

	private void initAssetDatas() {

		// ---- update info from asset info --------
		if (mAssetId <= 0) {
			mAssetId = mAsset.id;
		}
		mAssetTitle = mAsset.name;
		if (StringUtil.isEmpty(mPackageName)) {
			mPackageName = mAsset.pkgName;
		}
		if (mVersionCode <= 0) {
			mVersionCode = mAsset.versionCode;
		}
		mAsset.attr = mAttr;

	}

	// ------------------------ Handlers ---------------------------

	/**
	 * 开始下载
	 */
	public void addDownloadAndInstallRequest() {
		if (mAsset != null) {
			// Tags the download with this page for logging, schedules it, warns about large apps,
			// refreshes the button, and sends the KEY_INSTALL analytics event.
			mAsset.downloadPage = Page.getDownloadPage(getPage(), 0);
			DownloadManager.getInstance(this).scheduleDownload(mAsset);
			GlobalUtil.noticeForDownloadLargeApp(this, mAsset);
			if (mDetailHandler != null) {
				mDetailHandler.sendEmptyMessage(106);
			}
			addCountEvent(this, "KEY_INSTALL", mAsset);
			isNeedSetupButton = true;
		}
	}

	private void addCountEvent(Context context, String eventKey, Asset asset) {

		Log.i("yujsh log", "addCountEvent");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("pkgName", asset.pkgName);
		paramMap.put("apkName", asset.name);
		paramMap.put("from_page", mFromPage);
		// The only call shown passes this activity, so the ICountInfo overload is used and
		// CountUtils receives the page name and type.
		if (context instanceof ICountInfo)
			CountUtils.onEvent(context, eventKey, paramMap, (ICountInfo) context);
		else
			CountUtils.onEvent(context, eventKey, paramMap);
	}

	private class CollectClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Collect state is kept in the CollectAppInfo provider, keyed by package_name.
			// Uncollect deletes every row for the package. Collect inserts one row from the
			// current asset and updates the icon and hasCollected at once.
			ImageView iv = (ImageView) v;
			if (mAsset == null) {
				return;
			}
			if (hasCollected) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apkName", mAsset.name);
				CountUtils.onEvent(mContext, "KEY_UNCOLLECT_CLICK", paramMap);
				iv.setImageResource(R.drawable.ic_favorite_normal);
				Toast.makeText(getApplicationContext(),
						R.string.collect_toast_cancel, Toast.LENGTH_SHORT)
						.show();

				Uri uri = CollectAppInfo.CONTENT_URI;
				contentResolver.delete(uri, "package_name = ?",
						new String[] { mAsset.pkgName });
				hasCollected = false;
				return;
			} else {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apkName", mAsset.name);
				CountUtils.onEvent(mContext, "KEY_COLLECT_CLICK", paramMap);
				iv.setImageResource(R.drawable.ic_favorite_active);
				Toast.makeText(getApplicationContext(),
						R.string.collect_toast_ok, Toast.LENGTH_SHORT).show();
				ContentValues values = new ContentValues();
				values.put("app_id", mAsset.id);
				values.put("app_name", mAsset.name);
				values.put("package_name", mAsset.pkgName);
				values.put("size", mAsset.size);
				values.put("score", mAsset.score);
				values.put("version", mAsset.apkUrl);
				values.put("icon_url", mAsset.iconUrl);
				values.put("desc_short", mAsset.description);

				Uri uri = CollectAppInfo.CONTENT_URI;
				contentResolver.insert(uri, values);
				hasCollected = true;
			}
		}
	}

	/**
	 * Writes hasCollected as well as returning it. A null cursor means not collected. If the query
	 * throws, the previous field value is returned unchanged.
	 */
	private boolean haveCollected(String packageName) {
		Uri uri = CollectAppInfo.CONTENT_URI;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, null, "package_name = ?", new String[]{packageName}, null);
			if (cursor != null) {
				hasCollected = cursor.getCount() > 0;
			} else {
				hasCollected = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasCollected;
	}

	/**
	 * Returns the trimmed, lower-cased text after the last dot, or "" when there is no dot.
	 * Example: "shot.PNG " gives "png", and "dir.v2/image" gives "v2/image", because the last dot
	 * can lie before a slash.
	 */
	public static String getPicSuffix(String img_path) {
		return img_path != null && img_path.indexOf(".") != -1 ? img_path
				.substring(img_path.lastIndexOf(".") + 1).trim().toLowerCase()
				: "";
	}

	/**
	 * Holds the first screenshot URL used by showShareUi.
	 */
	String url = null;

	private void showShareUi() {
		// Without an asset or a first screenshot, sharing silently does nothing.
		try {
			url = mAsset.snapshotUrls[0];
		} catch (Exception e) {
			return;
		}
		if (url != null) {
			final ZProgressHUD progressHUD = ZProgressHUD
					.getInstance(ActivityAppDetail.this);
			progressHUD.setMessage("加载中");
			progressHUD.setSpinnerType(2);
			progressHUD.show();
			Log.e("TAG", mAssetTitle + "");
			Log.e("TAG", "第一个截图路径:" + url);
			String s;
			// The shared text is the description cut to its first 130 characters, followed by a
			// separator and the apk URL.
			if (mAsset.description.length() > 130) {
				s = mAsset.description.substring(0, 130);
			} else {
				s = mAsset.description;
			}
			Intent i = new Intent();
			i.setClass(ActivityAppDetail.this,
					ActivityAppShareChoiceDialog.class);
			// The extras pass a cache path built from IMAGE_CACHE_FOLDER and the title, the
			// screenshot URL and its suffix, the share text, and the app name with its apk URL.
			i.putExtra("url", IMAGE_CACHE_FOLDER + mAssetTitle);
			i.putExtra("shor_url", url);
			i.putExtra("houzhui", getPicSuffix(mAsset.snapshotUrls[0]));
			i.putExtra("miaoshu", s + "；" + mAsset.apkUrl);
			i.putExtra("name", mAssetTitle);
			i.putExtra("name_url", mAsset.apkUrl);
			startActivity(i);
			progressHUD.dismiss();
		}
	}

	class TYButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			switch (v.getId()) {
			case R.id.ty_btn_start_cancel:
				// On the comments tab, the idle tags (download, open, update) open the comment
				// dialog instead of acting. Every other case clears the cached button info for the
				// package and runs the tag's action.
				if (currentPager == 1
						&& (STATUS_NORMAL_DO_DOWNLOAD.equals(tag)
								|| STATUS_OPENAPP.equals(tag) || "update"
									.equals(tag))) {
					doCommentClick();
				} else {
					// A page opened by app id has no package name until its details arrive.
					if (mPackageName != null) {
						NormalDownloadBtnInfoCache.getInstance().remove(mPackageName);
					}
					doClickEvent(tag);
				}
				break;
			default:
				break;
			}
		}
	}

	private void doClickEvent(String tag) {
		Log.d(TAG, "onClick tag=" + tag);
		// Without mounted external storage, only opening the app or installing an
		// already-downloaded apk may proceed. Every other tag shows the storage tip and stops.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& !(tag != null && (tag.equals(STATUS_OPENAPP)
						|| tag.equals(STATUS_WAIT_UPDATE_DO_INSTALL)))) {
			GlobalUtil.longToast(
					mContext,
					mContext.getString(R.string.u_mode_tip));
			return;
		}
		if (tag != null) {
			// Saved so that reply 317 can replay the same action later.
			mClickTag = tag;
			if (tag.equals(STATUS_NORMAL_DO_DOWNLOAD)) {
				UpdateUtil
						.deleteOneWlanLeisureObject(mContext.getContentResolver(),
								mAsset.pkgName);
				// 判断下apk文件是否存在
				if (!SQLUtil.apkFileAlreadExist(this, mDetailHandler, mAsset)) {
					Log.d(TAG, "TYButtonClickListener onClick apkUrl="
							+ mAsset.apkUrl);

					if (!(mAsset != null && mAsset.iconUrl != null && mAsset.iconUrl
							.contains("anzhi"))
							&& !(mAsset != null && mAsset.iconUrl != null && mAsset.iconUrl
									.contains("yingyonghui"))) {

					}
					// Before scheduling, a download-state log with state 4 is sent. It carries the
					// topic id as text, or "" when the page has no topic.
					if (mAsset != null) {
						if (mAsset.parentTopicId == -1) {
							addTYCount(mContext, mAsset.pkgName,
									mAsset.versionCode, mAsset.version,
									4, mHttpHandler,
									getActivityType(), "");
						} else {
							addTYCount(mContext, mAsset.pkgName,
									mAsset.versionCode, mAsset.version,
									4, mHttpHandler,
									getActivityType(),
									String.valueOf(mAsset.parentTopicId));
						}
					}
					addDownloadAndInstallRequest();
					// After starting a download from the comments tab, the pager returns to the
					// details page.
					mPager.setCurrentItem(0);
					canForceToScreenSort = false;
				}
			} else if (tag.equals(STATUS_DOWNLOAD_PAUSED_DO_GOONTODOWNLOAD)) {
				addDownloadAndInstallRequest();
			} else if (tag.equals(STATUS_WAIT_INGNORED_DO_GOONTODOWNLOAD)) {
				addDownloadAndInstallRequest();
			} else if (tag.equals(STATUS_DOWNLOADING_DO_PAUSE)) {
				DownloadManager.getInstance(mContext).pause(mPackageName, true);
			} else if (tag.equals(STATUS_WAITING_DO_PAUSE)) {
				DownloadManager.getInstance(mContext).ignoreWait(mPackageName);
			} else if (tag.equals(STATUS_APK_INSTALLING)) {
				// 安装中，不处理
			} else if (tag.equals(STATUS_OPENAPP)) {
				// Opening the app logs state 8 in the same way, launches it, and records a launch
				// action for this page.
				if (mAsset.parentTopicId == -1) {
					addTYCount(mContext, mAsset.pkgName, mAsset.versionCode,
							mAsset.version, 8, mHttpHandler,
							getActivityType(), "");
				} else {
					addTYCount(mContext, mAsset.pkgName, mAsset.versionCode,
							mAsset.version, 8, mHttpHandler,
							getActivityType(),
							String.valueOf(mAsset.parentTopicId));
				}

				Util.openApp(mContext, mAsset.pkgName);

				ClientLogger.addActionDetailLaunchLog(getApplicationContext(),
						getPage());
			} else if (tag.equals(STATUS_WAIT_UPDATE_DO_INSTALL)) {
				GlobalUtil.startInstall(mContext, mAsset.pkgName);
			} else if (tag.equals(STATUS_WAIT_UPDATE_DO_UPDATE)
					|| tag.equals("update")) {
				UpdateUtil
						.deleteOneWlanLeisureObject(mContext.getContentResolver(),
								mAsset.pkgName);
				PackageState state = PackageInfos.getPackageState(mContext,
						mPackageName);

				if (!SQLUtil.apkFileAlreadExist(this, mDetailHandler, mAsset)) {
					// A package with no record, or one whose last install or update failed, goes
					// through InstallUtil.addDownloadAndInstallRequest. Other states reuse this
					// page's scheduler.
					if (state == null || state == PackageState.INITIAL
							|| state == PackageState.INSTALL_FAILED
							|| state == PackageState.UPDATE_FAILED) {
						// 重新更新
						if (mAsset != null) {
							mAsset.downloadPage = Page.getDownloadPage(
									getPage(), 0);
							if (mDetailHandler != null) {
								mDetailHandler
										.sendEmptyMessage(106);
							}
							InstallUtil.addDownloadAndInstallRequest(mContext,
									mAsset);
						}
					} else {
						addDownloadAndInstallRequest();
					}
					if (mAsset != null) {
						if (mAsset.parentTopicId == -1) {
							addTYCount(mContext, mAsset.pkgName,
									mAsset.versionCode, mAsset.version,
									2, mHttpHandler,
									getActivityType(), "");

						} else {
							addTYCount(mContext, mAsset.pkgName,
									mAsset.versionCode, mAsset.version,
									2, mHttpHandler,
									getActivityType(),
									String.valueOf(mAsset.parentTopicId));
						}
					}
					// 记录增量升级数据
					if (mAsset.incrementUpdateSize > 0) {
						long saved_size = PreferenceUtil.getLong(mContext,
								"increment_update_saved_size_total", 0l);
						saved_size = saved_size + mAsset.size
								- mAsset.incrementUpdateSize;
						PreferenceUtil.putLong(mContext,
								"increment_update_saved_size_total",
								saved_size);
						int saved_count = PreferenceUtil.getInt(mContext,
								"increment_update_saved_count", 0);
						saved_count++;
						PreferenceUtil.putInt(mContext,
								"increment_update_saved_count",
								saved_count);
						long size = PreferenceUtil.getLong(mContext,
								"increment_update_size_total", 0);
						size = size + mAsset.incrementUpdateSize;
						PreferenceUtil.putLong(mContext,
								"increment_update_size_total", size);
					}

					String s = mAsset.incrementUpdateSize > 0 ? "incrementalUpdate"
							: "incrementalUpdate";
					ClientLogger.addActionListDLClickLog(
							getApplicationContext(), getPage(), "", 0,
							mAsset.id, s);
				}
			}
		} else {
			// A click before setupButtonState has set any tag only shows the download-unstarted
			// toast.
			GlobalUtil.longToast(mContext, mContext
					.getString(R.string.download_unstatr));
		}
	}

	private void addTYCount(Context context, String pkgName, int versionCode,
			String versionName, int state, Handler handler, String actioncode,
			String actionid) {

		// The version code is sent as text. The reply is routed back as request 888 to
		// mHttpHandler.
		ClientLogger.addDownloadStateLogToTY(context, pkgName,
				versionCode + "", versionName, state,
				888, handler, actioncode, actionid);
	}

	// ---------------- Extra -----------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login for an add-comment request, the comment editor opens for the
		// current asset. This needs mAsset to be non-null.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_COMMENT_TO_LOGIN:
				ActivityCommentsAdd.launchForResultApp(this,
						REQUEST_CODE_ADD_COMMENT, mAsset.id, mAsset.versionCode,
						mAsset.version, mAsset.pkgName);
				break;
			default:
				break;
			}
		}
	}

	// ========================================================================
	// 评论部分
	public void doCommentClick() {
		// Only an installed app can be commented on. Otherwise a toast explains why the dialog
		// does not open.
		if (isInstall) {
			final CommentDialog confirmDialog = new CommentDialog(mContext);
			confirmDialog.show();
			confirmDialog.setClicklistener(new CommentDialog.ClickListenerInterface() {

				@Override
				public void doConfirm() {
					String myComment = confirmDialog.getContent();
					int commentStars = confirmDialog.getCommentStar();
					// Non-blank text is sent as request 125, with the account id when a user is
					// logged in or an empty one otherwise. The dialog then closes. Text made only
					// of spaces is cleared and the dialog stays open; empty text does nothing.
					if (myComment != null && !myComment.trim().equals("")) {

						GlobalUtil.showDialog("发送中...", mContext);
						String tyid = "";
						try {
							Account account = Account.getInstance(mContext);
							if (account.isAccountLogin()) {
								tyid = account.getTYID();
							}
						} catch (Exception e) {
						}
						// With no network, the "sending" dialog opened just above is closed again
						// before the toast, since no reply will arrive to close it.
						boolean isNetAvailable = NetworkUtil
								.isNetworkAvailable(ActivityAppDetail.this);
						if (!isNetAvailable) {
							GlobalUtil.dismissDialog();
							Toast.makeText(ActivityAppDetail.this,
									"网络无连接，请您检查后重试", 1000).show();
							Log.e("TAG", "位置2");
						} else {
							mHttpService.sendTYCommentForAPP(mPackageName,
									myComment, commentStars, tyid,
									mVersionCode, REQUEST_ID_SENDCOMMENT,
									mHttpHandler);
						}
						confirmDialog.dismiss();
					} else if (myComment != null && myComment.length() != 0) {
						confirmDialog.setContent("");
					}
				}

				@Override
				public void doCancel() {
					confirmDialog.dismiss();
				}
			});

		} else {
			Toast.makeText(mContext, R.string.app_comment_unInstall,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void jumpToActivityCommentsAdd(int assetId) {
		// The add-comment screen is started for a result and the action is logged with the asset
		// id.
		Intent addCommentIntent = new Intent(mContext, ActivityCommentsAdd.class);
		addCommentIntent.putExtra("app_id", assetId);
		startActivityForResult(addCommentIntent, REQUEST_CODE_ADD_COMMENT);

		ClientLogger.addActionAddCommentLog(mContext.getApplicationContext(),
				assetId);
	}

	public void jumpToActivityAddCommentReply(BaseCommentV1 comment) { // 回复
		// Starts the reply screen with the comment as an extra and logs the reply action with the
		// comment and app ids.
		Intent replyCommentIntent = new Intent(mContext,
				ActivityCommentsReply.class);
		replyCommentIntent.putExtra(EXTRA_COMMENT_ITEM, comment);

		startActivityForResult(replyCommentIntent, REQUEST_CODE_REPLY_COMMENT);

		ClientLogger.addActionAddReplyLog(mContext.getApplicationContext(),
				comment.commentId, comment.appId);
	}

	public void jumpToActivityReplyList(BaseCommentV1 comment) { // 回复列表
		Intent replyCommentIntent = new Intent(mContext,
				ActivityListReplay.class);
		replyCommentIntent.putExtra("list_type", "accountcomment");
		replyCommentIntent.putExtra(EXTRA_COMMENT_ITEM, comment);

		startActivityForResult(replyCommentIntent, REQUEST_CODE_REPLY_COMMENT);
	}

	public void showAccountChoice(int requestId) {
	}

	public void jumpToActivityNewLogin(int reqCode) {
	}

	/**
	 * Static two-argument overload: the no-argument getIntent() calls in this class still reach
	 * Activity's own method. It scans launcher activities and returns a MAIN/LAUNCHER intent for
	 * the first one in packageName, or null when there is none.
	 */
	public static Intent getIntent(String packageName, PackageManager pm) {
		Intent baseIntent = new Intent(Intent.ACTION_MAIN);
		baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = pm.queryIntentActivities(baseIntent, 0);
		for (ResolveInfo info : list) {
			if (packageName.equals(info.activityInfo.packageName)) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setClassName(packageName, info.activityInfo.name);
				return i;
			}
		}
		return null;
	}

	/**
	 * The button tag values. setupButtonState writes one of these or the bare "update", and
	 * doClickEvent reads it to choose the action; for example, "downloading" pauses and "waiting"
	 * calls ignoreWait.
	 */
	private final String STATUS_NORMAL_DO_DOWNLOAD = "normal_go_download";

	private final String STATUS_DOWNLOADING_DO_PAUSE = "downloading";

	private final String STATUS_DOWNLOAD_PAUSED_DO_GOONTODOWNLOAD = "download_paused";

	private final String STATUS_WAITING_DO_PAUSE = "waiting";

	private final String STATUS_WAIT_INGNORED_DO_GOONTODOWNLOAD = "wait_ingnored";

	private final String STATUS_WAIT_UPDATE_DO_UPDATE = "wait_to_update";

	private final String STATUS_WAIT_UPDATE_DO_INSTALL = "wait_to_install";

	private final String STATUS_APK_INSTALLING = "status_apk_installing";

	private final String STATUS_OPENAPP = "openapp";

	/**
	 * Watches the one Downloads row currently in progress for this package. updateProgress creates
	 * it and replaces it when the row id changes, and release unregisters it.
	 */
	private transient DownloadProgressObserver mObserver;

	/**
	 * Evaluated once when the class loads, from the external storage directory at that time.
	 */
	private final static String STORAGEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static final String DIRECTORY = STORAGEPATH + "/gamestore";

	public static final String IMAGE_CACHE_FOLDER = DIRECTORY + "/imgcache/";

	/**
	 * Its Handler binds to the thread that creates it, the main thread through updateProgress.
	 * Each change posts 107, which redraws the progress without rereading the full button state.
	 */
	class DownloadProgressObserver extends ContentObserver {
		private final Context mContext;
		private final int mId;

		public DownloadProgressObserver(Context context, int id) {
			super(new Handler());
			mContext = context;
			mId = id;
		}

		private void unregister() {
			mContext.getContentResolver().unregisterContentObserver(this);
		}

		@Override
		public void onChange(boolean selfChange) {
			if (mDetailHandler != null) {
				mDetailHandler.obtainMessage(107, mContext)
						.sendToTarget();
			}
		}
	}

	/**
	 * Delivers changes on mDetailHandler and posts 106, so any edit to the package-info row reruns
	 * setupButtonState.
	 */
	class PackageInfosObserver extends ContentObserver {
		private final long mId;

		public PackageInfosObserver(Handler handler, long id) {
			super(handler);
			mId = id;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (mDetailHandler != null) {
				mDetailHandler.sendEmptyMessage(106);
			}
		}

		public long getId() {
			return mId;
		}
	}

	public void registerPackageInfoObserver(long packageInfoId) {
		mPackageInfosObserver = new PackageInfosObserver(mDetailHandler,
				packageInfoId);
		// Observes the row's URI with descendants included, so changes to sub-paths of that row
		// also notify.
		Uri observerUri = ContentUris.withAppendedId(PackageInfos.CONTENT_URI,
				packageInfoId);
		getContentResolver().registerContentObserver(observerUri, true,
				mPackageInfosObserver);
	}

	/**
	 * Divides the screen width for the tab cursor in initCursor.
	 */
	private static final int TITLE_NUM = 3;

	/**
	 * Only downloading, paused and wait-ignored states query the download row. Percent uses long
	 * arithmetic, so 3,500,000 of 10,000,000 bytes gives 35, and a total of 0 or less gives 0. The
	 * button shows the percentage unless the download is paused or installing.
	 */
	public void updateProgress(PackageInfos packageInfos,
			ProgressBar progressView, TextView statusView) {
		if (progressView == null && statusView == null)
			return;

		PackageState packageState;
		if (packageInfos == null) {
			packageState = PackageState.INITIAL;
		} else {
			packageState = packageInfos.getState();
		}

		int id = -1;
		if (packageState.isDownloading() || packageState.isDownloadingPaused()
				|| packageState.isWaitingIgnored()) {
			int percent = 0;
			// The progress row is found through the package-info record's download URI, so
			// packageInfos is non-null whenever one of these states holds.
			Cursor cursor = getContentResolver().query(
					packageInfos.getDownloadUri(), PROJECTION, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					id = cursor.getInt(0);
					long currentBytes = cursor.getLong(1);
					long totalBytes = cursor.getLong(2);
					if (totalBytes <= 0) {
						percent = 0;
					} else {
						percent = (int) (100 * currentBytes / totalBytes);
					}

					Object[] objs = {
							percent,
							Formatter.formatFileSize(ActivityAppDetail.this,
									currentBytes),
							Formatter.formatFileSize(ActivityAppDetail.this,
									totalBytes), };
					if (totalBytes == -1 && mAsset != null) {
						Html.fromHtml(getString(R.string.appstatus_downloading,
								"0", "0M", Formatter.formatFileSize(ActivityAppDetail.this, mAsset.size)));
					} else {
						Html.fromHtml(getString(R.string.appstatus_downloading,
								objs));
					}

					progressView.setProgress(percent);

					if (!packageState.isDownloadingPaused()
							&& !packageState.isInstalling()) {
						btnDownloadCancel.setText(percent + "%");
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		// id stays -1 when no row was read. A new observer is registered only for a real row, and
		// an existing one is re-registered whenever the row id differs from the one it watches.
		if (mObserver == null && id >= 0) {
			mObserver = new DownloadProgressObserver(this, id);
			Uri observerUri = ContentUris.withAppendedId(
					Downloads.CONTENT_URI, id);
			getContentResolver().registerContentObserver(observerUri, true,
					mObserver);
		} else if (mObserver != null && mObserver.mId != id) {
			mObserver.unregister();
			mObserver = null;
			mObserver = new DownloadProgressObserver(this, id);
			Uri observerUri = ContentUris.withAppendedId(
					Downloads.CONTENT_URI, id);
			getContentResolver().registerContentObserver(observerUri, true,
					mObserver);
		}
	}

	/**
	 * Column order must match the getInt(0), getLong(1) and getLong(2) reads in updateProgress.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id"/* 0 */, "current_bytes"/* 1 */,
			"total_bytes"/* 2 */, };

	@Override
	public String getActivityName() {
		return "详情页";
	}

	@Override
	public String getActivityType() {
		// The type code is the parent type with "02" appended. Example: "13" gives "1302". A null
		// parentType becomes "null02" through string concatenation.
		return parentType + "02";
	}
}
