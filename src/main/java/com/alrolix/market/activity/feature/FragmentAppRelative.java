/*
 * Shows up to two strategy entries for the package of the app on the detail page. onCreate reads
 * the package argument and builds the handlers. onCreateView inflates the layout once and
 * registers for download progress. onViewCreated binds the views and sets hasCreatedView, and
 * setAsset stores the asset. Whichever of these two comes last makes setupViews send the request.
 * The data client's callback wraps its result in a QueuedRequest and posts it to mHttpHandler,
 * whose processResponse fills both rows only when at least two items came back.
 */
package com.alrolix.market.activity.feature;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.NormalDownloadHandler;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.TYAppDetailRecommand;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.zendalia.data.HjDataClient;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.content.raw.strategy.HjStrategyListItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentAppRelative extends Fragment {
	private String TAG = FragmentAppRelative.class.getSimpleName();
	private ActivityAppDetail activity;
	private Context mContext;
	private Resources mResources;
	private HttpService mHttpService;
	private View mFragmentView;
	private Asset mAsset;
	private View mRetryView;
	private Button mRetryButton;
	private Handler mProgressHandler;
	/**
	 * Together with hasSetupView, gates the request: it is sent only after views exist and only
	 * once until an HTTP error clears hasSetupView.
	 */
	private boolean hasCreatedView = false;
	private boolean hasSetupView = false;
	private ImageDownloader mImageDownloader;
	private Handler mHttpHandler;
	// detail page strategy
	private View layout_strategyItemOne;
	private View layout_strategyItemTwo;
	private TextView tv_strategyTitalOne;
	private TextView tv_strategyTitalTwo;
	private TextView tv_strategyAuthorOne;
	private TextView tv_strategyAuthorTwo;
	private TextView tv_strategyKeywordsOne;
	private TextView tv_strategyKeywordsTwo;
	private TextView tv_strategyTimeOne;
	private TextView tv_strategyTimeTwo;
	private TextView tv_strategyCountOne;
	private TextView tv_strategyCountTwo;
	private RelativeLayout layout_strategyHead;
	private ImageView iv_strategyOpen;
	private List<HjStrategyListItem> strategyList = new ArrayList<HjStrategyListItem>();
	/**
	 * Request id stamped on the QueuedRequest so processResponse takes the strategy branch;
	 * TY_CACHE_ID_APP_DETAIILS_RECOMMAND selects the recommend branch.
	 */
	private static final int PACKAGE_STRATEGY_LIST = 111;
	public TYAppDetailRecommand mRecommandAsset;
	private AdapterListApp recommandAdapter;
	private TYAppDetailRecommand mTYAppDetailRecommand;
	private final int RECOMMEND_NUM = 4;
	private final int TY_CACHE_ID_APP_DETAIILS_RECOMMAND = 104;
	private String parentType;
	private String activityType;
	private String mListType;
	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be an ActivityAppDetail, or this cast throws
		// ClassCastException.
		this.activity = (ActivityAppDetail) getActivity();
		mContext = activity;
		mResources = mContext.getResources();
		mImageDownloader = ((MarketApplication) activity.getApplication())
				.getImageDownloader();
		handleIntent();
		initHandlerAndHttpService();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on the first call and reused when the fragment's view is
		// recreated; onDestroyView detaches it so it can be attached to a new container.
		if (mFragmentView == null) {
			if (inflater == null) {
				inflater = LayoutInflater.from(mContext);
			}
			mFragmentView = inflater.inflate(R.layout.fragment_app_relative,
					container, false);
		}
		// Paired with the unregister in onDestroyView, so progress updates reach mProgressHandler
		// only while the view exists.
		NormalDownloadHandler.registerContentDownloadObserver(mContext,
				mProgressHandler);
		return mFragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		setupViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NormalDownloadHandler.unregisterContentDownloadObserver(mContext,
				mProgressHandler);
		if (mFragmentView != null) {
			((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
		}
	}

	/**
	 * Called from onViewCreated, setAsset and the retry button, so the request goes out on
	 * whichever call first finds both an asset with a package name and created views.
	 */
	public void setupViews() {
		if (mAsset != null && mAsset.pkgName != null) {
			if (hasCreatedView && !hasSetupView) {
				startRequest();
			}
		}

	}

	/**
	 * Marks the fragment as set up and requests the strategy list.
	 */
	private void startRequest() {
		// Set before the request so later setupViews calls don't send it again; processHttpError
		// is the only place that clears it.
		hasSetupView = true;
		setupStrategyView(mAsset);
	}

	private void setupStrategyView(Asset asset) {
		// A null or empty package name returns without a request, but hasSetupView stays true.
		if (asset.pkgName == null || "".equals(asset.pkgName)) {
			return;
		}
		// Success, failure and empty results all end in sendMessage; failure and empty send a null
		// result, which processResponse treats like a short list.
		IHjRequestItemListListener<HjStrategyListItem> l = new IHjRequestItemListListener<HjStrategyListItem>() {
			Message message = new Message();
			HttpManager.QueuedRequest qr = new HttpManager.QueuedRequest();

			@Override
			public void onSuccess(long totalCount, boolean hasMore,
					List<HjStrategyListItem> list) {
				Log.d(TAG, "requestStrategyList::onSuccess~~~~~~totalCount=" + totalCount
						+ ";hasMore=" + hasMore);
				qr.result = list;
				sendMessage();
			}

			@Override
			public void onFailed(int httpStatusCode, int errorCode,
					String errorMessage) {
				Log.w(TAG, "requestStrategyList-onFailed httpStatusCode = "
						+ httpStatusCode + ";errorCode = " + errorCode
						+ ";errorMessage = " + errorMessage);
				qr.result = null;
				sendMessage();
			}

			@Override
			public void onEmpty() {
				Log.w(TAG, "requestStrategyList::onEmpty~~~~~~");
				qr.result = null;
				sendMessage();
			}

			private void sendMessage() {
				qr.requestId = PACKAGE_STRATEGY_LIST;
				message.obj = qr;
				message.what = HttpManager.MSGCODE_HTTP_RESPONSE;
				mHttpHandler.sendMessage(message);
			}
		};
		// Asks for two items, one for each strategy row.
		HjDataClient.getInstance(mContext).requestShortStrategyList(l,
				asset.pkgName, 2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void handleIntent() {
		// Requires fragment arguments holding "packageName"; with no arguments getArguments()
		// returns null and this line throws.
		packageName = this.getArguments().getString("packageName");
	}

	private void initHandlerAndHttpService() {
		// Created in onCreate on the main thread, so handleMessage runs there and processResponse
		// can touch views directly.
		mHttpHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpManager.MSGCODE_HTTP_ERROR: // http error
					processHttpError(msg);
					break;
				case HttpManager.MSGCODE_HTTP_RESPONSE: // http response
					processResponse(msg);
					break;
				}
			}
		};

		// Any message, whatever its what, just refreshes the recommend adapter when it exists.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (recommandAdapter != null) {
					recommandAdapter.notifyDataSetChanged();
				}
			}
		};

		mHttpService = HttpService.getInstance(mContext);
	}

	private void initViews(View v) {
		mRetryView = v.findViewById(R.id.retry_layout);
		mRetryButton = (Button) v.findViewById(R.id.retry_button);
		// Retry hides the retry layout and calls setupViews, which only re-requests if
		// hasSetupView was cleared by an HTTP error.
		mRetryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.retry_button:
					mRetryView.setVisibility(View.GONE);
					setupViews();
					break;
				}
			}
		});
		// strategy
		layout_strategyHead = (RelativeLayout) v
				.findViewById(R.id.layout_strategyhead);
		iv_strategyOpen = (ImageView) v.findViewById(R.id.iv_strategyOpen);
		layout_strategyItemOne = v.findViewById(R.id.strategyOne);
		layout_strategyItemOne
				.setBackgroundResource(R.drawable.ty_bg);
		layout_strategyItemTwo = v.findViewById(R.id.strategyTwo);
		layout_strategyItemTwo
				.setBackgroundResource(R.drawable.ty_bg);

		tv_strategyTitalOne = (TextView) layout_strategyItemOne
				.findViewById(R.id.strategy_title);
		tv_strategyTitalTwo = (TextView) layout_strategyItemTwo
				.findViewById(R.id.strategy_title);
		tv_strategyAuthorOne = (TextView) layout_strategyItemOne
				.findViewById(R.id.strategy_author);
		tv_strategyAuthorTwo = (TextView) layout_strategyItemTwo
				.findViewById(R.id.strategy_author);
		tv_strategyKeywordsOne = (TextView) layout_strategyItemOne
				.findViewById(R.id.strategy_keywords);
		tv_strategyKeywordsTwo = (TextView) layout_strategyItemTwo
				.findViewById(R.id.strategy_keywords);
		tv_strategyTimeOne = (TextView) layout_strategyItemOne
				.findViewById(R.id.strategy_time);
		tv_strategyTimeTwo = (TextView) layout_strategyItemTwo
				.findViewById(R.id.strategy_time);
		tv_strategyCountOne = (TextView) layout_strategyItemOne
				.findViewById(R.id.strategy_count);
		tv_strategyCountTwo = (TextView) layout_strategyItemTwo
				.findViewById(R.id.strategy_count);

		mListType = "detail.recommend";
		activityType = "21";
		// Set last, after every strategy TextView is bound, so setupViews never requests before
		// processResponse has views to fill.
		hasCreatedView = true;
	}

	protected void processHttpError(Message msg) {
		// Clearing the flag lets the next setupViews call, such as from retry, send the request
		// again.
		hasSetupView = false;
	}

	private void processResponse(Message msg) {
		if (msg.obj != null) {
			HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
			switch (qr.requestId) {
			case PACKAGE_STRATEGY_LIST:
				strategyList = (List<HjStrategyListItem>) qr.result;
				// A null result or fewer than two items leaves both rows as they were; for
				// example, a single returned item shows nothing.
				if (strategyList != null && strategyList.size() >= 2) {
					HjStrategyListItem item = strategyList.get(0);
					tv_strategyTitalOne.setText(item.title);
					tv_strategyAuthorOne.setText("来源：" + item.author);
					tv_strategyKeywordsOne.setText("关键词：" + item.keywords);
					// The ctime value is formatted as a four-digit year, month and day joined by
					// dashes.
					tv_strategyTimeOne.setText(DateFormat.format("yyyy-MM-dd",
							item.ctime));
					tv_strategyCountOne.setText("浏览次数：" + item.vcount);
					layout_strategyItemOne.setOnClickListener(strategyItemListener);

					item = strategyList.get(1);
					tv_strategyTitalTwo.setText(item.title);
					tv_strategyAuthorTwo.setText("来源：" + item.author);
					tv_strategyKeywordsTwo.setText("关键词：" + item.keywords);
					tv_strategyTimeTwo.setText(DateFormat.format("yyyy-MM-dd",
							item.ctime));
					tv_strategyCountTwo.setText("浏览次数：" + item.vcount);
					layout_strategyItemTwo.setOnClickListener(strategyItemListener);
				}
				break;
			// Parses the string result into a recommend model and copies the current asset's
			// appType onto each listed item, so mAsset must already be set.
			case TY_CACHE_ID_APP_DETAIILS_RECOMMAND:
				Log.i(TAG, "qr.result " + qr.result);
				mRecommandAsset = JsonUtils.getTYAppDetailRecommand(mContext,
						(String) qr.result);
				// n is 0 when the list is null, so the loop is skipped; with three items, each of
				// the three gets mAsset.appType.
				int n = mRecommandAsset.list != null ? mRecommandAsset.list.size() : 0;
				if (mRecommandAsset.list != null && n > 0) {
					// recommended items take the current asset's appType
					for (int i = 0; i < n; i++) {
						mRecommandAsset.list.get(i).appType = mAsset.appType;
					}
				}
				updateRecommandView(mRecommandAsset);
				break;
			default:
				break;
			}
		}

	}

	public void updateRecommandView(TYAppDetailRecommand asset) {
		mTYAppDetailRecommand = asset;
		// The total is read only to log it.
		int recommandAppSize = mTYAppDetailRecommand.total;
		Log.i(TAG, "recommandAppSize " + recommandAppSize);
	}

	/**
	 * May be called before or after the view exists; setupViews decides whether the request can go
	 * out now.
	 */
	public void setAsset(Asset asset) {
		mAsset = asset;
		setupViews();
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;

	}

	// click on a strategy item
	private View.OnClickListener strategyItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
}
