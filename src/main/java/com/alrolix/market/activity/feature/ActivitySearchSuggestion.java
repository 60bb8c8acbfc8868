/*
 * Shows the search landing screen: up to four rows of hot-word buttons, plus a rotating search
 * hint that is broadcast to other components. onCreate sets up the HTTP handler and initData sends
 * two keyword requests. The handler's replies go through processHttpResponse, which fills the word
 * grid or broadcasts a hint. A failed load switches the screen to a retry view that re-sends the
 * request. Tapping a word asks the parent search tab to show its results page and broadcasts the
 * keyword as a search request.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.MarketConstants;
import com.alrolix.market.activity.ActivityTab4Search;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.service.SyncCacheService;
import com.alrolix.market.util.DensityUtil;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 搜索页面
 * 
 */
public class ActivitySearchSuggestion extends Activity {

	private final static String TAG = ActivitySearchSuggestion.class.getSimpleName();

	/**
	 * Replaced in onCreate by this app's own package name and then used by valueR to find the
	 * generated R$id class.
	 */
	private String pkgName = "com.yingyonghui.market";

	private ArrayList<String[]> mHotWords;
	private LinearLayout mHotwordContainer;
	private TextView tv_hotTitle;
	private LinearLayout[] layout;
	private Handler mHttpHandler;
	private HttpService mHttpService;
	private View mProgressIndicator;
	private View mRetryView;
	private Button mRetryButton;// 重试按钮
	private TextView mRetryText;// 链接失败文字
	/**
	 * Holds the request that failed while the loading indicator was showing, so the retry button
	 * can re-send exactly that request.
	 */
	private HttpManager.QueuedRequest failedHttpRequest = null;
	private Context mContext;
	private ArrayList<String> mHintList;
	/**
	 * Request ids tell apart the two replies that share mHttpHandler.
	 */
	private static final int CACHE_ID_TAG_LIST = 994;
	private static final int CACHE_ID_HINT_LIST = 995;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalUtil.setStartFromActivity();
		mContext = this;
		mHttpService = HttpService.getInstance(this);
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
				default:
					break;
				}
			}

		};
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			pkgName = info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		GlobalUtil.setScreenOrientation(this);
		// Records that the landing page (tab 0) is the tab now showing in the search container.
		ActivityTab4Search.sSearchTab = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		setContentView(R.layout.activity_search_hot);
		mHotwordContainer = (LinearLayout) findViewById(R.id.ty_hotword_container);
		tv_hotTitle = (TextView) findViewById(R.id.tv_hot_title);
		layout = new LinearLayout[4];
		layout[0] = (LinearLayout) findViewById(R.id.layout_search0);
		layout[1] = (LinearLayout) findViewById(R.id.layout_search1);
		layout[2] = (LinearLayout) findViewById(R.id.layout_search2);
		layout[3] = (LinearLayout) findViewById(R.id.layout_search3);
		mProgressIndicator = findViewById(R.id.search_apge_fullscreen_loading_indicator);
		mRetryView = findViewById(R.id.retry_layout);
		mRetryText = (TextView) findViewById(R.id.offline_hint);
		mRetryButton = (Button) findViewById(R.id.retry_button);
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a stored failed request, only that request is retried. Otherwise both
				// keyword requests are sent again through initData.
				if (NetworkUtil.isNetworkAvailable(mContext)) {
					if (failedHttpRequest != null) {
						mProgressIndicator.setVisibility(View.VISIBLE);
						mRetryView.setVisibility(View.GONE);
						mHttpService.retryRequest(failedHttpRequest);
					} else {
						mRetryText.setText(R.string.connecting);
						initData();
					}
				} else {
					GlobalUtil.shortToast(mContext, R.string.retry_failed);
				}
			}
		});

	}

	private void initData() {
		// Asks for 16 keywords for the word grid and 1 for the hint, each tagged with its own
		// request id.
		mHttpService.getTYTopKeywords(0, 16, CACHE_ID_TAG_LIST, mHttpHandler);
		//获取网络搜索提示词
		mHttpService.getTYTopKeywords(0, 1, CACHE_ID_HINT_LIST, mHttpHandler);
		
	}

	protected void processHttpResponse(Message msg) {
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		int id = qr.requestId;
		Log.e("TAG", "id:" + id + ",数据：" + qr.result);
		// The parsed result is an array whose element 0 is the list of word rows and element 1 is
		// the list of hint strings. Both lists are cleared first, so a reply with fewer than two
		// elements leaves them empty and hides the grid.
		if (id == CACHE_ID_TAG_LIST) {// 热词
			Log.i("sousuo", "热词搜索返回的数据：" + qr.result);
			if (mHotWords != null) {
				mHotWords.clear();
			}
			if (mHintList != null) {
				mHintList.clear();
			}
			Object[] objects = JsonUtils.getTYKeywordList((String) qr.result);
			Log.e("TAG", "object:" + (objects == null ? 0 : objects.length));
			if (objects != null && objects.length >= 2) {
				mHotWords = (ArrayList<String[]>) objects[0];
				mHintList = (ArrayList<String>) objects[1];
			}
			if (mHotWords != null && mHotWords.size() > 0) {
				inflateHotWordList();
				// The raw JSON is cached only when it produced at least one word row.
				SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_SEARCH_TAG, (String) qr.result);
			} else {
				processHttpEmpty();
			}

		} 
		
		switch(id){
		case CACHE_ID_HINT_LIST:
			Log.i(TAG, "processHttpResponse " + qr.result);
			if (mHintList != null) {
				mHintList.clear();
			}
			Object[] objects = JsonUtils.getTYKeywordList((String) qr.result);
			// A hint reply replaces only mHintList and writes to the same cache file as the
			// word-list reply.
			if(objects != null && objects[1] != null){
				mHintList = (ArrayList<String>) objects[1];
				SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_SEARCH_TAG, (String) qr.result);
				setHint();
			}
			break;
		}

	}
	

	/**
	 * 
	 * description: 刷新一次提示词
	 *
	 */
	private void setHint(){
		if(mHintList != null && mHintList.size() > 0){
			try{
				Intent intent = new Intent("broadcast_search_hint");
				Time time = new Time();
				time.setToNow();
				int second = time.second;
				// The current second chooses the hint, so at second 37 with 5 hints the index is
				// 37 % 5 = 2 and the third hint is sent.
				int index = second % mHintList.size();
				intent.putExtra("hint", mHintList.get(index));
				sendBroadcast(intent);
			}catch( Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	protected void processHttpError(Message msg) {
		// Errors are handled only while the first load is still showing its indicator. Once
		// content has been shown, a later failure does not switch the screen to the retry view.
		if (mProgressIndicator.getVisibility() == View.VISIBLE) {
			failedHttpRequest = (HttpManager.QueuedRequest) msg.obj;
			mProgressIndicator.setVisibility(View.GONE);
			mRetryView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used when the reply has no word rows; it hides the grid, its title, the indicator and the
	 * retry view alike.
	 */
	private void processHttpEmpty() {
		mHotwordContainer.setVisibility(View.GONE);
		mProgressIndicator.setVisibility(View.GONE);
		mRetryView.setVisibility(View.GONE);
		tv_hotTitle.setVisibility(View.GONE);
	}

	private void inflateHotWordList() {
		Log.i(TAG, "inflateHotWordList ");
		tv_hotTitle.setVisibility(View.VISIBLE);
		mHotwordContainer.setVisibility(View.VISIBLE);
		setupHotwordsView(mHotWords);
		mProgressIndicator.setVisibility(View.GONE);
		mRetryView.setVisibility(View.GONE);
	}

	private void setupHotwordsView(ArrayList<String[]> hotWords) {
		if (hotWords != null) {
			int rCount = hotWords.size();
			// The grid is fixed at 4 rows and 4 cells. Rows past the list size are hidden, and so
			// are cells past a row's length or with an empty word.
			for (int i = 0; i < 4; i++) {
				if (rCount > i) {
					layout[i].setVisibility(View.VISIBLE);
					String prefix = "search_tv_" + i;
					String[] words = hotWords.get(i);
					int hotNum = words.length;
					for (int j = 0; j < 4; j++) {
						String field = prefix + j;
						// Cell views are looked up by name, so row 2, cell 1 resolves the id field
						// "search_tv_21".
						final TextView tv = (TextView) findViewById(valueR(field));
						if (tv != null) {
							if (j < hotNum && !TextUtils.isEmpty(words[j])) {
								tv.setVisibility(View.VISIBLE);
								tv.setText(words[j]);
								// Word length is used as the layout weight, so in a row holding
								// "ab" and "abcd" the second cell gets twice the width of the
								// first.
								float weight = words[j].length();
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
										LinearLayout.LayoutParams.FILL_PARENT, weight);
								if (j != 0) {
									// Every cell except the first gets a 10dp left margin to space
									// it from its neighbour.
									layoutParams.leftMargin = DensityUtil.dip2px(mContext, 10);
								}
								tv.setLayoutParams(layoutParams);
								initTVAction(tv, words[j]);
							} else {
								tv.setVisibility(View.GONE);
							}
						}
					}
				} else {
					layout[i].setVisibility(View.GONE);
				}
			}
		}
	}

	private void initTVAction(TextView tv, final String hotword) {
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearchActivity(hotword);
			}
		});
	}

	/**
	 * Reads a static id field by reflection from this package's R$id class. It returns 0 if the
	 * class or field cannot be found.
	 */
	private int valueR(String field) {
		int i = 0;
		try {
			Class<?> R_ID_CLASS = Class.forName(pkgName + ".R$id");
			Field f = R_ID_CLASS.getField(field);
			i = f.getInt(R_ID_CLASS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Switches the parent search tab to tab 1, the results page, and then broadcasts the keyword
	 * with search type 5 for that page to act on.
	 */
	private void startSearchActivity(String keyWords) {
		// 切到搜索结果页面
		Activity activity = getParent();
		if (null != activity && activity instanceof ActivityTab4Search) {
			((ActivityTab4Search) activity).switchActivity(1);
		}
		Intent intent = new Intent("broadcast_search_request");
		intent.putExtra("keyword", keyWords);
		getResources().getString(R.string.channel_name);
		Log.i(TAG, "ota TYPE_SEARCH_GAME");
		intent.putExtra("search_type", 5);
		sendBroadcast(intent);
	}
}
