/*
 * Builds and shows a fixed management menu, with section headers and entries for updates,
 * downloaded packages, installed apps, settings and a self-update check. Taps open other screens
 * or start an update check. The update badge is the row count of a content provider query on the
 * ignored-packages URI where flg and xpk are both "0". That count is recomputed on resume, on
 * content changes under that URI and through the step callback handed to AbsActivityTabs. Each
 * recount posts a delayed message, and mHandler then rebuilds mgrItems and refreshes the adapter
 * that shares that list.
 */
package com.alrolix.market.activity.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.game.R;
import com.alrolix.market.activity.AbsActivityTabs;
import com.alrolix.market.activity.UserRebckAcctivity;
import com.alrolix.market.activity.feature.ActivityNewEventDetail;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.service.ClearUpdateTipService;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.util.SQLUtil;
import com.alrolix.market.util.ZProgressHUD;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;

public class ActivityManageTools extends Activity implements ICountInfo {
	private final String TAG = ActivityManageTools.class.getSimpleName();
	/**
	 * Set to true only at the end of onCreate, after the observer, views and step callback are in
	 * place.
	 */
	static boolean INITED = false;
	/**
	 * Row kinds that getView compares by equals() to choose which of the three sub-layouts is
	 * visible.
	 */
	private static final String TYPE_TAG = "type_manage_tag";
	private static final String TYPE_NONE = "type_manage_divider";
	private static final String TYPE_CONTENT = "type_manage_item";
	/**
	 * Sent as the "list_type" extra so the opened list screen knows which list to show.
	 */
	protected static final String MANAGE_TYPE_INSTALLED = "installedList";
	public static final String MANAGE_TYPE_RECENT_INSTALLED = "recentInstalledList";
	public static final String MANAGE_TYPE_APK = "downloadedList";
	public static final String MANAGE_TYPE_UPDATE = "updateList";
	public static final String MANAGE_TYPE_DOWNLOADING = "downloadingList";

	/**
	 * Owned by the activity and shared by reference with mAdapter, so initMgrToolItem changes the
	 * adapter's data in place.
	 */
	private ArrayList<ManageToolItem> mgrItems = new ArrayList<ManageToolItem>();
	private ListView mListView;
	private ManageToolAdapter mAdapter;
	private String parentType;
	/**
	 * Written only by getUpdateAvailableCount. If a query fails or returns null, the previous
	 * value stays.
	 */
	private int mUpdateCount = 0;
	private int mDownloadCount;
	private TextView mManagerTitle;
	private RelativeLayout mBackImgBtn;
	private ZProgressHUD progressHUD;

	/**
	 * Created while the activity is being constructed, so onChange callbacks for updateObserver
	 * arrive on that thread's looper.
	 */
	private Handler handler = new Handler();
	private MyContentObserver updateObserver = new MyContentObserver(handler);

	private class MyContentObserver extends ContentObserver {

		public MyContentObserver(Handler handler) {
			super(handler);
		}

		/**
		 * The count is reread at once, but the list is rebuilt only through the delayed message.
		 * UI work therefore stays in mHandler.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.i(TAG, "MyContentObserver onChange observer is in");
			getUpdateAvailableCount();
			// Removing the pending message before posting a new one collapses bursts. For example,
			// changes at 0, 30 and 60 ms lead to one rebuild at about 160 ms.
			mHandler.removeMessages(MSG_COUNT_UPDATE);
			mHandler.sendEmptyMessageDelayed(MSG_COUNT_UPDATE, 100);
		}
	}

	private static final int MSG_COUNT_UPDATE = 100;
	/**
	 * The only place the list is rebuilt and redrawn after a recount. Both the background task and
	 * the observer post here instead of touching views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage msg=" + msg.what);
			switch (msg.what) {
			case MSG_COUNT_UPDATE:
				// A message can arrive before initView has created the adapter, because the
				// observer is registered first in onCreate. This check skips the rebuild in that
				// case.
				if (mAdapter != null) {
					initMgrToolItem();
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The observer is registered before the layout is set, and onDestroy unregisters it. initView
	 * must run before setStep, so the callback's later rebuilds find the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalUtil.setStartFromActivity();
		registContentObservers();
		setContentView(R.layout.activity_tools);
		FullScreenTheme.initBar(this);
		Log.i(TAG, "onCreate");
		parentType = "";
		initView();
		// Gives the tab host a callback that reruns initData, so the badge can be refreshed from
		// outside this activity.
		AbsActivityTabs.setStep(getStep());
		INITED = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		GlobalUtil.setScreenOrientation(this);
		Log.i(TAG, "onResume");
		// Recounts on every return to the screen, not only on creation, so the badge reflects
		// changes made in the screens opened from this menu.
		initData();
		// The service is started on each resume.
		Intent updateIntent = new Intent(this, ClearUpdateTipService.class);
		startService(updateIntent);
	}

	/**
	 * Each call returns a new anonymous callback bound to this activity instance.
	 */
	UpdateNumStep getStep() {
		return new UpdateNumStep() {
			@Override
			public void update() {
				initData();
			}
		};
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The provider query runs off the main thread. The rebuild is then handed to mHandler with the
	 * same debounce that the observer uses.
	 */
	private void initData() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				getUpdateAvailableCount();
				mHandler.removeMessages(MSG_COUNT_UPDATE);
				mHandler.sendEmptyMessageDelayed(MSG_COUNT_UPDATE, 100);
				return null;
			}
		}.execute();
	}

	public interface UpdateNumStep {
		void update();
	}

	/**
	 * Builds the initial rows before the adapter exists, so the first draw already has items, with
	 * counts taken from the current field values.
	 */
	private void initView() {
		initMgrToolItem();
		SearchImageButton mBtnSerach = (SearchImageButton) findViewById(R.id.banner_start_search);
		mBtnSerach.setVisibility(View.GONE);
		ManagementImageButton mgrBtn = (ManagementImageButton) findViewById(R.id.download_tips);
		mgrBtn.setVisibility(View.GONE);
		mManagerTitle = (TextView) findViewById(R.id.header_title_tv);
		mManagerTitle.setText(R.string.tab_indicator_manage);
		mBackImgBtn = (RelativeLayout) findViewById(R.id.header_left_btn);
		mBackImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.manage_list);
		// The adapter keeps this same list object rather than a copy. That is why the
		// clear-and-refill in initMgrToolItem needs only a notifyDataSetChanged.
		mAdapter = new ManageToolAdapter(ActivityManageTools.this, mgrItems);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.divider_normal));
		mListView.setDividerHeight(1);
		mListView.setAdapter(mAdapter);

		// Set up once here and shown only when a network is available for the update check.
		progressHUD = ZProgressHUD.getInstance(ActivityManageTools.this);
		progressHUD.setMessage("加载中");
		progressHUD.setSpinnerType(ZProgressHUD.SPINNER);
	}

	static void updateNum() {
	}

	/**
	 * Clears the list and refills it in fixed order: header, updates, downloaded packages,
	 * installed apps, header, settings, check update. That makes seven rows each time. Counts are
	 * snapshotted as strings from the fields.
	 */
	private void initMgrToolItem() {
		mgrItems.clear();
		// Passing null as the third argument picks the (String, int, String) constructor, because
		// an int parameter cannot take null. The header therefore gets no content icon.
		ManageToolItem tag0 = new ManageToolItem(TYPE_TAG, R.string.tab_indicator_manage, null);
		mgrItems.add(tag0);

		ManageToolItem itemUpdate = new ManageToolItem(TYPE_CONTENT, R.string.item_update_avaiable, Integer.toString(mUpdateCount), R.drawable.ic_update);
		mgrItems.add(itemUpdate);

		ManageToolItem itemDownloaded = new ManageToolItem(TYPE_CONTENT, R.string.manage_apk_file, Integer.toString(mDownloadCount), R.drawable.ic_download);
		mgrItems.add(itemDownloaded);
		ManageToolItem itemInstalled = new ManageToolItem(TYPE_CONTENT, R.string.item_uninstall_available, null, R.drawable.ico_app_management);
		mgrItems.add(itemInstalled);

		ManageToolItem tag1 = new ManageToolItem(TYPE_TAG, R.string.other, null);
		mgrItems.add(tag1);

		ManageToolItem settings = new ManageToolItem(TYPE_CONTENT, R.string.menu_setting, null, R.drawable.ic_setting);
		mgrItems.add(settings);

		ManageToolItem checkUpgrade = new ManageToolItem(TYPE_CONTENT, R.string.update_or_not_dlg_title, null, R.drawable.ic_check_update);
		mgrItems.add(checkUpgrade);
	}

	/**
	 * Each row inflates one layout that contains a header, a content and a divider section.
	 * getView shows one of the three according to the item type.
	 */
	class ManageToolAdapter extends BaseAdapter {
		private ArrayList<ManageToolItem> mItems;
		private LayoutInflater inflater;

		public ManageToolAdapter(Context context,
				ArrayList<ManageToolItem> items) {
			mItems = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ManageToolItem item = mItems.get(position);
			ViewHolder holder = null;
			// Reuses a recycled view only if its tag is a ViewHolder. Otherwise it inflates a new
			// view and caches the child lookups on it.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.manage_tool_item_layout, null);

				holder.manageToolTagLayout = (RelativeLayout) convertView.findViewById(R.id.manage_tag_layout);
				holder.manageToolContentLayout = (RelativeLayout) convertView.findViewById(R.id.manage_content_layout);
				holder.manageToolNoneLayout = (RelativeLayout) convertView.findViewById(R.id.manage_tag_none);

				holder.tagIcon = (ImageView) convertView.findViewById(R.id.manage_tag_icon);
				holder.tagName = (TextView) convertView.findViewById(R.id.manage_tag_name);
				holder.manageItemName = (TextView) convertView.findViewById(R.id.manage_item_title);
				holder.manageItemNotifyCount = (TextView) convertView.findViewById(R.id.manage_item_count);
				holder.mContentIcon = (ImageView) convertView.findViewById(R.id.manage_content_item_icon);
				holder.versionTxt = (TextView) convertView.findViewById(R.id.manage_item_version);
				convertView.setTag(holder);
			}
			try {
				// -1 is the default titleResId, and rows with it get empty text in both the header
				// and the content title.
				if (item.titleResId == -1) {
					holder.tagName.setText("");
					holder.manageItemName.setText("");
				} else {
					holder.tagName.setText(item.titleResId);
					holder.manageItemName.setText(item.titleResId);
				}
			} catch (Exception e) {
			}
			// Header rows hide their icon and show only the title text.
			if (item.type.equals(TYPE_TAG)) {
				holder.manageToolTagLayout.setVisibility(View.VISIBLE);
				holder.tagIcon.setVisibility(View.GONE);
				holder.manageToolContentLayout.setVisibility(View.GONE);
				holder.manageToolNoneLayout.setVisibility(View.GONE);
			} else if (item.type.equals(TYPE_NONE)) {
				holder.manageToolTagLayout.setVisibility(View.GONE);
				holder.manageToolContentLayout.setVisibility(View.GONE);
				holder.manageToolNoneLayout.setVisibility(View.VISIBLE);
			} else {
				holder.manageToolTagLayout.setVisibility(View.GONE);
				holder.manageToolContentLayout.setVisibility(View.VISIBLE);
				holder.manageToolNoneLayout.setVisibility(View.GONE);
				// The icon is set only when the item carries a content icon id. Content rows built
				// with the three-argument String constructor carry -1.
				if (item.contentIconResId != -1) {
					holder.mContentIcon.setVisibility(View.VISIBLE);
					holder.mContentIcon.setImageResource(item.contentIconResId);
				}
			}

			if (item.type.equals(TYPE_CONTENT)) {
				holder.manageToolContentLayout.setBackgroundResource(R.drawable.list_selector_white);
				// Rows are identified by their localized title text. Both the badge logic and the
				// click dispatch below compare against string resources.
				final String title = getString(item.titleResId);
				if (title.equals(getString(R.string.item_update_avaiable))) {
					// Overwrites the snapshot with the live field, so the badge shows the latest
					// count even if the item was built before the last recount.
					item.notifyCount = Integer.toString(mUpdateCount);
					Log.i(TAG, "getView item.notifyCount=" + item.notifyCount);
					if (!TextUtils.isEmpty(item.notifyCount)) {
						// A count of "3" shows the badge with 3. A count of "0" or an empty count
						// sets it INVISIBLE, which keeps its layout space so the row's alignment
						// does not shift.
						if (!item.notifyCount.trim().equals("0")) {
							holder.manageItemNotifyCount.setVisibility(View.VISIBLE);
							holder.manageItemNotifyCount.setText(item.notifyCount);
						} else {
							holder.manageItemNotifyCount.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.manageItemNotifyCount.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.manageItemNotifyCount.setVisibility(View.INVISIBLE);
				}
				// Only the check-update row shows the app's own version name, formatted into the
				// summary string.
				if (title.equals(getString(R.string.update_or_not_dlg_title))) {
					holder.versionTxt.setVisibility(View.VISIBLE);
					holder.versionTxt
							.setText(getString(R.string.manul_check_upgrade_summary,
									PackageInfoUtil
											.getSelfVersionName(ActivityManageTools.this)));
				} else {
					holder.versionTxt.setVisibility(View.GONE);
				}
				// A new listener is attached on every getView call, replacing the one left on a
				// recycled view. The captured title decides the action.
				holder.manageToolContentLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each branch compares the clicked title with a string resource. A
								// title that matches no branch does nothing.
								if (title.equals(getString(R.string.item_update_avaiable))) {
									Intent updateIntent = new Intent(
											ActivityManageTools.this,
											ActivityListAppManage.class);
									updateIntent
											.putExtra("list_type",
													MANAGE_TYPE_UPDATE);
									// getActivityType currently yields "07", because parentType is
									// set to "" in onCreate.
									updateIntent.putExtra("parent_type",
											getActivityType());
									startActivity(updateIntent);
								} else if (title.equals(getString(R.string.item_uninstall_available))) {
									Intent installedIntent = new Intent(
											ActivityManageTools.this,
											TYActivityInstalled.class);
									installedIntent.putExtra("list_type",
											MANAGE_TYPE_INSTALLED);
									installedIntent.putExtra("parent_type",
											getActivityType());
									startActivity(installedIntent);
								} else if (title.equals(getString(R.string.manage_apk_file))) {
									Intent apkManage = new Intent(
											ActivityManageTools.this,
											ActivityDownloadHistory.class);
									apkManage.putExtra("list_type",
											MANAGE_TYPE_APK);
									apkManage.putExtra("parent_type",
											getActivityType());
									startActivity(apkManage);
								} else if (title.equals(getString(R.string.menu_setting))) {
									Intent intentSettings = new Intent();
									intentSettings
											.setClass(ActivityManageTools.this,
													TYActivitySettings.class);
									startActivity(intentSettings);
								} else if (title.equals(getString(R.string.user_reback))) {
									Intent intent = new Intent(
											ActivityManageTools.this,
											UserRebckAcctivity.class);
									startActivity(intent);
								} else if (title.equals(getString(R.string.update_or_not_dlg_title))) {
									// With no network, the check is not started and a toast is
									// shown instead of the spinner.
									if (NetworkUtil
											.isNetworkAvailable(ActivityManageTools.this)) {
										progressHUD.show();
										// The listener is set on the static agent before
										// forceUpdate, so the result of this check reaches it.
										// Each handled status dismisses the spinner.
										UmengUpdateAgent
												.setUpdateListener(new UmengUpdateListener() {

													@Override
													public void onUpdateReturned(
															int updateStatus,
															UpdateResponse updateInfo) {
														switch (updateStatus) {
														case 0: // has update
															UmengUpdateAgent
																	.showUpdateDialog(
																			ActivityManageTools.this,
																			updateInfo);
															progressHUD
																	.dismiss();
															break;
														case 1: // has no update
															Toast.makeText(
																	ActivityManageTools.this,
																	"当前为最新版本！",
																	Toast.LENGTH_SHORT)
																	.show();
															progressHUD
																	.dismiss();
															break;
														case 2: // none wifi
															Toast.makeText(
																	ActivityManageTools.this,
																	"当前没有接入wifi， 只在wifi下更新",
																	Toast.LENGTH_SHORT)
																	.show();
															progressHUD
																	.dismiss();
															break;
														case 3: // time out
															Toast.makeText(
																	ActivityManageTools.this,
																	"检查超时，请稍后再试",
																	Toast.LENGTH_SHORT)
																	.show();
															progressHUD
																	.dismiss();
															break;
														default:
															break;
														}
													}
												});
										// Starts the update check. The result comes back through
										// the listener set just above.
										UmengUpdateAgent
												.forceUpdate(ActivityManageTools.this);
									} else {
										GlobalUtil
												.shortToast(
														ActivityManageTools.this,
														R.string.account_network_error);
									}
								} else if (title.equals(getString(R.string.menu_appchina_weibo))) {
									ActivityNewEventDetail
											.launch(ActivityManageTools.this,
													0,
													getResources()
															.getString(
																	R.string.menu_appchina_weibo),
													"http://social.example/u/1000000000");
								} else if (title.equals(getString(R.string.resource_manager))) {
									Intent intent = new Intent(
											ActivityManageTools.this,
											ActivityRing.class);
									startActivity(intent);
								}
							}
						});
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of one inflated row, so scrolling avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		RelativeLayout manageToolTagLayout;
		RelativeLayout manageToolContentLayout;
		RelativeLayout manageToolNoneLayout;

		ImageView tagIcon;
		ImageView mContentIcon;
		TextView tagName;
		TextView manageItemName;
		TextView manageItemNotifyCount;
		TextView versionTxt;
	}

	/**
	 * A mutable row model. The id fields default to -1, meaning unset, and getView checks that
	 * value.
	 */
	class ManageToolItem {
		String type;
		int titleResId = -1;
		int iconResId = -1;
	    int contentIconResId = -1;
		String notifyCount;

		public ManageToolItem(String type) {
			this.type = type;
		}

		/**
		 * Fills iconResId rather than contentIconResId, so getView shows no content icon for items
		 * built this way.
		 */
		public ManageToolItem(String type, int tagIconResId, int titleResId) {
			this.type = type;
			this.iconResId = tagIconResId;
			this.titleResId = titleResId;
		}

		public ManageToolItem(String type, int titleResId, String notifyCount,
				int contentIconResId) {
			this.type = type;
			this.titleResId = titleResId;
			this.notifyCount = notifyCount;
			this.contentIconResId = contentIconResId;
		}
		
		/**
		 * Delegates with -1, so the content icon stays unset.
		 */
		public ManageToolItem(String type, int titleResId, String notifyCount) {
            this(type,titleResId,notifyCount,-1);
        }

	}

	/**
	 * The second argument, true, also reports changes to URIs below CONTENT_URI.
	 */
	private void registContentObservers() {
		this.getContentResolver().registerContentObserver(
				IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, true, updateObserver);
	}

	private void unregistContentObservers() {
		this.getContentResolver().unregisterContentObserver(updateObserver);
	}

	/**
	 * synchronized keeps the background task and the observer callback from running the query at
	 * the same time. The count is the number of rows the cursor returns.
	 */
	private synchronized void getUpdateAvailableCount() {
		Cursor cursor = null;
		try {
			cursor = this.getContentResolver().query(
					IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
					null,
					SQLUtil.getSelectionAnd(new String[] { "flg", "xpk" }),
					new String[] { "0", "0" }, null);
			// The cursor is closed and nulled here so the finally block does not close it a second
			// time. The finally block still closes it if getCount throws.
			if (cursor != null) {
				mUpdateCount = cursor.getCount();
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			Log.i(TAG, "getUpdateAvailableCount mUpdateCount=" + mUpdateCount);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no change callbacks reach this activity
		// after it is destroyed.
		unregistContentObservers();
	}

	@Override
	public String getActivityName() {
		return null;
	}

	@Override
	public String getActivityType() {
		// Appends "07" to parentType. With the empty parentType set in onCreate, the result is
		// "07".
		return parentType + "07";
	}
}
