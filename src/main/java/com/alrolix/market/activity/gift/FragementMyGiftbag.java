/*
 * Shows the logged-in user's gift bags as a paged list, loading COUNT_PER_TIME items per request
 * and appending each page to the list. inflateAppList sends each request. mHttpHandler passes the
 * reply to processHttpResponse or processHttpError. processAppListHandler merges the page and
 * switches between the loading, retry, login-prompt, empty and list views. The next offset, end
 * flag and in-flight flag are shared by these paths and by the scroll listener, which decides when
 * the next page is fetched. onCreate must run before the view callbacks, since they use mContext
 * and mAssetList.
 */
package com.alrolix.market.activity.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.game.R;
import com.alrolix.market.NormalDownloadHandler;
import com.alrolix.market.activity.account.TYActivityLogin;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.GiftBagItemBean;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.NetworkUtil;

import java.util.ArrayList;

public class FragementMyGiftbag extends Fragment implements ICountInfo {
	/**
	 * Page size, sent as the count with every request and added to mNextIndexStart after each
	 * reply.
	 */
	private static final int COUNT_PER_TIME = 15;
	/**
	 * Request id passed with each request; processHttpResponse handles only replies carrying this
	 * id.
	 */
	private static final int MY_GIFTBAGS_LIST = 110;
	private final String TAG = "FragementMyGiftbags";
	private ListView mListView;
	private LinearLayout layoutUnLogin;
	private TextView btnLogin;
	private Context mContext;
	private View mLoagdingIndicator;
	/**
	 * Set once the server reports no more pages; blocks inflateAppList and makes onScroll drop the
	 * footer.
	 */
	private boolean mReachEnd;
	/**
	 * Offset of the next page to request. It is reset to 0 by a full reload in onResume or update.
	 */
	private int mNextIndexStart = 0;
	private HttpService mHttpService;
	private Handler mHttpHandler;
	private Handler mProgressHandler;
	private ArrayList<GiftBagItemBean> mAssetList;
	private GiftBagAdapter mAppListAdapter;
	/**
	 * True while a request is pending, so scroll events do not send duplicate page requests.
	 */
	private boolean inflatingAppList;
	private View mFooterView;
	private View mFooterLoadingView;
	private View mFooterRetryView;
	private Activity activity;
	private String parentType;
	/**
	 * Item count the server reported in the last reply, compared with mNextIndexStart to detect
	 * the end.
	 */
	private int total;
	private ImageView ivEmpty;
	private TextView tvEmpty;
	private LinearLayout layEmpty;
	private View mRetryView;
	private TextView mRetryText;
	private Button mRetryButton;
	/**
	 * Records that the login prompt was shown, so onResume reloads once the user has logged in.
	 */
	private boolean loginFailedBefore = false;
	/**
	 * Records a failed or offline load, so onResume or the retry button can start again.
	 */
	private boolean networkFailedBefore = false;
	private boolean userState;

	public void onCreate(Bundle state) {
		super.onCreate(state);
		// The host must be a MyGiftBagDetail, or this cast throws a ClassCastException.
		activity = (MyGiftBagDetail)getActivity();

		mContext = activity;
		mHttpService = HttpService.getInstance(mContext);
		// Created on the thread running onCreate, so HTTP callbacks run there and may touch views.
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpManager.MSGCODE_HTTP_RESPONSE:
					
					Log.i("libao","ok");
					processHttpResponse(msg);
					break;
				case HttpManager.MSGCODE_HTTP_ERROR:
					Log.i("libao","error");
					processHttpError(msg);
					break;
				}
			}
		};
		// Registered with NormalDownloadHandler while resumed. Any download-progress message
		// redraws the rows.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mAppListAdapter != null) {
					mAppListAdapter.notifyDataSetChanged();
				}
			}
		};
		mAssetList = new ArrayList<GiftBagItemBean>();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume ");
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// Recovers from an earlier network failure only if no page has loaded yet.
			if (networkFailedBefore && mNextIndexStart == 0) {
				mRetryText.setText(R.string.connecting);
				initData();
				networkFailedBefore = false;
			}else if(loginFailedBefore&&(Account.getInstance(mContext).isAccountLogin()||Account.getInstance(mContext).isWhichLogin())){
				layoutUnLogin.setVisibility(View.GONE);
				mLoagdingIndicator.setVisibility(View.VISIBLE);
				initData();
				loginFailedBefore = false;
			}else{
				mLoagdingIndicator.setVisibility(View.VISIBLE);
				mReachEnd = false;
				inflatingAppList = false;
				mNextIndexStart = 0;
				if (mAssetList != null) {
					mAssetList = null;
				}
				if (mAppListAdapter != null) {
					mAppListAdapter = null;
				}
				initData();
			}
		} else {
			// Offline with rows already shown: the rows stay visible and only the failure is
			// remembered.
			if (mListView.getAdapter() != null && !mListView.getAdapter().isEmpty()) {
				networkFailedBefore = true;
			} else {
				mLoagdingIndicator.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mRetryText.setText(R.string.offline_hint);
				mRetryView.setVisibility(View.VISIBLE);
				networkFailedBefore = true;
			}
		}

		if (mAppListAdapter != null) {
			mAppListAdapter.notifyDataSetChanged();
		}
		// Paired with the unregister in onPause, so progress messages arrive only while the
		// fragment is resumed.
		NormalDownloadHandler.registerContentDownloadObserver(mContext, mProgressHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		NormalDownloadHandler.unregisterContentDownloadObserver(mContext, mProgressHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView ");
		if (inflater == null) 
			inflater = LayoutInflater.from(mContext);

		return inflater.inflate(R.layout.ty_mygiftbag_list, container, false);
	}

	@Override  
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated ");
		initView(view);
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// The login state is checked only when online; when offline, onResume shows the retry
			// view instead.
			if(!Account.getInstance(mContext).isAccountLogin()&&!Account.getInstance(mContext).isWhichLogin()){
				loginFailedBefore = true;
				layoutUnLogin.setVisibility(View.VISIBLE);
			}else
			{
				layoutUnLogin.setVisibility(View.GONE);
				loginFailedBefore = false;
			}
		} 
	}

	@Override
	public String getActivityName() {
		return null;
	}

	@Override
	public String getActivityType() {

		// Passed to GiftBagAdapter from initView, so setParentType should be called before the
		// view is created.
		return parentType + "10";
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Nothing is loaded yet, so there is no page to continue.
			if(mAssetList == null || mAssetList.size() == 0){
				return;
			}
			// Removes the footer once all pages are in. inflateAppList adds it back on a later
			// reload.
			if (mReachEnd ) {
				mFooterView.setVisibility(View.GONE);
				mListView.removeFooterView(mFooterView);
			} else {
				boolean scrollEnd = false;
				int itemCount = mAssetList.size();
				// Loads when the last visible position is within 2 of the item count. For example,
				// with 15 items, a last visible position of 13 gives 15 - 13 = 2 and starts the
				// next page.
				if (itemCount - view.getLastVisiblePosition() <= 2) {
					scrollEnd = true;
				}

				// While the retry footer is shown, a failed page waits for a tap instead of being
				// re-requested on every scroll.
				if (scrollEnd && mFooterRetryView.getVisibility() != View.VISIBLE) {
					inflateAppList();
				}
			}
		}
	};


	protected void initView(View view) {
		layoutUnLogin = (LinearLayout) view.findViewById(R.id.unlogin_layout);
		btnLogin = (TextView) layoutUnLogin.findViewById(R.id.mygiftbag_no_login_btn);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TYActivityLogin.class);
				mContext.startActivity(intent);
			}
		});
		Log.i(TAG, "initView ");
		mLoagdingIndicator = view.findViewById(R.id.mygiftbag_loading_indicator);
		mLoagdingIndicator.setVisibility(View.VISIBLE);

		mFooterView = LayoutInflater.from(mContext).inflate(R.layout.asset_list_footer, null);
		mFooterLoadingView = mFooterView.findViewById(R.id.loading_layout);
		mFooterLoadingView.setVisibility(View.GONE);

		mFooterRetryView = mFooterView.findViewById(R.id.footer_retry_view);
		// A tap swaps the retry footer for the loading footer and asks for the same page again.
		mFooterRetryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFooterRetryView.setVisibility(View.GONE);
				mFooterLoadingView.setVisibility(View.VISIBLE);
				inflateAppList();
			}
		});

		mRetryView = view.findViewById(R.id.retry_layout);
		mRetryText = (TextView) view.findViewById(R.id.offline_hint);
		mRetryButton = (Button) view.findViewById(R.id.retry_button);
		mRetryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries only when the network is available; otherwise it shows a toast and
				// changes nothing.
				if (NetworkUtil.isNetworkAvailable(mContext)) {
					mRetryText.setText(R.string.connecting);
					initData();
					networkFailedBefore = false;
				} else {
					Toast.makeText(mContext, R.string.retry_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});

		ivEmpty = (ImageView) view.findViewById(R.id.iv_empty_imgview);
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty_hint);
		layEmpty = (LinearLayout) view.findViewById(R.id.empty_lay);


		mListView = (ListView) view.findViewById(R.id.my_giftbag_lv);
		
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(scrollListener);
		if (mAppListAdapter == null) {
			// The adapter wraps the empty list and the field is then cleared, so the first
			// processAppListHandler call creates and sets a new adapter.
			mAppListAdapter = new GiftBagAdapter(mAssetList, mContext, activity, getActivityType());
		}
		mListView.setAdapter(mAppListAdapter);
		mAppListAdapter = null;
		

	}

	protected void initData() {
		Log.i(TAG, "initData ");
		// no cached list is available, so this always loads from the server
		ArrayList<GiftBagItemBean> list = null;
		if (list != null && list.size() > 0) {
			mNextIndexStart += COUNT_PER_TIME;
			if (mNextIndexStart >= total) {
				mReachEnd = true;
			}
			processAppListHandler(list);
			list.clear();
		} else {
			inflateAppList();
		}
	}

	private void inflateAppList() {
		Log.i(TAG, "inflateAppList");
		// Skips the call once the end is reached or while a request is pending.
		if (mReachEnd || inflatingAppList) {
			return;
		}else if(!Account.getInstance(mContext).isAccountLogin()&&!Account.getInstance(mContext).isWhichLogin()){
			loginFailedBefore = true;
			layoutUnLogin.setVisibility(View.VISIBLE);
			
		}else{
			layoutUnLogin.setVisibility(View.GONE);
			loginFailedBefore = false;
			// The footer spinner is shown only for later pages; the first page uses the
			// full-screen indicator.
			if (mAssetList != null && mAssetList.size() != 0) {
				if (mFooterLoadingView.getVisibility() != View.VISIBLE) {
					mFooterLoadingView.setVisibility(View.VISIBLE);
				}
			}

			// A reload after the end was reached brings back the footer that onScroll removed.
			if (mListView.getFooterViewsCount() == 0) {
				mFooterView.setVisibility(View.VISIBLE);
				mListView.addFooterView(mFooterView);
			}
			// Set before sending; processHttpResponse or processHttpError clears it.
			inflatingAppList = true;
			Log.i(TAG, "inflateAppList login");
			// The account type chooses the endpoint. "accounthavepwd" and "onekey" use the bound
			// call; every other type uses the plain one. Both send the same offset, count, id and
			// handler.
			if(Account.getInstance(mContext).getAccountType().equals("accounthavepwd")||(Account.getInstance(mContext).getAccountType().equals("onekey"))){
				Log.e("libao","position  11");
				mHttpService.getMyGiftBagsBound(Account.getInstance(mContext),mNextIndexStart, COUNT_PER_TIME,MY_GIFTBAGS_LIST, mHttpHandler, false);
			}else{
				Log.e("libao", "position  22");
				mHttpService.getMyGiftBags(Account.getInstance(mContext),mNextIndexStart, COUNT_PER_TIME,MY_GIFTBAGS_LIST, mHttpHandler, false);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void processHttpResponse(Message msg) {
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		Log.v(TAG, "processHttpResponse "+(String) qr.result + "requestedId "+qr.requestId);
		switch (qr.requestId) {
		case MY_GIFTBAGS_LIST:
			Log.d("libao", (String) qr.result);
			try {
				// The result array is read as: index 1 the page list, index 2 a Boolean validity
				// flag, index 3 the server's total.
				Object[] objects = JsonUtils.getGiftBagsList(mContext, (String) qr.result);
				// A false flag logs the user out and closes the host with result code 11, and
				// nothing is shown.
				if(objects != null && !((Boolean)objects[2])){
					Log.e("libao", "position 2");
					GlobalUtil.shortToast(mContext, R.string.account_error_giftbag);
					Account.getInstance(mContext).logout();
					activity.setResult(11);
					activity.finish();
					return;
				}
				ArrayList<GiftBagItemBean> list = null;
				if(objects != null && objects.length >= 2) {
					list = (ArrayList<GiftBagItemBean>)objects[1];
					total = (Integer)objects[3];
				}
				// The offset moves forward even when the page is empty or missing.
				mNextIndexStart += COUNT_PER_TIME;
				// && binds before ||. With total 20, the first page gives 15 >= 20 (more to load)
				// and the second 30 >= 20 (end). A total of 0 ends after the first page.
				if (null != list&&(!list.isEmpty())&&(list.size() >= total)||  mNextIndexStart >= total) {
					mReachEnd = true;
				}
				if (mFooterRetryView.getVisibility() == View.VISIBLE) {
					mFooterRetryView.setVisibility(View.GONE);
				}

				// The page is copied into mAssetList first, so clearing the page below does not
				// empty the shown list.
				processAppListHandler(list);
				inflatingAppList = false;
				if (null != list) {
					list.clear();
				}

			} catch (Exception e) {
				e.printStackTrace();
				processHttpError(msg);
			}
			break;
		}
	} 

	private void processAppListHandler(ArrayList<GiftBagItemBean> list) {
		Log.i(TAG, "processAppListHandler ");
		// mAssetList is null after onResume discards it, so a new list is built from a copy of the
		// page.
		if (mAssetList == null) {
			if (list != null) {
				mAssetList = new ArrayList<GiftBagItemBean>(list);
			} else {
				mAssetList = new ArrayList<GiftBagItemBean>();
			}
		} else if (list != null) {
			mAssetList.addAll(list);
		}
		mAssetList.trimToSize();
		// A null adapter, left so by initView, onResume or update, is recreated here over
		// mAssetList.
		if (mAppListAdapter == null) {
			mAppListAdapter = new GiftBagAdapter(mAssetList, mContext, activity, getActivityType());
			mListView.setAdapter(mAppListAdapter);
		} else {
			mAppListAdapter.notifyDataSetChanged();
		}
		mLoagdingIndicator.setVisibility(View.GONE);
		mRetryView.setVisibility(View.GONE);
		layoutUnLogin.setVisibility(View.GONE);
		// An empty result after merging shows the empty view in place of the list.
		if (mAssetList.isEmpty()) {
			setUpEmptyView();
		} else {
			layEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	

	protected void setUpEmptyView() {
		Log.i(TAG, "setUpEmptyView ");
		mListView.setVisibility(View.GONE);
		layEmpty.setVisibility(View.VISIBLE);
		ivEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.VISIBLE);

		tvEmpty.setText(R.string.my_giftbag_list_empty);

		ivEmpty.setImageResource(R.drawable.gift);

	}

	protected void processHttpError(Message msg) {
		Log.i(TAG, "processHttpError ");
		
		inflatingAppList = false;
		// A visible full-screen indicator means the first page failed, so the full-screen retry
		// view is shown.
		if (mLoagdingIndicator.getVisibility() == View.VISIBLE) {
			mLoagdingIndicator.setVisibility(View.GONE);
			mRetryView.setVisibility(View.VISIBLE);
			networkFailedBefore = true;
		} else {
			// Later page: the footer spinner is swapped for the footer retry view, which onScroll
			// waits on.
			mRetryText.setText(R.string.offline_hint);
			if (mFooterLoadingView.getVisibility() == View.VISIBLE) {
				mFooterLoadingView.setVisibility(View.GONE);
				mFooterRetryView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reloads from offset 0 when called. The list is cleared in place and the adapter dropped, so
	 * the next reply builds a new adapter over the same list object.
	 */
	public void update() {
		Log.i(TAG, "update ");
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			mReachEnd = false;
			inflatingAppList = false;
			mNextIndexStart = 0;
			if (mAssetList != null) {
				mAssetList.clear();
			}
			if (mAppListAdapter != null) {
				mAppListAdapter.notifyDataSetChanged();
				mAppListAdapter = null;
			}

			initData();
		} else {
			// Offline: the list is hidden behind the retry view, and networkFailedBefore lets
			// onResume or the retry button reload.
			mLoagdingIndicator.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mRetryText.setText(R.string.offline_hint);
			mRetryView.setVisibility(View.VISIBLE);
			networkFailedBefore = true;
		}

		if (mAppListAdapter != null) {
			mAppListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Prefix used by getActivityType.
	 */
	public void setParentType(String activityType) {
		parentType = activityType;
	}
}
