/*
 * Lists either the apps of one topic or, for topic_type 253, every topic. A tap on a topic starts
 * another instance of this screen for that topic, with type 251 and the same parent_type. onCreate
 * picks which request to send, and the single handler tells the two answers apart by request id,
 * filling mAssets or mTopics, which the item click then indexes. A failed request is kept so the
 * retry button can resend it unchanged.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.TYTopic;
import com.alrolix.market.model.TYTopicList;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页：专题的应用列表；topic_type 253(专题推荐)列出全部专题
 */
public class ActivityAdvert extends Activity {
	private static final int REQUEST_TOPIC_APPS = 1;
	private static final int REQUEST_ALL_TOPICS = 2;

	private HttpService mHttpService;
	/**
	 * Last failed request, set only in the error branch; the retry view that resends it becomes
	 * visible only after that.
	 */
	private HttpManager.QueuedRequest failedHttpRequest;
	private ListView mListView;
	private View mProgressIndicator;
	private View mRetryView;
	private View mEmptyView;
	private String mParentType;
	/**
	 * Filled by the topic-apps response; list positions index into it.
	 */
	private ArrayList<Asset> mAssets;
	/**
	 * Filled by the all-topics response, in the same order as the names shown.
	 */
	private List<TYTopic> mTopics;

	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
			mProgressIndicator.setVisibility(View.GONE);
			// An error shows the retry view and leaves any list already shown in place.
			if (msg.what == HttpManager.MSGCODE_HTTP_ERROR) {
				failedHttpRequest = qr;
				mRetryView.setVisibility(View.VISIBLE);
			} else if (qr.requestId == REQUEST_TOPIC_APPS) {
				// A null parse result becomes an empty list; otherwise element 1 of the returned
				// array holds the assets.
				Object[] objects = JsonUtils.getAssetShowList(ActivityAdvert.this, (String) qr.result);
				mAssets = objects == null ? new ArrayList<Asset>() : (ArrayList<Asset>) objects[1];
				// "topic" becomes the adapter's list type, which it wraps in a Page for
				// download-button clicks.
				mListView.setAdapter(new AdapterListApp(ActivityAdvert.this, mAssets, "topic", mParentType));
				mEmptyView.setVisibility(mAssets.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				// Any successful response that is not for REQUEST_TOPIC_APPS is parsed as the
				// all-topics list.
				TYTopicList topicList = JsonUtils.getTYTopicList((String) qr.result);
				mTopics = topicList == null ? new ArrayList<TYTopic>() : topicList.topicList;
				ArrayList<String> names = new ArrayList<String>();
				for (TYTopic topic : mTopics) {
					names.add(topic.name);
				}
				mListView.setAdapter(new ArrayAdapter<String>(ActivityAdvert.this, android.R.layout.simple_list_item_1, names));
				mEmptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advert_list);
		mHttpService = HttpService.getInstance(this);
		Intent intent = getIntent();
		final int topicId = intent.getIntExtra("topic_id", 0);
		// Without a topic_type extra, the id is treated as a single topic and its apps are loaded.
		final int topicType = intent.getIntExtra("topic_type", 251);
		mParentType = intent.getStringExtra("parent_type");
		((TextView) findViewById(R.id.header_title_tv)).setText(intent.getStringExtra("topic_name"));
		findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(android.R.id.list);
		mProgressIndicator = findViewById(R.id.fullscreen_loading_indicator);
		mRetryView = findViewById(R.id.retry_layout);
		mEmptyView = findViewById(R.id.list_empty);
		findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRetryView.setVisibility(View.GONE);
				mProgressIndicator.setVisibility(View.VISIBLE);
				mHttpService.retryRequest(failedHttpRequest);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The branch uses topicType rather than the adapter, so positions map to mTopics
				// on the topics page and to mAssets otherwise.
				if (topicType == 253) {
					TYTopic topic = mTopics.get(position);
					Intent topicIntent = new Intent(ActivityAdvert.this, ActivityAdvert.class);
					topicIntent.putExtra("topic_id", topic.id);
					topicIntent.putExtra("topic_name", topic.name);
					topicIntent.putExtra("topic_type", 251);
					topicIntent.putExtra("parent_type", mParentType);
					startActivity(topicIntent);
				} else {
					GlobalUtil.startDetailActivity(ActivityAdvert.this, mAssets.get(position), "Topic", mParentType);
				}
			}
		});
		if (topicType == 253) {
			// Only the first 20 topics are requested, from offset 0.
			mHttpService.getAllTopicList(0, 20, REQUEST_ALL_TOPICS, mHttpHandler);
		} else {
			// A missing topic_id is sent as 0.
			mHttpService.getTYTopicDetail(topicId, REQUEST_TOPIC_APPS, mHttpHandler);
		}
	}
}
