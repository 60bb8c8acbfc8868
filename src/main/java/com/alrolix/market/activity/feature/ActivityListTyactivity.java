/*
 * Fetches the first 20 activities for the current account's UID once in onCreate. The handler
 * turns the parsed list into rows showing title and content, or shows the empty view. The same
 * mItems list backs both the adapter and the click listener, which opens ActivityTyactivityDetail
 * with the tapped item's id and title.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.TYActivityItem;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;

import java.util.ArrayList;

/**
 * 全部活动列表，点击进入活动详情
 */
public class ActivityListTyactivity extends Activity {
	private static final int REQUEST_ACTIVITY_ALL = 1;

	private ListView mListView;
	private View mProgressIndicator;
	private View mEmptyView;
	/**
	 * Stays null until a successful response is parsed; it is the list the adapter shows.
	 */
	private ArrayList<TYActivityItem> mItems;

	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressIndicator.setVisibility(View.GONE);
			if (msg.what == HttpManager.MSGCODE_HTTP_RESPONSE) {
				// A failed request leaves mItems as it was, which is null on the first load, so a
				// failure ends in the empty view.
				mItems = JsonUtils.getTYActivityList((String) ((HttpManager.QueuedRequest) msg.obj).result);
			}
			// A null parse result or an empty list shows the empty view and sets no adapter.
			if (mItems == null || mItems.isEmpty()) {
				mEmptyView.setVisibility(View.VISIBLE);
				return;
			}
			mListView.setAdapter(new ArrayAdapter<TYActivityItem>(ActivityListTyactivity.this,
					R.layout.asset_tyactivity_item, mItems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						// Recycled rows are reused as they are, and both text fields are rebound
						// on every call.
						convertView = getLayoutInflater().inflate(R.layout.asset_tyactivity_item, parent, false);
					}
					TYActivityItem item = getItem(position);
					((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
					((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
					return convertView;
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tyactivity_list);
		((TextView) findViewById(R.id.header_title_tv)).setText(R.string.topic_tyactivity);
		findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(android.R.id.list);
		mProgressIndicator = findViewById(R.id.fullscreen_loading_indicator);
		mEmptyView = findViewById(R.id.list_empty);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index mItems, the same list handed to the adapter, so they line up.
				TYActivityItem item = mItems.get(position);
				Intent intent = new Intent(ActivityListTyactivity.this, ActivityTyactivityDetail.class);
				intent.putExtra("tyactivityId", item.getTYActivityId());
				intent.putExtra("tyactivityName", item.getTitle());
				startActivity(intent);
			}
		});
		// Offset 0 and page size 20; later pages are not requested.
		HttpService.getInstance(this).getTYActivityAll(Account.getInstance(this).getUID(), 0, 20,
				REQUEST_ACTIVITY_ALL, mHttpHandler);
	}
}
