/*
 * Shows a paged list of gift bags loaded from HttpService, 15 items per request, and switches
 * between loading, list, empty and retry views. Each online onResume resets paging and calls
 * initData, which calls inflateAppList to send a request chosen by login state. Results come back
 * through mHttpHandler to processHttpResponse, which parses the page, moves the start index and
 * passes the page to processAppListHandler to append to mAssetList and refresh the adapter.
 * Scrolling near the bottom asks for the next page until mReachEnd is set, and inflatingAppList
 * blocks a second request while one is pending. Errors show a full-screen retry before any page
 * has loaded, and a footer retry after that.
 */
package com.alrolix.market.activity.gift;

import android.app.Activity;
import android.content.Context;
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
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.GiftBagItemBean;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.NetworkUtil;

import java.util.ArrayList;

/**
 * Implements ICountInfo by returning no activity name and a type string built from the parent type
 * that the host sets.
 */
public class FragementAllGiftbag extends Fragment implements ICountInfo {
	
	
	private final String TAG = "FragementAllGiftbags";
	
	
	
	private HttpService mHttpService;
	private Handler mHttpHandler;
	private Handler mProgressHandler;
	private ImageView ivEmpty;
	private TextView tvEmpty;
	private LinearLayout layEmpty;
	private Button mRetryButton;
	private View mRetryView;
	private TextView mRetryText;
	/**
	 * Total item count from the last parsed response; it is set to zero when the response flags
	 * that there is no data.
	 */
	private int total;
	private boolean userState;
	private String parentType;

	/**
	 * Request id sent with every gift bag request and matched in processHttpResponse to pick which
	 * replies to parse.
	 */
	private static final int ALL_GIFTBAGS_LIST = 118;
	private Context mContext;
	private Activity activity;
	private View mLoagdingIndicator;
	private ListView mListView;

	private View mFooterView;
	private View mFooterLoadingView;
	private View mFooterRetryView;

	private GiftBagAdapter mAppListAdapter;
	private ArrayList<GiftBagItemBean> mAssetList;

	// 当前从第几条开始获取
	private int mNextIndexStart = 0;
	// 是否已经获取完需要更新的数据
	private boolean mReachEnd;
	// 是否正在加载应用列表
	private boolean inflatingAppList;
	// 一次显示的个数
	private final static int COUNT_PER_TIME = 15;
	// 登陆失败过
	private boolean loginFailedBefore = false;
	// 网络失败过
	private boolean networkFailedBefore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be MyGiftBagDetail; any other host makes onCreate
		// throw ClassCastException.
		activity = (MyGiftBagDetail) getActivity();
		mContext = activity;
		mHttpService = HttpService.getInstance(mContext);
		// Created in onCreate without a looper argument, so HTTP results are handled on the main
		// thread, where the views can be changed.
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
				}
			}
		};
		// Any message from the download observer redraws the rows; it is registered only between
		// onResume and onPause.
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
			// Came back online with no page loaded yet, so this branch retries from the start
			// without clearing the list state.
			if (networkFailedBefore && mNextIndexStart == 0) {
				mRetryText.setText(R.string.connecting);
				initData();
				networkFailedBefore = false;
			} else if (loginFailedBefore
					&& (Account.getInstance(mContext).isAccountLogin() || Account.getInstance(mContext).isWhichLogin())) {
				mLoagdingIndicator.setVisibility(View.VISIBLE);
				loginFailedBefore = false;
				mReachEnd = false;
				inflatingAppList = false;
				mNextIndexStart = 0;
				if(mAssetList != null){
					mAssetList = null;
				}
				if(mAppListAdapter != null){
					mAppListAdapter = null;
				}
				initData();
			} else {
				mLoagdingIndicator.setVisibility(View.VISIBLE);
				mReachEnd = false;
				inflatingAppList = false;
				mNextIndexStart = 0;
				if(mAssetList != null){
					mAssetList = null;
				}
				if(mAppListAdapter != null){
					mAppListAdapter = null;
				}
				initData();
			}
		} else {
			// Offline with rows already shown keeps them and only records the failure; with
			// nothing shown, the offline hint replaces the list.
			if (mListView.getAdapter() != null && !(mListView.getAdapter().isEmpty())) {
				networkFailedBefore = true;
			} else {
				mLoagdingIndicator.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mRetryText.setText(R.string.offline_hint);
				mRetryView.setVisibility(View.VISIBLE);
				networkFailedBefore = true;
			}
		}
		if (mAppListAdapter != null)
			mAppListAdapter.notifyDataSetChanged();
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
		Log.i(TAG, "onCreateView");
		if (inflater == null) {
			inflater = LayoutInflater.from(mContext);
		}
		return inflater.inflate(R.layout.ty_allgiftbag_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated");
		initView(view);
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// 首次登陆就失败了
			if (!Account.getInstance(mContext).isAccountLogin() && !Account.getInstance(mContext).isWhichLogin()) {
				loginFailedBefore = true;
			} else {
				loginFailedBefore = false;
			}
		}
	}

	protected void initView(View view) {
		mLoagdingIndicator = view.findViewById(R.id.allgiftbag_loading_indicator);
		mLoagdingIndicator.setVisibility(View.VISIBLE);

		// 刷新脚
		mFooterView = LayoutInflater.from(mContext).inflate(R.layout.asset_list_footer, null);
		mFooterLoadingView = mFooterView.findViewById(R.id.loading_layout);
		mFooterLoadingView.setVisibility(View.GONE);

		mFooterRetryView = mFooterView.findViewById(R.id.footer_retry_view);
		// Tapping the footer retry swaps the retry view back to the footer spinner and asks for
		// the next page again.
		mFooterRetryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFooterRetryView.setVisibility(View.GONE);
				mFooterLoadingView.setVisibility(View.VISIBLE);
				inflateAppList();
			}
		});
		Log.i(TAG, "initView");

		mRetryView = view.findViewById(R.id.retry_layout);
		mRetryText = (TextView) view.findViewById(R.id.offline_hint);

		mRetryButton = (Button) view.findViewById(R.id.retry_button);
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only when the network is available; otherwise a short toast says the
				// retry failed and the retry screen stays.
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

		mListView = (ListView) view.findViewById(R.id.all_giftbag_lv);
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(scrollListener);
		if (mAppListAdapter == null) {
			mAppListAdapter = new GiftBagAdapter(mAssetList, mContext, activity, getActivityType());
		}
		mListView.setAdapter(mAppListAdapter);

		// Clearing the field after setAdapter makes the first processAppListHandler call build a
		// new adapter over the list and set it on the ListView.
		mAppListAdapter = null;
	};

	protected void initData() {
		Log.i(TAG, "initData");
		ArrayList<GiftBagItemBean> cacheList = null;
		if (cacheList != null && cacheList.size() > 0) {
			mNextIndexStart += COUNT_PER_TIME;
			if (mNextIndexStart >= total) {
				mReachEnd = true;
			}
			processAppListHandler(cacheList);
			cacheList.clear();
		} else {
			inflateAppList();
		}
	}

	private void inflateAppList() {
		Log.i(TAG, "inflateAppList");
		// Stops a second request while one is pending and stops all requests once the last page is
		// in.
		if (!mReachEnd && !inflatingAppList) {
			// A guest sends a null account, so the request carries no user data.
			if (!Account.getInstance(mContext).isAccountLogin() && !Account.getInstance(mContext).isWhichLogin()) {
				loginFailedBefore = true;
				mHttpService.getAllGiftBags(null, mNextIndexStart, COUNT_PER_TIME, ALL_GIFTBAGS_LIST, mHttpHandler, false);
			} else {
				loginFailedBefore = false;
				// Logged-in accounts of type "accounthavepwd" or "onekey" use the bound request;
				// other logged-in types use the plain one.
				if (Account.getInstance(mContext).getAccountType().equals("accounthavepwd")
						|| Account.getInstance(mContext).getAccountType().equals("onekey")) {
					mHttpService.getAllGiftBagsBound(Account.getInstance(mContext), mNextIndexStart, COUNT_PER_TIME, ALL_GIFTBAGS_LIST,
							mHttpHandler, false);
				} else {
					mHttpService.getAllGiftBags(Account.getInstance(mContext), mNextIndexStart, COUNT_PER_TIME, ALL_GIFTBAGS_LIST,
							mHttpHandler, false);
				}
			}
			// A reload after the end was reached brings back the footer that onScroll removed.
			if (mListView.getFooterViewsCount() == 0) {
				mFooterView.setVisibility(View.VISIBLE);
				mListView.addFooterView(mFooterView);
			}
			if (mFooterLoadingView.getVisibility() != View.VISIBLE) {
				mFooterLoadingView.setVisibility(View.VISIBLE);
			}
			// Stays set until a response is parsed or an error arrives, and both of those clear
			// it.
			inflatingAppList = true;
		}
	}

	protected void processHttpResponse(Message msg) {
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		Log.v(TAG, "processHttpResponse " + (String) qr.result + " requestedId " + qr.requestId);
		switch (qr.requestId) {
		case ALL_GIFTBAGS_LIST:
			Log.i("libao", (String) qr.result);
			try {
				Object[] objects = null;
				ArrayList<GiftBagItemBean> assets = null;
				objects = JsonUtils.getGiftBagsList(mContext, (String) qr.result);
				// A false flag in the third slot means no data, so the page and total are cleared;
				// otherwise the second slot holds the page and the fourth slot holds the total
				// count.
				if (objects != null && !((Boolean) objects[2])) {
					assets = null;
					total = 0;
				} else if (objects != null && objects.length >= 2) {
					assets = (ArrayList<GiftBagItemBean>) objects[1];
					total = (Integer) objects[3];
				}
				// The start index moves by one page even when the page is empty. With total 16,
				// the first page leaves it at 15, and the second page brings item 16.
				mNextIndexStart += COUNT_PER_TIME;
				// A page with at least total items means everything came in one response.
				if (assets == null || assets.isEmpty() || assets.size() < total) {
				} else {
					mReachEnd = true;
				}
				// With total 0 the index becomes 15, which is at least 0, so paging stops after an
				// empty reply.
				if (mNextIndexStart >= total) {
					mReachEnd = true;
				}
				// A successful page hides any footer retry left by an earlier failure, so
				// scrolling can trigger loads again.
				if (mFooterRetryView.getVisibility() == View.VISIBLE) {
					mFooterRetryView.setVisibility(View.GONE);
				}
				processAppListHandler(assets);
				inflatingAppList = false;
				// The page has already been copied into mAssetList or appended to it, so clearing
				// it here leaves the shown list intact.
				if (assets != null){
					assets.clear();
				}
			} catch (Exception e) {

				e.printStackTrace();
				processHttpError(msg);
			}
			break;
		}
	}

	private void processAppListHandler(ArrayList<GiftBagItemBean> assets) {
		final int size = assets == null ? 0 : assets.size();
		Log.i(TAG, "processAppListHandler");
		// mAssetList is null after an onResume reset, so the first page starts a new list and
		// later pages append to it.
		if (mAssetList == null) {
			if (assets != null) {
				mAssetList = new ArrayList<GiftBagItemBean>(assets);
			} else {
				mAssetList = new ArrayList<GiftBagItemBean>();
			}
		} else {
			if (assets != null) {
				mAssetList.addAll(assets);
			}
		}
		mAssetList.trimToSize();

		// A null adapter is rebuilt over the current list and set on the ListView; otherwise the
		// existing adapter is told to redraw.
		if (mAppListAdapter == null) {
			mAppListAdapter = new GiftBagAdapter(mAssetList, mContext, activity, getActivityType());
			mListView.setAdapter(mAppListAdapter);
		} else {
			mAppListAdapter.notifyDataSetChanged();
		}

		if (mAssetList.isEmpty()) {
			mRetryView.setVisibility(View.GONE);
		}
		mLoagdingIndicator.setVisibility(View.GONE);
		mRetryView.setVisibility(View.GONE);

		// An empty list after a reply switches to the gift image and empty hint in place of the
		// ListView.
		if (mAssetList.isEmpty()) {
			setUpEmptyView();
		} else {
			layEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	protected void setUpEmptyView() {
		Log.i(TAG, "setUpEmptyView");
		mListView.setVisibility(View.GONE);
		layEmpty.setVisibility(View.VISIBLE);
		ivEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(R.string.all_giftbag_list_empty);
		ivEmpty.setImageResource(R.drawable.gift);
	}

	protected void processHttpError(Message msg) {
		Log.i(TAG, "processHttpError");
		inflatingAppList = false;
		// The full-screen indicator is still visible only before any page has loaded, so that
		// failure takes over the screen; later failures only turn the footer spinner into a retry.
		if (mLoagdingIndicator.getVisibility() == View.VISIBLE) {
			mLoagdingIndicator.setVisibility(View.GONE);
			mRetryView.setVisibility(View.VISIBLE);
			networkFailedBefore = true;
		} else {
			mRetryText.setText(R.string.offline_hint);
			if (mFooterLoadingView.getVisibility() == View.VISIBLE) {
				mFooterLoadingView.setVisibility(View.GONE);
				mFooterRetryView.setVisibility(View.VISIBLE);
			}
		}
	}

	// 滚动监听
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Nothing is requested from scrolling until the first page has filled the list.
			if (mAssetList == null || mAssetList.size() == 0) {
				return;
			}

			// After the last page the footer is taken off the list, so no spinner is left below
			// the final row.
			if (mReachEnd == true) {
				mFooterView.setVisibility(View.GONE);
				mListView.removeFooterView(mFooterView);
			} else {
				boolean scrollEnd = false;
				int size = mAssetList.size();
				// With 15 items and the last visible position at 13, the difference is 2, so the
				// next page is requested two rows before the end.
				if (size - view.getLastVisiblePosition() <= 2)
					scrollEnd = true;

				// A visible footer retry blocks loading from scrolling, so only a tap on it sends
				// the failed request again.
				if (scrollEnd == true && mFooterRetryView.getVisibility() != View.VISIBLE)
					inflateAppList();
			}
		}

	};

	public void setParentType(String category) {
		parentType = category;
	}

	@Override
	public String getActivityName() {
		return null;
	}

	@Override
	public String getActivityType() {
		// Appends "11" to whatever parent type the host set through setParentType, and the result
		// is passed to each GiftBagAdapter.
		return parentType + "11";
	}
}
