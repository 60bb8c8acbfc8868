/*
 * Lists apps with a pending update, read from the update rows, and redraws them as downloads
 * change. queryUpdates refills mItems from rows whose flg and xpk are both 0 and switches between
 * the empty view and the update-all button. A content observer on the same URI runs it again
 * whenever those rows change, so ignore only writes flg and the list follows. Download state
 * messages reach mHandler and only redraw the buttons, whose labels and actions come from
 * NormalDownloadBtnInfoCache. Both observers registered in onCreate are removed in onDestroy.
 */
package com.alrolix.market.activity.manage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.NormalDownBtnHandler;
import com.alrolix.market.NormalDownloadBtnInfoCache;
import com.alrolix.market.NormalDownloadHandler;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.SQLUtil;
import com.alrolix.market.view.FullScreenTheme;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The updates list (list_type "updateList"): the update rows that are neither ignored (flg) nor
 * hidden (xpk), each with its update button; ignoring one takes it off the list and the badge.
 * The header's update-all button updates every listed app.
 */
public class ActivityListAppManage extends Activity implements ICountInfo {
	/**
	 * Launching intent's parent_type extra; getActivityType builds the logging type from it.
	 */
	private String parentType;
	private View mEmptyView;
	private View mUpdateAllBtn;
	private UpdateAdapter mAdapter;
	/**
	 * Backing list of the adapter, cleared and refilled in place by each queryUpdates.
	 */
	private ArrayList<Asset> mItems = new ArrayList<Asset>();

	// 106: a download or a package state changed, the buttons are drawn again
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NormalDownloadHandler.MSG_DOWNLOAD_STATE_CHANGE) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Built on mHandler, so onChange is posted to the main thread and may reload mItems and touch
	 * views.
	 */
	private ContentObserver mUpdateObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			queryUpdates();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalUtil.setStartFromActivity();
		setContentView(R.layout.activity_manager_list);
		FullScreenTheme.initBar(this);
		parentType = getIntent().getStringExtra("parent_type");
		((TextView) findViewById(R.id.header_title_tv)).setText(R.string.item_update_avaiable);
		findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEmptyView = findViewById(R.id.list_empty);
		mUpdateAllBtn = findViewById(R.id.btnRight);
		mUpdateAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateAll();
			}
		});
		mAdapter = new UpdateAdapter();
		((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
		// With notifyForDescendants true, changes to URIs under the update table also trigger a
		// reload.
		getContentResolver().registerContentObserver(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, true,
				mUpdateObserver);
		NormalDownloadHandler.registerContentDownloadObserver(this, mHandler);
		// First load; it must follow the creation of mAdapter and the lookup of mEmptyView and
		// mUpdateAllBtn, since it uses all three.
		queryUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		CountUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		CountUtils.onPause(this);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mUpdateObserver);
		NormalDownloadHandler.unregisterContentDownloadObserver(this, mHandler);
	}

	private void queryUpdates() {
		mItems.clear();
		Cursor c = getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
				new String[] { "pkgname", "name", "version_name", "version_code", "app_id", "apk_url", "size", "iu_size" },
				SQLUtil.getSelectionAnd(new String[] { "flg", "xpk" }), new String[] { "0", "0" }, null);
		// Columns are read by index and follow the projection order above, so changing one needs
		// the other changed too.
		while (c != null && c.moveToNext()) {
			Asset asset = new Asset();
			asset.pkgName = c.getString(0);
			asset.name = c.getString(1);
			asset.version = c.getString(2);
			asset.versionCode = c.getInt(3);
			asset.id = c.getInt(4);
			asset.apkUrl = c.getString(5);
			asset.size = c.getInt(6);
			asset.incrementUpdateSize = c.getLong(7);
			mItems.add(asset);
		}
		if (c != null) {
			c.close();
		}
		// The empty view and the update-all button are always shown in opposite cases.
		mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
		mUpdateAllBtn.setVisibility(mItems.isEmpty() ? View.GONE : View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only sets flg to 1; the observer sees the change and queryUpdates drops the row from the
	 * list.
	 */
	private void ignore(String pkgName) {
		ContentValues values = new ContentValues();
		values.put("flg", 1);
		getContentResolver().update(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, values,
				SQLUtil.getSelection("pkgname"), new String[] { pkgName });
	}

	/** Each listed app that its row offers to update is scheduled as its button does; the download history hears of it. */
	private void updateAll() {
		// Each app's action comes from the same cache the rows use, so any app whose button offers
		// something other than update is skipped; i is passed as the row position.
		for (int i = 0; i < mItems.size(); i++) {
			Asset asset = mItems.get(i);
			String action = NormalDownloadBtnInfoCache.getInstance().get(this, asset).action;
			if ("update".equals(action)) {
				NormalDownBtnHandler.handleListItemBtnClick(this, mHandler, asset, action, i, new Page("UpdateList"),
						getActivityType());
			}
		}
		sendBroadcast(new Intent("update_all_download_btn"));
		// Downloads are scheduled either way; only the toast depends on whether Wi-Fi is
		// available.
		GlobalUtil.shortToast(this, NetworkUtil.isWifiNetworkAvailable(this) ? R.string.update_all_in_progress
				: R.string.update_all_warning);
	}

	class UpdateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityListAppManage.this).inflate(R.layout.asset_list_snippet_manager,
						parent, false);
			}
			final Asset asset = mItems.get(position);
			// Captured when the row is bound, so a tap acts on the action shown at that moment;
			// the 106 redraw binds a fresh one.
			final NormalDownloadBtnInfoCache.BtnInfo info = NormalDownloadBtnInfoCache.getInstance()
					.get(ActivityListAppManage.this, asset);
			((MarketApplication) getApplication()).getImageDownloader().load(asset.pkgName,
					(ImageView) convertView.findViewById(R.id.thumbnail));
			((TextView) convertView.findViewById(R.id.title)).setText(asset.name);
			((TextView) convertView.findViewById(R.id.id_brief)).setText(getString(R.string.version) + " V" + asset.version);
			// a recorded patch shows its size with a tag, as on the detail page
			((TextView) convertView.findViewById(R.id.size)).setText(asset.incrementUpdateSize > 0
					? getString(R.string.increment_update_tag) + Formatter.formatFileSize(ActivityListAppManage.this,
							asset.incrementUpdateSize)
					: Formatter.formatFileSize(ActivityListAppManage.this, asset.size));
			TextView update = (TextView) convertView.findViewById(R.id.operation);
			update.setText(info.text);
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NormalDownBtnHandler.handleListItemBtnClick(ActivityListAppManage.this, mHandler, asset, info.action,
							position, new Page("UpdateList"), getActivityType());
				}
			});
			TextView ignore = (TextView) convertView.findViewById(R.id.operation_left);
			ignore.setText(R.string.ignore);
			ignore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ignore(asset.pkgName);
				}
			});
			return convertView;
		}
	}

	@Override
	public String getActivityName() {
		return null;
	}

	@Override
	public String getActivityType() {
		// parentType with "17" appended, e.g. "home" gives "home17" and a missing extra gives
		// "null17".
		return parentType + "17";
	}
}
