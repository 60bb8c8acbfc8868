/*
 * Shows the apps stored in the collected-app content provider table as a list. Tapping a row opens
 * that app's detail page, and one button either starts downloads for every listed app or pauses
 * them all. initData loads rows into listData, which the adapter shares; the adapter reports back
 * through mHandler, and download progress sent to mProgressHandler redraws the list.
 * checkButtonState counts per-app package states to pick the button's label and visibility, while
 * doclick chooses start or pause from the parity of the global counter
 * MarketApplication.hasClickCollectAllStart. A package-added receiver is registered in onResume
 * and unregistered in onPause, so the two calls stay paired.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.NormalDownBtnHandler;
import com.alrolix.market.NormalDownloadBtnInfoCache;
import com.alrolix.market.activity.feature.AdapterListCollect;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.CollectAppInfo;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.alrolix.market.widget.DialogWarning;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressWarnings("deprecation")    /**实现ICountInfo接口，获取页面参数/点击位置*/
public class ActivityCollect extends Activity implements ICountInfo {

	/** 数据库为空状态 */
	public static final int TABLEEMPTY = 0;
	/** 数据库数据改变状态 */
	public static final int TABLECHANGE = 1;

	/** 页面顶部标题 */
	private TextView mTitleTV;
	/** 返回按钮，点击关闭当前页面 */
	private RelativeLayout mBackIB;
	/** 空数据时的图标 */
	private ImageView ivEmpty;
	/**
	 * Container of the one-key install button; it is hidden together with the button when the list
	 * is empty or every app is already installed.
	 */
	private LinearLayout install_layout;
	/** 显示空数据时的文字信息 */
	private TextView tvEmpty;
	/** 空数据时显示的布局 */
	private LinearLayout layEmpty;
	/** 绑定收藏ListView */
	private ListView lv;
	/** 列表适配器 */
	private AdapterListCollect mAdapter;
	/** 一键安装 */
	private TextView oneKeyInstall;
	/** 收藏列表信息集合 */
	private ArrayList<Asset> listData;
	/** 操作content provider */
	private ContentResolver contentResolver;
	/** 一键安装按钮的文字 */
	private String stateStr;

	private String parentType; // 父页面类型，用于拼接页面统计参数

	/**
	 * Passed to NormalDownBtnHandler for each download started by doclick; any message it receives
	 * only redraws the list so row states update.
	 */
	private Handler mProgressHandler;

	private boolean isStartAppDetail = false;// 记录是否从此页跳转过详情页面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collect);
		FullScreenTheme.initBar(this);
		try {
			// getStringExtra returns null when the extra is absent: the prefix is then empty.
			parentType = getIntent().getStringExtra("parent_type");
			if (parentType == null) {
				parentType = "";
			}
		} catch (Exception e) {
			parentType = "";
			e.printStackTrace();
		}
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		// Created before initView so the adapter built there wraps this same list; initData later
		// refills it in place instead of replacing it, which keeps the adapter's reference valid.
		listData = new ArrayList<Asset>();
		initView();
		initData();
	}

	/**
	 * @Description: 初始化控件及点击事件
	 */
	private void initView() {
		mTitleTV = (TextView) findViewById(R.id.header_title_tv);
		mBackIB = (RelativeLayout) findViewById(R.id.header_left_btn);
		mBackIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTV.setText(R.string.app_collected);
		ivEmpty = (ImageView) findViewById(R.id.iv_empty_imgview);
		tvEmpty = (TextView) findViewById(R.id.tv_empty_hint);
		layEmpty = (LinearLayout) findViewById(R.id.empty_lay);
		SearchImageButton sim = (SearchImageButton) findViewById(R.id.banner_start_search);
		sim.setVisibility(View.GONE);
		ManagementImageButton mib = (ManagementImageButton) findViewById(R.id.download_tips);
		mib.setVisibility(View.GONE);
		oneKeyInstall = (TextView) findViewById(R.id.install_all_btn);
		// External storage must be mounted before a bulk download starts; otherwise only a toast
		// is shown and nothing is queued.
		oneKeyInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					GlobalUtil.longToast(ActivityCollect.this,
							getString(R.string.u_mode_tip));
				} else {
					oneKeyInstall(v);
				}
			}
		});
		install_layout = (LinearLayout) findViewById(R.id.install_layout);
		lv = (ListView) findViewById(R.id.lv);
		mAdapter = new AdapterListCollect(listData, getApplicationContext(),
				mHandler);
		lv.setAdapter(mAdapter);
		// The flag is set only after an item was found and its detail page started, so onResume
		// reloads the collection from the provider when the user returns.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				try {
					Asset item = (Asset) adapter
							.getItemAtPosition(position);
					if (item != null) {
						startDetailActivity(item);
						isStartAppDetail = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @Description: 初始化数据
	 */
	public void initData() {
		// Re-reads the whole table, ordered by _id, and maps each row column by column onto an
		// Asset; size is stored as a float and truncated, e.g. 12.9 becomes 12. With rows, the
		// existing adapter is notified; with none, the empty view is shown instead.
		contentResolver = getContentResolver();
		Uri uri = CollectAppInfo.CONTENT_URI; // 收藏的app表
		// Clearing first keeps repeated calls, such as the one from onResume, from duplicating
		// rows.
		listData.clear();
		Cursor cursor = contentResolver.query(uri, null, null, null,
				"_id");
		try {
			while (cursor.moveToNext()) {
				Asset collectTmp = new Asset();
				collectTmp.id = cursor.getInt(cursor.getColumnIndex("app_id"));
				collectTmp.name = cursor.getString(cursor
						.getColumnIndex("app_name"));
				collectTmp.pkgName = cursor.getString(cursor
						.getColumnIndex("package_name"));
				collectTmp.size = (int) cursor.getFloat(cursor
						.getColumnIndex("size"));
				collectTmp.score = cursor.getInt(cursor.getColumnIndex("score"));
				collectTmp.version = cursor.getString(cursor
						.getColumnIndex("version"));
				collectTmp.iconUrl = cursor.getString(cursor
						.getColumnIndex("icon_url"));
				collectTmp.description = cursor.getString(cursor
						.getColumnIndex("desc_short"));
				collectTmp.apkUrl = cursor.getString(cursor
						.getColumnIndex("version"));
				Log.e("anzhuang", "" + collectTmp.apkUrl);
				listData.add(collectTmp);
			}
			if (listData.size() != 0 && listData != null) {

				if (mAdapter == null) {
					mAdapter = new AdapterListCollect(listData,
							getApplicationContext(), mHandler);
					lv.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}

			} else {
				setUpEmptyView();
			}
		} finally {
			// Closed in finally so an exception while mapping a row does not leak the cursor.
			cursor.close();
		}
	}

	@Override
	protected void onResume() {
		// The list is reloaded only after returning from a detail page; a plain resume keeps the
		// rows as loaded.
		if(isStartAppDetail) {
			listData.clear();
			initData();
			Log.i("zzw", "onResume");
			mAdapter.notifyDataSetChanged();
			isStartAppDetail = false;
		}
		// Button state is recomputed on every resume because downloads and installs may have
		// changed while the page was paused.
		CountUtils.onResume(this);
		checkButtonState();
		registerIntentReceivers();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		CountUtils.onPause(this);
		// Matches the register in onResume; unregistering a receiver that is not registered throws
		// IllegalArgumentException, so the two calls must stay paired.
		unregisterIntentReceivers();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Receives messages from the adapter. Every message, including TABLECHANGE, which does nothing
	 * itself, ends by recomputing the button state.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 数据库数据为空要显示对应的文字及图片去填充
			case TABLEEMPTY:
				setUpEmptyView();
				break;
			case TABLECHANGE:

				break;

			default:
				break;
			}
			checkButtonState();
		}
	};

	/**
	 * @Description: 设置数据为空时的显示
	 */
	protected void setUpEmptyView() {
		// The bulk install controls are hidden along with the list, since there is nothing left to
		// install.
		lv.setVisibility(View.GONE);
		layEmpty.setVisibility(View.VISIBLE);
		ivEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.VISIBLE);
		oneKeyInstall.setVisibility(View.GONE);
		install_layout.setVisibility(View.GONE);
		tvEmpty.setText(R.string.collect_list_empty);
		ivEmpty.setImageResource(R.drawable.ic_blank_favorite);
	}

	/**
	 * @param item
	 * @Description: 跳转至详情页面
	 */
	private void startDetailActivity(Asset item) {
		// Sets hasGiftBag on the item before opening details; this page's type code from
		// getActivityType is passed on for page statistics.
		item.hasGiftBag = true;
		GlobalUtil.startDetailActivity(this, item, "", getActivityType());
	}

	@Override
	public String getActivityName() {
		return null;
	}

	@Override
	public String getActivityType() {
		// For example, a parentType of "12" gives "1208", and an absent one "08".
		return parentType + "08";
	}

	public void oneKeyInstall(final View v) {
		// No network gives only a toast, and Wi-Fi starts directly. On mobile data with the
		// wifi-only preference on (default true), a dialog asks first; confirming turns the
		// preference off, so later bulk clicks on mobile data skip the dialog. Cancel does
		// nothing.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			if (!NetworkUtil.isWifiNetworkAvailable(getApplicationContext())) {
				boolean isRemindNetwork = PreferenceUtil.getBoolean(getApplicationContext(),
						"checkbox_download_only_wifi", true);
				if (isRemindNetwork) {
					// 显示提示对话框，是否为wifi
					DialogWarning warningDialog = new DialogWarning(getApplicationContext());
					if (warningDialog != null) {
						warningDialog.setTitle(R.string.small_hint);
						warningDialog.setMessage(getResources().getString(R.string.network_msg));
						warningDialog.setOnOkListener(R.string.ok,
								new DialogWarning.OnOkListener() {
									@Override
									public void onOk(DialogWarning dialog) {
										PreferenceUtil.putBoolean(getApplicationContext(),
												"checkbox_download_only_wifi", false);
										doclick(v);
									}
								});
						warningDialog.setOnCancelListener(R.string.cancel,
								new DialogWarning.OnCancelListener() {
									@Override
									public void onCancel(DialogWarning dialog) {
									}
								});
						warningDialog.show();
					}

				} else {
					doclick(v);
				}
			} else {
				doclick(v);
			}
		} else {
			GlobalUtil.shortToast(getApplicationContext(),
					R.string.download_network_error);
		}
	}

	private void doclick(View v) {
		// An even counter means start: each app in INITIAL state goes to the list button handler
		// with action download, or ignore if PackageManager has it with versionCode above 0, and
		// any other state resumes its download. An odd counter pauses every app and drops its
		// cached button info. The label then shows the opposite action and the counter is
		// incremented; for example, 0 starts and becomes 1, so the next click pauses.
		if (MarketApplication.hasClickCollectAllStart % 2 == 0) {
			stateStr = this.getResources().getString(R.string.inner_result);
			// 全部安装并开始下载按钮
			if (listData != null && listData.size() > 0) {
				int appSize = listData.size();
				for (int i = 0; i < appSize; i++) {
					PackageState packageState = PackageInfos.getPackageState(this, listData
							.get(i).pkgName);
					if (packageState == null) {
						packageState = PackageState.INITIAL;
					}
					boolean isInstall = false;
					// getPackageInfo throws NameNotFoundException for a package that is not
					// installed, and that case counts as not installed.
					try {
						PackageInfo packageInfo = this.getApplicationContext().getPackageManager()
								.getPackageInfo(listData.get(i).pkgName, 0);
						if (packageInfo.versionCode > 0) {
							isInstall = true;
						} else {
							isInstall = false;
						}
					} catch (final Exception e) {
						isInstall = false;
					}
					Log.i("zzw", "doclick all install " + listData.get(i).name + " " + packageState);
					if (packageState == PackageState.INITIAL) {
						final String action;
						if (isInstall) {
							action = "ignore";
						} else {
							action = "download";
						}

						// getParent is null unless this activity is embedded in a parent activity;
						// in that case the application context is used.
						NormalDownBtnHandler.handleListItemBtnClick(
								this.getParent() == null ? this.getApplicationContext() : this.getParent(),
								mProgressHandler,
								listData.get(i), action, i, new Page(), getActivityType());
					} else {
						DownloadManager.getInstance(getApplicationContext()).restrartAllResumed(
								listData.get(i).pkgName);
					}
				}
			}
		} else {
			stateStr = this.getResources().getString(R.string.install_all);

			if (listData != null && listData.size() > 0) {
				int appSize = listData.size();
				for (int i = 0; i < appSize; i++) {
					Log.i("zzw", "doclick all pause " + listData.get(i).name);
					final String packageName = listData.get(i).pkgName;
					NormalDownloadBtnInfoCache.getInstance().remove(packageName);
					DownloadManager.getInstance(getApplicationContext()).exitPause(packageName,
							true);
				}
			}
		}
		if (oneKeyInstall != null) {
			oneKeyInstall.setText(stateStr);
		}
		MarketApplication.hasClickCollectAllStart++;
	}

	/**
	 * Each app is classified: waiting or downloading adds to count, and installing or already
	 * installed adds to installCount. If all are installed, the button is hidden. If all are in
	 * progress or installed, the counter is set to 1 (odd) so the next click pauses. Otherwise it
	 * is set to 0 so the next click starts. With 3 apps, 1 downloading and 2 installed, count plus
	 * installCount is 3, which gives the pause mode. An empty list leaves the views unchanged.
	 */
	public void checkButtonState() {
		// 全部安装并开始下载按钮
		if (listData != null && listData.size() > 0) {
			int appSize = listData.size();
			int count = 0;
			int installCount = 0;
			for (int i = 0; i < appSize; i++) {
				PackageState packageState = PackageInfos.getPackageState(this, listData
						.get(i).pkgName);
				if (packageState == null) {
					packageState = PackageState.INITIAL;
				}
				Log.i("zzw", "checkButtonState " + listData.get(i).name + " " + packageState);
				if (packageState.isWaiting() || packageState.isDownloading()) {
					count++;
				} else {
					if (packageState.isInstalling()) {
						installCount++;
					} else {
						boolean isInstall = false;
						try {
							PackageInfo packageInfo = this.getApplicationContext().getPackageManager()
									.getPackageInfo(listData.get(i).pkgName, 0);
							if (packageInfo.versionCode > 0) {
								isInstall = true;
							} else {
								isInstall = false;
							}
						} catch (final Exception e) {
							isInstall = false;
						}
						if (isInstall) {
							installCount ++;
						}
					}
				}
			}
			Log.i("zzw", "checkButtonState installCount " + installCount + " count " + count);
			if (installCount == appSize) {
				if (oneKeyInstall != null) {
					oneKeyInstall.setVisibility(View.GONE);
					install_layout.setVisibility(View.GONE);
				}
			} else if (count + installCount == appSize) {
				// Resetting the counter here ties doclick's next action to the states just counted
				// rather than to the number of earlier clicks.
				MarketApplication.hasClickCollectAllStart = 1;
				oneKeyInstall.setVisibility(View.VISIBLE);
				install_layout.setVisibility(View.VISIBLE);
				stateStr = this.getResources().getString(R.string.inner_result);
			} else {
				MarketApplication.hasClickCollectAllStart = 0;
				oneKeyInstall.setVisibility(View.VISIBLE);
				install_layout.setVisibility(View.VISIBLE);
				stateStr = this.getResources().getString(R.string.install_all);
			}
			if (oneKeyInstall != null) {
				oneKeyInstall.setText(stateStr);
			}
		}
	}

	/**
	 * Rechecks the button only after a package install and only while the counter is odd, that is,
	 * while a bulk start is in effect; a finished install may leave every app installed and hide
	 * the button.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.i("zzw", "onReceive " + action + " " + MarketApplication.hasClickCollectAllStart);
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)
					&& MarketApplication.hasClickCollectAllStart % 2 != 0) {
				checkButtonState();
			}
		}
	};

	private void registerIntentReceivers() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so without this data scheme the
		// filter would not match them.
		filter.addDataScheme("package");
		filter.setPriority(99);
		registerReceiver(mReceiver, filter);
		Log.i("zzw", "registerIntentReceivers ");
	}

	private void unregisterIntentReceivers() {
		Log.i("zzw", "unregisterIntentReceivers ");
		unregisterReceiver(mReceiver);
	}

}
