/*
 * Loads a category list over HTTP when the network is up and shows it in a grid, otherwise showing
 * a retry area with a hint and a button. onCreate must run initView before initDatas, because
 * initDatas and the handler use the retry and loading views that initView looks up. The
 * HttpService reply comes back on mHttpHandler, which passes it to processHttpResponse and then to
 * handleJson, where JsonUtils parses the body and a new CategoryDataAdapter is set on the grid.
 * Tapping a cell opens a list of apps for that category, or, for type 2 entries, one of two
 * special screens chosen by category id.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.activity.account.TYActivityGiftAddress;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.activity.feature.ActivityListApp;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Category;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.Log;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.view.CornerImageView;
import com.alrolix.market.view.FullScreenLoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Shows the category grid loaded through HttpService. The retry area appears when there is no
 * network, the request fails or the parsed list is empty.
 */
public class ActivityTab3Category extends Activity implements ICountInfo {

	
	private final String TAG = ActivityTab3Category.class.getSimpleName();

	private ImageDownloader mImageDownloader;
	private GridView mListViewGames;
	private FullScreenLoadingView mLoading;

	private LinearLayout mRetryArea;
	private TextView mRetryTips;
	private Button mRetryBtn;
	/**
	 * Set true by initDatas when it finds no network, and reset to false by the retry button after
	 * it starts a new load.
	 */
	private boolean networkFailedBefore = false;

	/**
	 * Replaced by a new adapter each time handleJson gets a non-empty list.
	 */
	private CategoryDataAdapter mGameAdapter;
	private CategoryDataAdapter mAppAdapter;
	private CategoryDataAdapter mEntertainmentAdapter;
	private HttpService mHttpService;
	/**
	 * Sent with the request and returned in QueuedRequest.requestId, so processHttpResponse can
	 * tell which reply it is handling.
	 */
	private final int HTTP_REQUEST_ID_GETCATEGORY = 1001;
	
	/**
	 * Category ids that, on a type 2 entry, pick a special screen in the cell click listener; a
	 * type 2 entry with any other id does nothing when tapped.
	 */
	private final int ID_XUNFEI_RING = 31;
	private final int ID_CHINA_BOOK = 32;

	/**
	 * What 0 shows a toast and the retry area, and what 1 with a non-null obj hands the
	 * QueuedRequest on. Any other value, or a null obj, is ignored.
	 */
	private Handler mHttpHandler = new Handler() {
		// The two checks are separate ifs, so a message is tested against both codes, and the
		// error path hides the spinner so the retry button can be used.
		public void handleMessage(Message msg) {
			if (msg.what == HttpManager.MSGCODE_HTTP_ERROR) {
				GlobalUtil.shortToast(ActivityTab3Category.this, "网络错误");
				mRetryTips.setText(R.string.offline_hint);
				mRetryArea.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
			}

			if (msg.what == HttpManager.MSGCODE_HTTP_RESPONSE && msg.obj != null) {
				HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
				processHttpResponse(qr);
			}
		};
	};
	private String parentType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		mImageDownloader = ((MarketApplication) getApplication())
				.getImageDownloader();
		mHttpService = HttpService.getInstance(this);
		setContentView(R.layout.ty_sub_category_layout2);
		// With an empty parentType, getActivityType returns "15".
		parentType = "";
		initView();
		initDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		Log.i(TAG, "initView");
		mListViewGames = (GridView) findViewById(R.id.ty_sub_category_listview_game);
		mListViewGames.setFocusable(false);

		mRetryArea = (LinearLayout) findViewById(R.id.retry_layout);
		mRetryTips = (TextView) findViewById(R.id.offline_hint);
		mRetryBtn = (Button) findViewById(R.id.retry_button);
		mRetryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown. With one, the hint changes to the
				// connecting text while the retry area stays visible, until handleJson hides it
				// for a non-empty list.
				if (NetworkUtil
						.isNetworkAvailable(getApplicationContext())) {
					mRetryTips.setText(R.string.connecting);
					initDatas();
					networkFailedBefore = false;
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.retry_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mLoading = (FullScreenLoadingView) findViewById(R.id.category_http_loading);
		// The spinner stays until a network error, the offline path in initDatas, or handleJson
		// with a non-empty body hides it.
		mLoading.setVisibility(View.VISIBLE);
	}

	
	/**
	 * When offline, a GONE retry area becomes VISIBLE and any other visibility is kept as it is,
	 * so an INVISIBLE area stays INVISIBLE; when online, the reply arrives later on mHttpHandler.
	 */
	private void initDatas() {
		Log.i(TAG, "initDatas");
		if (!NetworkUtil
				.isNetworkAvailable(ActivityTab3Category.this)) {
			int flag = mRetryArea.getVisibility();
			mRetryArea
					.setVisibility(flag == View.GONE ? View.VISIBLE
							: flag);
			mLoading.setVisibility(View.GONE);
			networkFailedBefore = true;
		} else {
			mHttpService.requestTYCategory(mHttpHandler,
					HTTP_REQUEST_ID_GETCATEGORY);
		}
	}
	
	/**
	 * A null or empty body changes nothing, and the spinner stays visible. If parsing throws, the
	 * exception is printed and swallowed before the spinner is hidden, so the spinner also stays
	 * visible.
	 */
	private void handleJson(String json) {
		try {
			if (!TextUtils.isEmpty(json)) {
				android.util.Log.d("TAG", "原始json："+json);
				ArrayList<Category> mGameDatas = JsonUtils.getTYCategoryList(json, 0);
				if (mGameDatas != null && mGameDatas.size() > 0) {
					android.util.Log.d("TAG", "mGameDatas:");
					mGameAdapter = new CategoryDataAdapter(
							getApplicationContext(), mGameDatas);
					mListViewGames.setAdapter(mGameAdapter);
					mRetryArea.setVisibility(View.GONE);
				}else{
					
					android.util.Log.d("TAG", "mGameDatas:"+"xxxx");
					// A null or empty list shows the retry area, and the hint keeps its last text,
					// for example the connecting text after a retry.
					mRetryArea.setVisibility(View.VISIBLE);
					mRetryTips = (TextView) findViewById(R.id.offline_hint);
					
				}
				mLoading.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * The result is cast to String. A reply with any other request id is ignored.
	 */
	private void processHttpResponse(HttpManager.QueuedRequest qr) {
		switch (qr.requestId) {
		case HTTP_REQUEST_ID_GETCATEGORY:
			String mJson = (String) qr.result;
			Log.i(TAG, "processHttpResponse " + mJson);
			android.util.Log.e("TAG", "返回的列表json:" + mJson);
			handleJson(mJson);
			
			break;
		}
	}

	@Override
	public String getActivityName() {
		return null;
	}

	@Override
	public String getActivityType() {
		// String concatenation, not addition: an empty parentType gives "15". The result is passed
		// as the parent_type extra to the screens opened from a cell.
		return parentType + 15;
	}

	/**
	 * Keeps the list reference it is given. The inflater is set only when the context is non-null,
	 * and getView needs it to build new cells.
	 */
	public class CategoryDataAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<Category> categorys;

		public CategoryDataAdapter(Context context, ArrayList<Category> datas) {
			categorys = datas;
			if (context != null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}

		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public Object getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A cell is inflated only when no recycled view is offered, and its child views are
			// cached in the tag so that later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ty_category_list_item2,
						parent, false);
				holder.asset_category = (RelativeLayout) convertView.findViewById(R.id.category_asset_item);
				holder.icon = (CornerImageView) convertView
						.findViewById(R.id.category_listitem_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.category_listitem_title);
				holder.reghtLine = convertView.findViewById(R.id.right_line);
				holder.bottomLine = convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Category g = categorys.get(position);
			mImageDownloader.download(g.iconUrl, holder.icon, 5);
			holder.title.setText(g.name);

			// A new listener is set on every bind so that it captures the current category, and a
			// recycled cell then opens its new entry rather than the old one.
			holder.asset_category.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For id 31 this opens TYActivityGiftAddress with the ring title. For id 32 it
					// launches a fixed external package if that package is installed, and
					// otherwise shows the package's detail page.
					if(g.type == 2){// special categories opened directly
						Log.d("CDY", "" + g.name);
						String ring = getApplicationContext().getResources().getString(R.string.ring);
						if(g.id == ID_XUNFEI_RING){
							Intent intent = new Intent(getApplicationContext(), TYActivityGiftAddress.class);
							intent.putExtra("asset_title", ring);
							startActivity(intent);
						}else if (g.id == ID_CHINA_BOOK) {
							if (PackageInfoUtil.isInstalled(getApplicationContext(), "com.chineseall.tianyu.singlebook")) {
								Intent intent = new Intent();
								ComponentName comp = new ComponentName(
										"com.chineseall.tianyu.singlebook","com.chineseall.reader.ui.FlashActivity");
								intent.setComponent(comp);
								intent.setAction("android.intent.action.MAIN");
								 startActivity(intent);
							}else {
								Intent intent = new Intent();
								intent.setClassName(getApplicationContext(), ActivityAppDetail.class.getName());
								intent.putExtra("package_name",  "com.chineseall.tianyu.singlebook");
								intent.putExtra("asset_title", getResources().getString(R.string.ebook));
								intent.putExtra("parent_type", getActivityType());
								startActivity(intent);
							
							}
						}
					}else{
						// All non-2 types open ActivityListApp filtered by this category's id and
						// titled with its name.
						Intent intent = new Intent(getApplicationContext(),ActivityListApp.class);
						intent.putExtra("list_type", "app.list.category.ty");
						intent.putExtra("ty_category_id",g.id);
						intent.putExtra("ty_title",g.name);
						intent.putExtra("parent_type", getActivityType());
						startActivity(intent);
					}
				}
			});
			
			try{
				// Recycled cells may have lost a line in an earlier position.
				holder.reghtLine.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.VISIBLE);
				// Odd positions are treated as the right column: they lose the right line and get
				// the right-hand bottom divider. The checks below hide the bottom line on the last
				// row. With 6 items, position 4 (4+1 == 5) and position 5 (5+1 == 6) lose it. With
				// 5 items, only position 4 does.
				if((position % 2) != 0){
					holder.reghtLine.setVisibility(View.GONE);
					holder.bottomLine.setBackgroundResource(R.drawable.divider_grid_right);
				}else{
					holder.bottomLine.setBackgroundResource(R.drawable.divider_grid_left);
				}
				if(categorys.size() %2 == 0){
					if(position+1 == categorys.size() -1){
						holder.bottomLine.setVisibility(View.GONE);
					}
				}
				if(position+1 == categorys.size() ){
					holder.bottomLine.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Caches one cell's child views so that getView can rebind without looking them up again.
	 */
	class ViewHolder {
		
		RelativeLayout asset_category;
		CornerImageView icon;
		TextView title;
		View reghtLine;
		View bottomLine;
	}
}
