/*
 * Shows one scrolling list of market apps whose source is chosen by the list type in the launch
 * intent: featured, game, category, fast, rank, search, guess or a show list, with an optional
 * banner and topic header on the featured and game tabs. Start-up reads the intent and builds the
 * views, and 150 ms later initData shows any cached first page and asks HttpService for fresh
 * data. Every reply comes back through mHttpHandler as a QueuedRequest, and its requestId picks
 * the parser in processHttpResponse. processAppListHandler merges each page into mAssetList and
 * feeds the adapter, while startIndex, mNextIndexStart, mReachEnd and inflatingAppList decide when
 * the scroll listener may ask for the next page. Broadcasts refresh rows on package changes,
 * restart a search or advance the banner, and RecommendController callbacks replace the list or
 * banners whole.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.MarketConstants;
import com.alrolix.market.NormalDownloadHandler;
import com.alrolix.market.controller.IURequestCallback;
import com.alrolix.market.controller.RecommendController;
import com.alrolix.market.iu.util.IncrementUpdateUtils;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.log.ClientLogger;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.SessionBean;
import com.alrolix.market.model.TYActivityItem;
import com.alrolix.market.model.TYBanner;
import com.alrolix.market.model.TYBannerList;
import com.alrolix.market.model.TYItemInfo;
import com.alrolix.market.model.TYTopic;
import com.alrolix.market.model.TYTopicList;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.service.SyncCacheService;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.NumberUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.util.Pair;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.StringUtil;
import com.alrolix.market.util.TimeUtil;
import com.alrolix.market.view.CategoryGridView;
import com.alrolix.market.view.CustomViewPager;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.widget.EmptySuggest;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the item click for single-column lists, the ICountInfo names used for statistics, and
 * the IURequestCallback through which RecommendController hands back reloaded lists and banners.
 */
public final class ActivityListApp extends Activity
        implements AdapterView.OnItemClickListener, ICountInfo,IURequestCallback {
    
    private final String TAG = ActivityListApp.class.getSimpleName();
    /**
     * Adapter for the current list; whenever it is null, processAppListHandler builds a new one,
     * AdapterListApp for column style 1 and AdapterTwoColumnListApp for style 2.
     */
    private TYBaseAdapter mAppListAdapter;
    private String mTopicName;
    /**
     * Selects almost every branch of loading, caching and clicking, compared against strings such
     * as "feature", "app.list.game", "app.list.search" and "showlist"; it is read with equals, so
     * handleIntent must have set it.
     */
    private String mListType;
    private String mFromPage;
    
    private int mDistinctId;
    private boolean mShowTopApp;
    private boolean mShowTopGame;
    public int mCategoryId;
    public String mRankingType;
    public String mPeriodType;
    private Account mAccount;
    private int mPushId;
    /**
     * Rows for the two-column style, each TYItemInfo holding up to two assets, built alongside
     * mAssetList.
     */
    private List<TYItemInfo> mListItems;
    /**
     * Rows already created in mListItems and assets already placed into them;
     * processAppListHandler uses both to append a page without rebuilding earlier rows.
     */
    private int mAlreadyCreatedSize;
    private int mAllSize;
    /**
     * 1 for the single-column list with item clicks, 2 for two assets per row; no adapter is
     * created for any other value.
     */
    int columnStyle;
    private View mFooterView;
    private View mHeadArea;
    private FrameLayout mBannerLayout;
    private CustomViewPager mViewPager;
    private View mHeaderView;

    /**
     * Request ids: each HttpService call is tagged with one, and processHttpResponse and
     * processHttpError read it back from the QueuedRequest to choose how to handle the reply.
     */
    private final int CACHE_ID_SEARCH_APP_LIST = 100;
    private final int DELAYED_LOAD_ID = 11;
    private final int CACHE_ID_GUESS_APP_LIST = 101;
    private final int CACHE_ID_RANKING_LIST = 102;
    private final int CACHE_ID_APP_RELATIVE_LIST = 104;
    private final int CACHE_ID_TOP_BANNER_LIST = 105;
    private final int CACHE_ID_TOP_BANNER_TOPIC_LIST = 106;
    private final int CACHE_ID_CATEGORY_LIST = 109;
    private final int CACHE_ID_SHOW_LIST = 111;
    private final int REQUEST_ID_CATEGORY_APP_LIST = 112;
    private final int CACHE_ID_GAME_LIST = 113;
    private final int CACHE_ID_GAME_BANNER_LIST = 114;
    private final int CACHE_ID_INNER_TOPIC_LIST = 115;
    private final int CACHE_ID_SESSION = 116;
    private final int CACHE_ID_GAME_TOPIC_LIST = 117;
    private final int CACHE_ID_ACTIVITY = 118;
    private final int GET_TOP_FOUR =119;
    /**
     * Category id for the "app.list.category.ty" list request; -1 when the extra is missing.
     */
    private int mTyCategoryId = -1;

    /**
     * Items taken from pages so far, counted before reordering or topic insertion; zero marks a
     * first page, which clears the shown list and is written to the cache file.
     */
    private int startIndex;
    /**
     * Item count reported by the last parsed page, used by processHttpResponse to decide when
     * paging ends.
     */
    private int total = 0;
    /**
     * Once set, inflateAppList sends nothing more and the scroll listener collapses the footer.
     */
    private boolean mReachEnd;
    /**
     * Set when a load failed or could not be sent for lack of network; onResume reloads once the
     * network is back and nothing has loaded yet.
     */
    private boolean networkFailedBefore = false;
    /**
     * The request whose failure put up the full-screen retry view.
     */
    private HttpManager.QueuedRequest failedHttpRequest = null;
    /**
     * Set by the first search reply; afterwards any page under 20 items ends paging and an empty
     * result shows the suggestion view instead of the plain empty view.
     */
    private boolean isInSearchActivity = false;
    private String mKeywords = "";
    /**
     * Chooses the search call in inflateAppList and the detail starter in onItemClick; it arrives
     * with the search broadcast.
     */
    private int searchType = 0;
    /**
     * Offset for the next request on the featured, game, show-list, category.ty and most search
     * lists; each list reply adds 20, and the featured topic reply adds another 20 when it sends
     * the first page request.
     */
    private int mNextIndexStart = 0;

    private View mProgressIndicator;
    private View mRetryView;
    private TextView mRetryText;
    private Button mRetryButton;
    
    public ViewFlipper mBannerComponent;
    LinearLayout mImgIndicator;
    ImageView[] views;
    private ListView mListView;
    private View mFooterAdvertView;
    private View mFooterLoadingView;
    private View mFooterRetryView;
    private int loadedBanner = 0;
    
    private View mEmptyView;
    private EmptySuggest mEmptySuggestView;
    private TextView sizeFilterBtn;
    private View filterView;
    private int sizeFilterType;
    private int sortFilterType;

    /**
     * True while a list page request is outstanding; inflateAppList sends nothing until a response
     * or error clears it.
     */
    private boolean inflatingAppList;
    // A search submitted while the last one's page is in flight: that page is dropped and this
    // search is sent when it comes back.
    private boolean mSearchPending;
    /**
     * Non-empty search pages received; it is also the page number sent for searchType 2 and is
     * compared with the page total in processHttpResponse.
     */
    private int pageCount;

    /**
     * Gates category list requests for category ids other than 1.
     */
    private boolean mRequestMore;

    private Page mPage;

    /**
     * Assets shown in single-column mode, in display order, including inserted topic entries.
     */
    private ArrayList<Asset> mAssetList;

    private TYBannerList mBannerList;

    private HttpService mHttpService;
    private ImageDownloader volleyImageDownloader;
    private Handler mHttpHandler;
    private boolean loadedList;
    private ConcurrentHashMap<Integer, BitmapDrawable> mBannerDrawables;

	/**
	 * Up to six topics from the topic-list reply, kept by slot: id, name and image URL;
	 * processAppTopic fills them and advertListener reads them when a header slot is clicked.
	 */
	private int[] mTopicIdArray = new int[6];
	private String[] mTopicNameArray = new String[6];
	private String[] mTopicImageUrlArray = new String[6];
	/**
	 * Header image and text views for topic entries; only slots 0 to 3 are looked up, in initView
	 * when the top app header is shown.
	 */
	private ImageView[] mAdvertImageArray = new ImageView[6];
	private TextView[] mAdvertTextViewArray = new TextView[6];

	
    /**
     * Image URLs for the two fixed header entries, loaded from preferences in initTopFourApp and
     * replaced by the session reply.
     */
    private String historyTopicUrl;
    private String tyactivityTopicUrl;
    
    /**
     * Counts updateBanner calls made while the flipper has children; the first such call only
     * counts.
     */
    private int bannerCounts;
    /**
     * Sets up in a fixed order: the controller and handlers exist before any request can answer,
     * the window feature is requested before setContentView as Android requires, receivers are
     * registered, and only then is the intent read. A rejected intent finishes the activity;
     * otherwise the views are built and initData runs 150 ms later from the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.setUpdateListener(null); 
        UmengUpdateAgent.update(this);
        GlobalUtil.setStartFromActivity();
        
        mRecommendController= new RecommendController(this, this);
        
        // Launch counter kept in preferences, raised by one per creation until it reaches 6: a
        // stored 5 becomes 6, a stored 6 is left alone.
        mAppStartNumber = PreferenceUtil.getInt(this, "start_app_times", 0);
        if (mAppStartNumber < 6) {
            mAppStartNumber ++;
            PreferenceUtil.putInt(this, "start_app_times", mAppStartNumber);
        }
        
        mHttpService = HttpService.getInstance(this);
        volleyImageDownloader = ((MarketApplication)getApplication()).getImageDownloader();
        
        // Message codes: 0 is a request error and 1 a request response, both carrying a
        // QueuedRequest. DELAYED_LOAD_ID starts the first load, and 150 refreshes the
        // banner indicator after a touch.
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
                    case DELAYED_LOAD_ID:
                        initData();
                        break;
                    case 150:
                        restartBannerFlipping();
                        break;
                    default:
                        break;
                }
            }
        };
        // Posted to by NormalDownloadHandler while registered from onResume; each message only
        // redraws the list so download progress shows in the rows.
        mProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mAppListAdapter != null) {
                    mAppListAdapter.notifyDataSetChanged();
                }
            }
        };
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_common_apps_list);
        registerIntentReceivers();
        parentType = "";
        if (!handleIntent(getIntent())) {
        	finish();
        	return;
        } else {
            // The Page depends on mFromPage and the category and ranking values read by
            // handleIntent, so it is built after it.
            mPage = setPage();
            initView();
            mProgressIndicator.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            // The list stays hidden behind the full-screen progress until the first page or an
            // error arrives.
            mHttpHandler.sendEmptyMessageDelayed(DELAYED_LOAD_ID, 150);
        }
    }

    /**
     * Reads the list settings from a view URI or from extras, and returns false only on the URI
     * path: no data, a host other than "showlist", or an empty query. Example: host showlist with
     * query distinctId=9301 sets mListType to "showlist" and mDistinctId to 9301. The extras path
     * reads header flags, category, ranking, period, a CustomViewPager and the category.ty id;
     * column style defaults to 1.
     */
    private boolean handleIntent(Intent intent) {
        String queryAction = intent.getAction();
        if (Intent.ACTION_VIEW.equals(queryAction)) {
            Uri queryUri = intent.getData();
            if (queryUri == null) {
                return false;
            }
            mListType = queryUri.getHost();
            if (!StringUtil.equals(mListType, "showlist")) {
                return false;
            }
            String queryContent = queryUri.getEncodedQuery();
            if (queryContent == null || queryContent.trim().length() == 0) {
                return false;
            }
            mDistinctId = NumberUtil.toInt(queryUri
                    .getQueryParameter("distinctId"));
            mFromPage = queryUri.getQueryParameter("from_page");
            mPushId = NumberUtil.toInt(queryUri.getQueryParameter("push_id"));
            parentType = intent.getStringExtra("parent_type");
        } else {
            parentType = intent.getStringExtra("parent_type");
            mFromPage = intent.getStringExtra("from_page");
            mListType = intent.getStringExtra("list_type");
            // On the extras path the list_type extra must be present; a show list needs only its
            // distinct id.
            if (mListType.equals("showlist")) { 
                mDistinctId = intent.getIntExtra("distinctId", -1);
            } else { 
            	mShowTopApp = intent.getBooleanExtra("contain_banner", false);
            	mShowTopGame = intent.getBooleanExtra("EXTRA_SHOW_GAME_BANNER", false);
                mCategoryId = intent.getIntExtra("list_id",-1);
                mRankingType = intent.getStringExtra("rank_type");
                mPeriodType = intent.getStringExtra("rank_period");
                mViewPager = (CustomViewPager) intent.getSerializableExtra("ViewPager");
                mTyCategoryId = intent.getIntExtra("ty_category_id",-1);
            }
        }
        if (intent.hasExtra("column_style")) {
        	columnStyle = intent.getIntExtra("column_style", 1);
        } else {
        	columnStyle = 1;
        }
        // Runs on both paths; mPushId is only read from the URI, so launches by extras pass the
        // field's default 0.
        GlobalUtil.recordPushClick(this, mFromPage, mPushId, "pushMessage");
        Log.d(TAG, "handleIntent columnStyle=" + columnStyle);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Retries the first load when the network has come back after a failure and nothing has loaded
     * (startIndex 0). Offline with items on screen, it keeps them and only notes the failure;
     * offline with an empty list, it swaps the progress for the offline retry view. It then
     * redraws rows, may advance the featured or game banner, listens for download progress and
     * lets the recommend controller reset a stale featured list.
     */
    @Override
    protected void onResume() {
        GlobalUtil.setScreenOrientation(this);
        super.onResume();
        MobclickAgent.onResume(this); 
        Log.d(TAG, "onResume");
        // Read on every resume; initTopFourApp passes this account's uid with the activity
        // request.
        mAccount = ((MarketApplication) getApplication()).getAccount();
        MarketApplication.setCurrentContext(this);
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (networkFailedBefore && startIndex == 0) {
                mRetryText.setText(R.string.connecting);
                initData();
                networkFailedBefore = false;
            }
        } else {
            if (mListView.getAdapter() != null 
            		&& !mListView.getAdapter().isEmpty()) {
                networkFailedBefore = true;
            } else {
                mProgressIndicator.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mRetryText.setText(R.string.offline_hint);
                mRetryView.setVisibility(View.VISIBLE);
                networkFailedBefore = true;
            }
        }
        if (mAppListAdapter != null) {
            mAppListAdapter.notifyDataSetChanged();
        }
        
        if (!TextUtils.isEmpty(mListType) &&
        		(mListType.equals("feature")
        		|| mListType.equals("app.list.game"))) {
            updateBanner();
        }
        
        // Paired with the unregister in onPause, so progress messages only arrive while the screen
        // is in front.
        NormalDownloadHandler.registerContentDownloadObserver(this, mProgressHandler);
    	excuteResetPage();
    }
    
    /**
     * Only the featured list asks RecommendController whether it needs a reset; the controller was
     * created with this activity as its IURequestCallback.
     */
    private void excuteResetPage() {
    	if (mListType.equals("feature") 
    			&& mRecommendController.isNeedResetRecommendList()) {
    		resetRecommend();
    	}
    }
    
    public void resetRecommend() {
    	mRecommendController.resetBannerList();
		mRecommendController.resetRecommentAppList();
    }
    
    private void resetPage() {
    	initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        NormalDownloadHandler.unregisterContentDownloadObserver(this, mProgressHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterIntentReceivers();
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Only the single-column style reads a clicked Asset; other styles leave item null and nothing
     * happens. Entries with a positive topicId open the topic screen with type 251, and only on
     * the featured list; apps open the detail screen with the Page item for the position and log
     * the click. Any exception is printed and ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    	try {
    		Asset item = null;
    		if (columnStyle == 1) {
    			item = (Asset) parent.getItemAtPosition(pos);
    		}
    		
    		if (item != null) {
    			if (item.topicId > 0){
                    if (mListType.equals("feature")) {
                    	Log.i("tttttt", "onItemClick 1 item.topicId " + item.topicId);
                        startTopicActivity(this, item.topicId,
                                item.topicName, 251,getActivityType());
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("topic_id", (item.topicId)+"");
                        paramMap.put("topic_name", item.topicName);
                        CountUtils.onEvent(this, "KEY_TOPIC_CLICK", paramMap);
                    }
                } else {
                	Log.i("tttttt", "onItemClick 2 item.topicId " + item.topicId);
                    // The gift mark follows markUrl, and every rank list item counts as having
                    // one.
                    item.hasGiftBag = !TextUtils.isEmpty(item.markUrl) 
                    		|| mListType.equals("app.list.rank");
                    // searchType 2 results go to a separate detail starter that also receives the
                    // search type.
                    if (searchType == 2) {
                        GlobalUtil.startAnzhiDetailActivity(this,
                                item,searchType, Page.getPageItem(mPage, pos).getPage(),getActivityType());
                    } else {
                    	Log.i("zzw", "onItemClick 2 searchType " + searchType);
                        GlobalUtil.startDetailActivity(this, item, Page
                                .getPageItem(mPage, pos).getPage(),getActivityType());
                    }
                    ClientLogger.addActionListClickLog(getApplicationContext(), getPage(), "", pos, item.id);
                }
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }

    private Handler mProgressHandler;
    private String parentType;
    private int mAppStartNumber;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvDateDay;
    private TextView tvDateHour;
    private TYActivityItem tyactivityItem;
    private View layoutActivityItem;
    


    /**
     * Builds the statistics Page for the source screen: category pages carry category id and
     * ranking type, rank and fast pages a periodType extra, other named sources just their name;
     * Banner, Notification and a null source get a plain Page.
     */
    private Page setPage() {
        Page page;
        if (StringUtil.equals(mFromPage, "Featured")) {
            page = new Page(mFromPage);
        } else if (StringUtil.equals(mFromPage,"Category")) {
            page = new Page(mFromPage)
                    .putExtra("categoryId", mCategoryId)
                    .putExtra("rankingType", mRankingType);
        } else if (StringUtil.equals(mFromPage, "Rank")) {
            page = new Page(mFromPage).putExtra("periodType",
                    mPeriodType);
        } else if (StringUtil.equals(mFromPage, "Fast")) {
            page = new Page(mFromPage).putExtra("periodType",
                    mRankingType);
        } else if (mFromPage != null && !mFromPage.equals("Banner") 
        		   && !mFromPage.equals("Notification")) {
            page = new Page(mFromPage);
        } else {
            page = new Page();
        }
        return page;
    }

    public Page getPage() {
        return mPage;
    }

    /**
     * Inflates the footer and, per header flag, the banner header, then attaches an adapter.
     * Headers and footer are added before setAdapter, which ListView on older Android versions
     * requires.
     */
    protected void initView() {
        mProgressIndicator = findViewById(R.id.asset_list_fullscreen_loading_indicator);
        mListView = (ListView) findViewById(android.R.id.list);
        mFooterView = LayoutInflater.from(this).inflate(
                R.layout.asset_list_footer, null);
        mFooterAdvertView = LayoutInflater.from(this).inflate(
                R.layout.asset_list_foot_advert, null);
        mFooterLoadingView = mFooterView.findViewById(R.id.loading_layout);
        mFooterRetryView = mFooterView.findViewById(R.id.footer_retry_view);
        // The footer retry row appears after a failed next-page load; tapping it swaps back to the
        // loading row and asks for the page again.
        mFooterRetryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFooterRetryView.setVisibility(View.GONE);
                mFooterLoadingView.setVisibility(View.VISIBLE);
                inflateAppList();
            }

        });
        mListView.addFooterView(mFooterView);
        mRetryView = findViewById(R.id.retry_layout);
        mRetryText = (TextView) findViewById(R.id.offline_hint);
        mRetryButton = (Button) findViewById(R.id.retry_button);
        // Retry for the full-screen error view: it reloads from initData when the network is up
        // and only shows a toast otherwise.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.retry_button:
                        if (NetworkUtil.isNetworkAvailable(ActivityListApp.this)) {
                            // The header and list requests fail together and the first failure
                            // may be a header's, so the whole first load starts over.
                            if (failedHttpRequest != null) {
                                mProgressIndicator
                                        .setVisibility(View.VISIBLE);
                                mRetryView.setVisibility(View.GONE);
                                initData();
                                networkFailedBefore = false;
                            } else {
                                mRetryText.setText(R.string.connecting);
                                initData();
                                networkFailedBefore = false;
                            }
                        } else {
                            GlobalUtil.shortToast(
                                    ActivityListApp.this,
                                    R.string.retry_failed);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mEmptyView = findViewById(R.id.list_empty);
        mEmptySuggestView=(EmptySuggest) findViewById(R.id.search_list_empty);
        if (mShowTopApp) {
            mHeadArea = LayoutInflater.from(this).inflate(R.layout.banner,null);
            mBannerComponent = (ViewFlipper) mHeadArea.findViewById(R.id.banner_component);
            mBannerLayout = (FrameLayout) mHeadArea.findViewById(R.id.layout_banner);
			// Slots 0 to 3 hold the advert_one, advert_two, advert_three and advert_zero views;
			// processAppTopic and advertListener rely on this slot order.
			mAdvertImageArray[0] = (ImageView) mHeadArea.findViewById(R.id.advert_one);
			mAdvertImageArray[0].setOnClickListener(advertListener);

			mAdvertImageArray[1] = (ImageView) mHeadArea.findViewById(R.id.advert_two);
			mAdvertImageArray[1].setOnClickListener(advertListener);
			
			mAdvertImageArray[2] = (ImageView) mHeadArea.findViewById(R.id.advert_three);
			mAdvertImageArray[2].setOnClickListener(advertListener);
			
			mAdvertImageArray[3] = (ImageView) mHeadArea.findViewById(R.id.advert_zero);
			mAdvertImageArray[3].setOnClickListener(advertListener);

			
			mAdvertTextViewArray[0] = (TextView) mHeadArea.findViewById(R.id.advert_tvone);
			mAdvertTextViewArray[0].setOnClickListener(advertListener);
			
			mAdvertTextViewArray[1] = (TextView) mHeadArea.findViewById(R.id.advert_tvtwo);
			mAdvertTextViewArray[1].setOnClickListener(advertListener);
			
			mAdvertTextViewArray[2] = (TextView) mHeadArea.findViewById(R.id.advert_tvthree);
			mAdvertTextViewArray[2].setOnClickListener(advertListener);
			
			mAdvertTextViewArray[3] = (TextView) mHeadArea.findViewById(R.id.advert_tvzero);
			mAdvertTextViewArray[3].setOnClickListener(advertListener);
			// The activity panel stays hidden until updateActivityItem receives an item whose
			// button state allows it.
			layoutActivityItem = mHeadArea.findViewById(R.id.tyactivity_layout);
			layoutActivityItem.setOnClickListener(openListener);
			layoutActivityItem.setVisibility(View.GONE);
			tvTitle = (TextView) layoutActivityItem.findViewById(R.id.tv_title);
			tvContent = (TextView) layoutActivityItem.findViewById(R.id.tv_content);
			tvDateDay = (TextView) layoutActivityItem.findViewById(R.id.tv_day);
			tvDateHour = (TextView) layoutActivityItem.findViewById(R.id.tv_hour);
			
            if (mViewPager != null) {
            	mViewPager.setInterceptTouchView(0, mHeadArea);
            }
            mListView.addHeaderView(mHeadArea);
            mListView.setHeaderDividersEnabled(true);
        }

        if (mShowTopGame) {
            mHeadArea = LayoutInflater.from(this).inflate(R.layout.game_filpper_banner,null);
            mBannerComponent = (ViewFlipper) mHeadArea.findViewById(R.id.banner_component);
            mBannerLayout = (FrameLayout) mHeadArea.findViewById(R.id.layout_banner);
            if (mViewPager != null) {
            	mViewPager.setInterceptTouchView(2, mHeadArea);
            }
            mListView.addHeaderView(mHeadArea);
        }
        

        // Item clicks are wired only for style 1, the only style onItemClick handles.
        if (columnStyle == 1) {
            mListView.setOnItemClickListener(this);
        }
        mListView.setOnScrollListener(scrollListener);
        setupHeader();
        // mAppListAdapter is still null here, so an empty adapter of the chosen style is attached;
        // clearing the field afterwards makes the first page in processAppListHandler create and
        // attach a new adapter over the loaded list.
        if (mAppListAdapter == null) {
        	if (columnStyle == 1) {
               	mAppListAdapter = new AdapterListApp(this, mAssetList, mListType, getActivityType());
        	} else if (columnStyle == 2) {
               	mAppListAdapter = new AdapterTwoColumnListApp(this, mListItems);
        	}
        }
        mListView.setAdapter(mAppListAdapter);
        mAppListAdapter=null;
    }

    /**
     * Shows this screen's own title bar with a back button for lists opened from a banner or
     * notification, for the guess list and for "app.list.category.ty"; the last takes its title
     * from the ty_title extra, or an empty title when it is missing.
     */
    private void setupHeader() {
        if (StringUtil.equals(mFromPage, "Banner")
                || StringUtil.equals(mFromPage,
                        "Notification")
                        || mListType.equals("app.list.guess")
                        || mListType.equals("app.list.category.ty")) {
            FullScreenTheme.initBar(this);
            mHeaderView = findViewById(R.id.header_layout);
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.header_left_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            if (mListType.equals("app.list.category.ty")) {
            	TextView title = (TextView)mHeaderView.findViewById(R.id.header_title_tv);
            	String title_ = getIntent().getStringExtra("ty_title");
            	if (title_ == null) {
            		title_ = "";
            	}
            	title.setText(title_);
            }
        }
    }

    /**
     * Loads header data first, then looks for a cached first page on the list types that have one:
     * featured, game, category 1 sorted by time, fast and the weekly game rank. A cached page
     * shows at once; for featured, rank and game lists the paging state is then zeroed and a
     * network refresh sent, so the fresh first page replaces the cached one. With no cache, or on
     * other list types, the first page is requested directly.
     */
    protected void initData() {
    	Log.d(TAG, "initData mListType=" + mListType);
        if (mShowTopApp) {
            initTopFourApp();
        } else if (mShowTopGame) {
            initTopFourGame();
        }
        
        ArrayList<Asset> cacheList = null;
        if (mListType.equals("feature")) {
            // Cache entries are arrays with the list at index 1 and the total at index 3.
            Object[] objects = mHttpService.getFeatureAppListCache(this, MarketConstants.CACHE_FILE_EDITOR);
            if (objects != null && objects.length >= 2) {
                cacheList = (ArrayList<Asset>) objects[1];
                total = (Integer) objects[3];
            }
            // The topic cache is read only alongside a usable list cache, so cached topics
            // interleave with that cached page.
            if (cacheList != null && cacheList.size() > 0) {
                Object[] topicObjects =
                        mHttpService.getInnerTopicListCache(this, MarketConstants.CACHE_INNER_TOPIC);
                if (topicObjects != null && topicObjects.length >= 2) {
                    mInnerTopicAssets = (ArrayList<Asset>) topicObjects[1];
                }
            }
        } else if (mListType.equals("app.list.game")) {
            Object[] objects = mHttpService.getFeatureAppListCache( this, MarketConstants.CACHE_FILE_RECOMMAND_GAME);
            if (objects != null && objects.length >= 2) {
                cacheList = (ArrayList<Asset>) objects[1];
                total = (Integer) objects[3];
            }
            if (cacheList != null && cacheList.size() > 0) {
            	Log.i("tttttt", "initData 有游戏页的缓存，就继续拿游戏页穿插专题的缓存");
                Object[] topicObjects = mHttpService.getGameTopicListCache(this, MarketConstants.CACHE_GAME_TOPIC);
                if (topicObjects != null && topicObjects.length >= 2) {
                    GameTopicAssets = (ArrayList<Asset>) topicObjects[1];
                }
            }
        } else if (mListType.equals("app.list.category")) {
            if (mCategoryId == 1 && mRankingType.equals("time")) {
                Object[] objects = mHttpService
                        .getAppListCache(this, MarketConstants.CACHE_FILE_LATEST);
                if (objects != null && objects.length >= 2) {
                    cacheList = (ArrayList<Asset>) objects[1];
                    total = (Integer) objects[3];
                }
            }
        } else if (mListType.equals("app.list.fast")) {
            Object[] objects = mHttpService.getAppListCache(this, MarketConstants.CACHE_FILE_FAST);
            if (objects != null && objects.length >= 2) {
                cacheList = (ArrayList<Asset>) objects[1];
                total = (Integer) objects[3];
            }
        } else if (mListType.equals("app.list.rank")) {
            if (mRankingType.equals("app")
                    && mPeriodType.equals("week")) {
            } else if (mRankingType.equals("game")
                    && mPeriodType.equals("week")) {
                Object[] objects = mHttpService.getAppListCache(this,
                        MarketConstants.CACHE_FILE_CAT_GAME);
                if (objects != null && objects.length >= 2) {
                    cacheList = (ArrayList<Asset>) objects[1];
                    total = (Integer) objects[3];
                }
            }
        }

        // The local cacheList hides the field of the same name; processAppListHandler copies its
        // items into mAssetList, so clearing this list afterwards leaves the display intact.
        if (cacheList != null && cacheList.size() > 0) {
            processAppListHandler(cacheList);
            cacheList.clear();
            if (mListType.equals("feature") ||
            		mListType.equals("app.list.rank")
            		|| mListType.equals("app.list.game")) {
            		// Zeroing both offsets makes the next reply count as a first page:
            		// processAppListHandler clears the cached entries and updateCacheFile rewrites
            		// the cache.
            		mNextIndexStart = 0;
            		startIndex = 0;
	                if (NetworkUtil.isNetworkAvailable(this)) {
	                	Log.i("tttttt", "initData re inflateAppList");
	                    inflateAppList();
	                } else {
	                    // Offline, the cached page stays; with startIndex at 0, onResume retries
	                    // once the network returns.
	                    networkFailedBefore = true;
	                }
            }
        } else {
            inflateAppList();
        }
    }


    /**
     * Registers one receiver under four filters: package add, remove and change with the package
     * scheme, a package status action, the search request and the banner change. A filter with a
     * data scheme only matches intents carrying such data, so the actions without data need
     * filters of their own.
     */
    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(mApplicationsReceiver, filter);
        IntentFilter statusFilter = new IntentFilter(
                "com.yingyonghui.market.PACKAGE_STATUS_CHANGED");
        registerReceiver(mApplicationsReceiver, statusFilter);
        IntentFilter searchFilter = new IntentFilter(
                "broadcast_search_request");
        registerReceiver(mApplicationsReceiver, searchFilter);
        IntentFilter bannerFilter = new IntentFilter(
                "broadcast_change_banner");
        registerReceiver(mApplicationsReceiver, bannerFilter);
    }

    /**
     * One unregisterReceiver call removes every filter registered for this receiver.
     */
    private void unregisterIntentReceivers() {
        unregisterReceiver(mApplicationsReceiver);
    }

    /**
     * Search requests apply only to the search list; package and status broadcasts just redraw
     * rows so install state updates.
     */
    private final BroadcastReceiver mApplicationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast_search_request")
                    && mListType.equals("app.list.search")) {
                mKeywords = intent
                        .getStringExtra("keyword");
                searchType = intent.getIntExtra(
                        "search_type", 0);
                Log.d("CDY", "onReceive searchType=" + searchType);
                // Resets every paging counter and drops the lists and adapter, so the first result
                // page builds a new adapter from scratch.
                mReachEnd = false;
                startIndex = 0;
                mNextIndexStart = 0;
                pageCount = 0;
                mAlreadyCreatedSize = 0;
                mAllSize = 0;
                if (mListItems != null) {
					mListItems.clear();
					mListItems = null;
                }
                if (mAppListAdapter != null) {
                	mAppListAdapter = null;
                }
                if (mAssetList != null) {
                    mAssetList.clear();
                    mAssetList = null;
                }
                mProgressIndicator.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mEmptySuggestView.setVisibility(View.GONE);
                if (mFooterView.getVisibility() == View.GONE) {
                    mFooterView.setVisibility(View.VISIBLE);
                }
                // If a page is still in flight, inflateAppList below returns without sending, and
                // the flag makes the response or error handler send this search instead.
                mSearchPending = inflatingAppList;
                inflateAppList();
                mPage.putExtra("search_type", searchType);
                mPage.putExtra("keyword", mKeywords);

                Intent intent2 = new Intent(
                        "show_search_result");
                intent2.putExtra("keyword",
                        mKeywords);
                sendBroadcast(intent2);
            } else if (action.equals("broadcast_change_banner")) {
                // Tab 0 matches the featured list and tab 2 the game list; other pairs are
                // ignored.
                int tabID = intent.getIntExtra("tabID", -1);
                if (tabID == 0 && mListType.equals("feature")
                		|| tabID == 2 && mListType.equals("app.list.game")) {
                    updateBanner();
                }
            } else {
                if (mAppListAdapter != null) {
                    mAppListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

	/**
	 * Opens the activity detail for the header's activity panel, passing its id and title, when an
	 * item with an id other than -1 has been loaded.
	 */
	private android.view.View.OnClickListener openListener=new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Log.i(TAG, "tyactivityId "+tyactivityItem.getTYActivityId());
			if (tyactivityItem != null && tyactivityItem.getTYActivityId() != -1) {
				Intent intent = new Intent();
				intent.putExtra("tyactivityId", tyactivityItem.getTYActivityId());
				intent.putExtra("tyactivityName", tyactivityItem.getTitle());
				intent.setClass(getApplicationContext(), ActivityTyactivityDetail.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Maps each header view to a topic: the four image and text slots and bottom_advert_one use
	 * ids stored by processAppTopic with type 251, while advert_three and the other two bottom ids
	 * open fixed entries with id -2 or -1 and type 253 or 255. Every click then starts the topic
	 * screen and records a KEY_TOPIC_CLICK event with id and name.
	 */
	private View.OnClickListener advertListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int topicType = 0;
			switch (v.getId()) {
			case R.id.bottom_advert_one:
				mTopicId = mTopicIdArray[3];
				mTopicName = mTopicNameArray[3];
				topicType=251;
				break;
			case R.id.bottom_advert_two:
				mTopicId = -1;
				mTopicName = getResources().getString(R.string.topic_tyactivity);
				topicType=255;
				break;
			case R.id.bottom_advert_three:
				mTopicId = -2;
				mTopicName = getResources().getString(R.string.topic_recommend);
				topicType=253;
				break;
			case R.id.advert_zero:
			case R.id.advert_tvzero:
				mTopicId = mTopicIdArray[0];
				mTopicName = mTopicNameArray[0];
				topicType=251;
				break;
			case R.id.advert_one:
			case R.id.advert_tvone:
				mTopicId = mTopicIdArray[1];
				mTopicName = mTopicNameArray[1];
				topicType=251;
				break;
			case R.id.advert_two:
			case R.id.advert_tvtwo:
				mTopicId= mTopicIdArray[2];
				mTopicName= mTopicNameArray[2];
				topicType=251;
				break;
			case R.id.advert_three:
			case R.id.advert_tvthree:
				mTopicId= -2;
				mTopicName= "专题推荐";
				topicType=253;
				break;
			default:
				break;
			}

			startTopicActivity(ActivityListApp.this, mTopicId,
					mTopicName,topicType,
					getActivityType());
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("topic_id", (mTopicId)+"");
            paramMap.put("topic_name", mTopicName);
            CountUtils.onEvent(ActivityListApp.this, "KEY_TOPIC_CLICK", paramMap);
		}
	};
    /**
     * -1 until processBannerHandler first picks a start banner; afterwards it holds that index, so
     * later calls keep the banner on screen.
     */
    private int bannerProcess = -1;

    HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Builds one ImageView per banner for the flipper. Callers in this class always pass a null
     * convertView, so each call makes a new view whose ViewHolder is bound to
     * banners.get(position). The holder stays as the view's tag, which lets banner refreshes
     * rebind an existing child and the touch listener find the tapped banner.
     */
    class BannerAdapter extends BaseAdapter {

        ArrayList<TYBanner> banners = null;

        LayoutInflater inflater;

        public BannerAdapter(ArrayList<TYBanner> banners_) {
            this.banners = banners_;
            inflater = LayoutInflater.from(ActivityListApp.this);
        }

        @Override
        public int getCount() {
            return banners == null ? 0 : banners.size();
        }

        @Override
        public Object getItem(int position) {
            return banners == null ? null : banners.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                holder.view = new ImageView(ActivityListApp.this);
                holder.tyBanner = banners.get(position);
                convertView = holder.view;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            ImageView im = holder.view;
            // A non-empty bigiconUrl takes precedence over imgUrl.
            if (!TextUtils.isEmpty(holder.tyBanner.bigiconUrl)) {
            	Log.i(TAG, "bigicon " + holder.tyBanner.name);
                getImageByVolleyRequest(im, holder.tyBanner.bigiconUrl);
            } else {
            	Log.i(TAG, "icon " + holder.tyBanner.name);
                getImageByVolleyRequest(im, holder.tyBanner.imgUrl);
            }

            return convertView;
        }
    }

    public void getImageByVolleyRequest(ImageView im, String imgUrl) {
    	volleyImageDownloader.download(im, imgUrl);
    }
    
    class ViewHolder {
        TYBanner tyBanner;

        ImageView view;
    }

    /**
     * Keeps decoded banner bitmaps by response id, creating the map on first use; a message
     * without an object or a response without a bitmap adds nothing.
     */
    protected void processImageResponse(Message msg) {
        if (msg.obj != null) {
            if (mBannerDrawables == null) {
                mBannerDrawables = new ConcurrentHashMap<Integer, BitmapDrawable>();
            }
            ImageDownloader.ImageResponse response = (ImageDownloader.ImageResponse) msg.obj;
            if (response.bitmap != null) {
                mBannerDrawables.put(response.id, new BitmapDrawable(
                        response.bitmap));
            }
        }
    }

    /**
     * Gives dot index the selected drawable and every other dot the normal one; views was sized by
     * processBannerHandler to the flipper's child count at that time.
     */
    @SuppressWarnings("deprecation")
	private void updateImageIndex(int index) {
        for (int i = 0; i < views.length; i++) {
            if (i == index) {
            	views[i].setBackgroundResource(R.drawable.ty_round1);
            } else {
            	views[i].setBackgroundResource(R.drawable.ty_round);
            }
        }
    }

    Drawable d_normal, d_selected;

    /**
     * Rebuilds one indicator dot per flipper child and chooses what the header shows: the banner
     * area is hidden for an empty list and the dots for a single banner. Only on the first call is
     * the displayed banner chosen from the clock; the touch listener is then attached and the dots
     * refreshed. The full-screen progress is removed here only if the list page has already
     * arrived.
     */
    @SuppressWarnings("deprecation")
	private void processBannerHandler() {
    	
		views = new ImageView[mBannerComponent.getChildCount()];

		d_normal = new BitmapDrawable(BitmapFactory.decodeResource(
				getResources(), R.drawable.ty_round));
		d_selected = new BitmapDrawable(BitmapFactory.decodeResource(
				getResources(), R.drawable.ty_round1));

    	
        mImgIndicator = (LinearLayout)mHeadArea.findViewById(R.id.ty_image_nav);
        if (mBannerList.bannerList.size()<1) {
        	mBannerLayout.setVisibility(View.GONE);
		}else if (mBannerList.bannerList.size()==1) {
			mImgIndicator.setVisibility(View.GONE);
		} else {
			mImgIndicator.setVisibility(View.VISIBLE);
		}
        
       
        mImgIndicator.removeAllViews();
        for (int i = 0; i < mBannerComponent.getChildCount(); i++) {
        	ImageView view = new ImageView(this);
        	view.setBackgroundResource(R.drawable.ty_round);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT, 
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 5;
            mImgIndicator.addView(view, params);
            views[i] = view;
        }
        
        updateImageIndex(mBannerComponent.getDisplayedChild());

        if (mBannerComponent != null) {
        	mBannerComponent.setVisibility(View.VISIBLE);
            if (mBannerComponent.getChildCount() >= 1) {
                if (bannerProcess == -1) {
                    // First display picks a pseudo-random start banner from the current second
                    Time now = new Time();
                    now.setToNow();
                    // Example: at second 47 with 5 banners the start index is 47 % 5 = 2.
                    int index = now.second % mBannerComponent.getChildCount();
                    Log.i("zzw", "now.second:"+now.second+
                    		" index:"+index+" bannerProcess " + bannerProcess);
                    mBannerComponent.clearAnimation();
                    mBannerComponent.setInAnimation(this, R.anim.ty_banner_first_in);
                    bannerProcess = index;
                    mBannerComponent.setDisplayedChild(index);
                }
                mBannerComponent.setOnTouchListener(new BannerOnTouchListener());
                restartBannerFlipping();

            }
        }
        // loadedList is set by processAppListHandler when the top header is shown, so whichever of
        // banner and list arrives last reveals the list.
        if (loadedList) {
            mProgressIndicator.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the size filter here and broadcasts action_search_filter_reset for other listeners.
     */
    private void resetSearchFilter() {
        sizeFilterType = 0;
        Intent intent = new Intent("action_search_filter_reset");
        sendBroadcast(intent);
    }

	private ArrayList<Asset> mInnerTopicAssets = null;
	private ArrayList<Asset> GameTopicAssets = null;
	private boolean gotInnerTopic = false;
	private boolean gotGameTopic = false;
    /**
     * Merges one page into the shown list. On the featured list installed apps are marked and
     * replaced through crossApp, and featured and game pages get topic entries inserted; the
     * result is appended to mAssetList, or replaces it on a first page. It then grows the
     * two-column rows, creates or refreshes the adapter, decides whether paging has ended,
     * advances startIndex and switches between list, empty view and search suggestion.
     */
    private void processAppListHandler(ArrayList<Asset> assets) {
        // Taken before reordering and topic insertion, so startIndex counts server items only.
        int assetsRealSize;
        if (assets == null) {
            assetsRealSize = 0;
        } else {
            assetsRealSize = assets.size();
        }
        // startIndex 0 means a fresh first page, such as the network refresh after a cached one;
        // both the shown list and the held-back entries are dropped.
        if (startIndex == 0 && mAssetList != null) {
            mAssetList.clear();
            cacheList.clear();
        }
        
        if (mListType.equals("feature")) {
            appTrim(assets);
            crossApp(assets);
        }
        
        if (mListType.equals("feature") 
        		|| mListType.equals("app.list.game")) {
			// The featured list takes topic entries from the inner topic reply, the game list from
			// the game topic reply; entries not placed stay for later pages.
			assets = insertInnerTopic(mListType.equals("feature") ? mInnerTopicAssets : GameTopicAssets, assets);
        }
        
        
        if (mAssetList == null) {
            if (assets != null) {
                mAssetList = new ArrayList<Asset>(assets);
            } else {
                mAssetList = new ArrayList<Asset>();
            }
        } else if (assets != null){
            mAssetList.addAll(assets);
        }
        mAssetList.trimToSize();
        try {
        	if (columnStyle == 2) {
        		if (mListItems == null) {
        			mListItems = new ArrayList<TYItemInfo>();
        		}
        		int needNewSize = 0;
        		// Example: a first page of 5 makes 3 rows (5/2 + 5%2) and sets mAllSize to 5; a
        		// next page of 4 gives 9 items and 5 rows, so 2 more rows, and items 5 to 8 go to
        		// row 2 column 1, row 3 columns 0 and 1, and row 4 column 0. A null page throws at
        		// assets.size() and the catch leaves the rows unchanged.
        		int halfCount = ((mAssetList.size() / 2) + (mAssetList.size() % 2));
        		if (assets.size() == mAssetList.size()){
        			needNewSize = (assets.size() / 2) + (assets.size() % 2);
        		} else if (assets.size() < mAssetList.size()) {
        			needNewSize = halfCount - mAlreadyCreatedSize;
        		}
        		for (int i = 0; i < needNewSize; i++) {
        			mListItems.add(new TYItemInfo());
        		}
        		mAlreadyCreatedSize += needNewSize;
        		for (int i = mAllSize; i < mAllSize + assets.size(); i++) {
        			int row = i / 2;
        			int column = i % 2;
        			mListItems.get(row).addAssetInfo(column, mAssetList.get(i));
        		}
        		mAllSize += assets.size();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // A null adapter, as after initView or a new search, means a new adapter over mAssetList
        // or mListItems is created and attached.
        if (mAppListAdapter == null) {
              if (columnStyle == 1) {
                mAppListAdapter = new AdapterListApp(this, mAssetList, mListType, getActivityType());
              } else if (columnStyle == 2){
                mAppListAdapter = new AdapterTwoColumnListApp(this, mListItems);
              }
            mListView.setAdapter(mAppListAdapter);
        } else {
        	if (columnStyle == 1) {
        		mAppListAdapter.setItems(mListItems);
        	}
            mAppListAdapter.notifyDataSetChanged();
        }
        // Category pages hide the category label in rows; the current search type is handed to the
        // adapter on every page.
        if (mAppListAdapter!=null) {
            if (mFromPage != null
                    && mFromPage.equals("Category")) {
                mAppListAdapter.setIsHideCategory(true);
            } else {
                mAppListAdapter.setIsHideCategory(false);
            }
            mAppListAdapter.setSearchType(searchType);
		}

        // Example: outside search, a second page of 12 items ends paging, while a short first page
        // does not by this rule; once in search, any page under 20 ends it.
        if (assetsRealSize < 20
                && (!isInSearchActivity && startIndex != 0 || isInSearchActivity)) {
            mReachEnd = true;
            mFooterLoadingView.setVisibility(View.GONE);
        }

        startIndex += assetsRealSize;
        if (mAssetList.isEmpty()) {
            if (isInSearchActivity) {
            	mRetryView.setVisibility(View.GONE);
            	mEmptyView.setVisibility(View.GONE);
            	mListView.setLayoutParams(new FrameLayout.LayoutParams(
            			FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
            	mEmptySuggestView.setVisibility(View.VISIBLE);
            } else {
            	mRetryView.setVisibility(View.GONE);
            	mEmptyView.setVisibility(View.VISIBLE);
            	mEmptySuggestView.setVisibility(View.GONE);
            }
        } else {
        	if (isInSearchActivity) {
            	mListView.setLayoutParams(new FrameLayout.LayoutParams(
            			FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			}
        }
        // loadedList lets processBannerHandler reveal the list if the banner arrives after this
        // page.
        if (mShowTopApp) {
            loadedList = true;
            if (loadedBanner == 2) {
                try {
                    mListView.removeHeaderView(mHeadArea);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mProgressIndicator.setVisibility(View.GONE);
        mRetryView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (!mAssetList.isEmpty()) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    // Replaces installed apps with later uninstalled apps of the same type;
    // entries beyond the first page are held back in cacheList for the next page.
    private void crossApp(ArrayList<Asset> assets) {
        try {
            // cacheList enters holding entries kept back from the previous page, so they come
            // first and the new page follows them.
            cacheList.addAll(assets);
            ArrayList<Asset> tempList = new ArrayList<Asset>();
            for (int i = 0; i < cacheList.size(); i++) {
                Asset asset = cacheList.get(i);
                // trimState 1 marks an installed app from appTrim or a nameless slot left by an
                // earlier swap; it takes the first later entry of the same appType still at
                // trimState 0, whose old place becomes a nameless slot of that type.
                if (asset.trimState == 1) {
                    int j;
                    for (j = i + 1; j < cacheList.size(); j++) {
                        Asset temp = cacheList.get(j);
                        if (asset.appType == temp.appType && temp.trimState == 0) {
                            cacheList.set(i, temp);
                            Asset placeholder = new Asset();
                            placeholder.trimState = 1;
                            placeholder.appType = temp.appType;
                            cacheList.set(j, placeholder);
                            break;
                        }
                    }
                    // With no replacement found, a named installed app becomes a nameless slot of
                    // its type; a slot that is already nameless stays as it is.
                    if (j >= cacheList.size() && !TextUtils.isEmpty(asset.name)) {
                        Asset placeholder = new Asset();
                        placeholder.trimState = 1;
                        placeholder.appType = asset.appType;
                        cacheList.set(i, placeholder);
                    }
                }
            }
            tempList.clear();
            assets.clear();
            tempList.addAll(cacheList);
            cacheList.clear();
            // Example: with 22 entries where entry 3 is an installed type A app and entry 21 an
            // uninstalled type A app, entry 21 moves to 3 and leaves a slot; entries 0 to 19 are
            // shown, while entry 20 and the slot at 21 are held back for the next page.
            for (int i = 0; i < tempList.size(); i++) {
                Asset item = tempList.get(i);
                if (TextUtils.isEmpty(item.name)) {
                    if (i >= 20) {
                        cacheList.add(item);
                    }
                } else if (i < 20) {
                    assets.add(item);
                } else {
                    cacheList.add(item);
                }
            }
            // Once paging has ended no later page will carry the held-back entries, so the named
            // ones are shown now and the slots discarded.
            if (mReachEnd) {
                for (int i = 0; i < cacheList.size(); i++) {
                    Asset item = cacheList.get(i);
                    if (!TextUtils.isEmpty(item.name)) {
                        assets.add(item);
                    }
                }
                cacheList.clear();
            }
            tempList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries held back by crossApp for the next featured page, nameless slots included;
     * updateAssetList replaces it with the controller's list.
     */
    private ArrayList<Asset> cacheList = new ArrayList<Asset>();
    private boolean hasAddFootAdvert=false;
    /**
     * Drives paging: after the end is reached it collapses the footer; otherwise it requests a
     * page when the last visible position comes within two of the item count, unless the footer
     * retry row is showing.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (mAssetList != null) {
                if (mReachEnd) {
                    // Negative top padding equal to the loading row's height pulls the footer out
                    // of view as well as hiding it.
                    mFooterView.setPadding(0, -mFooterLoadingView.getHeight(),
                            0, 0);
                    mFooterView.setVisibility(View.GONE);
                    if (mShowTopApp && !hasAddFootAdvert) {
						mFooterAdvertView.setVisibility(View.GONE);
            			hasAddFootAdvert=true;
                    }else if(!mShowTopApp&&hasAddFootAdvert){
                        mListView.removeFooterView(mFooterAdvertView);
                    }
                } else {
                    boolean scrollEnd = false;
                    int itemCount = 0;
                     if (columnStyle == 1){
                        itemCount = mAssetList.size();
                    } else if (columnStyle == 2) {
                    	itemCount = mListItems.size();
                    }
			            	// Example: with 20 items and last visible position 18, 20 - 18 = 2
			            	// asks for the next page. ListView positions include header rows, so a
			            	// header makes this fire sooner; the in-flight check inside
			            	// inflateAppList keeps repeated scroll events from stacking requests.
			            	scrollEnd = (itemCount - view
	                                .getLastVisiblePosition()) <= 2;

                    if (scrollEnd) {
                        if (mFooterRetryView.getVisibility() != View.VISIBLE) {
                            inflateAppList();
                        }
                    }

                }
            }
        }
    };
    
    /**
     * Banner type 0 opens a topic; any other type opens app details.
     */
    private boolean isTopic(TYBanner banner) {
        return banner.type == 0;
    }

    /**
     * Builds a minimal Asset from the banner's id, name, package, gift flag and apk URL to open
     * the detail screen with an empty page name.
     */
    private void startDetailActivity(Context context,
            TYBanner banner, String parentType) {
        Asset gameInfo = new Asset();
        gameInfo.id = banner.id;
        gameInfo.name = banner.name;
        gameInfo.pkgName = banner.pkgeName;
        gameInfo.hasGiftBag=banner.hasGiftBag;
        gameInfo.apkUrl = banner.apkUrl;
        GlobalUtil.startDetailActivity(context, gameInfo,
                "", parentType);
    }

    /**
     * Starts ActivityAdvert with topic id, name, type and parent type as extras, built on the
     * application context.
     */
    private void startTopicActivity(Context context, int topicId,
            String topicName, int topicType,String parentType) {

        Intent intent = new Intent();
        Log.e("TAG", "点击进入专题信息："+context+","+topicId+","+topicName+","+topicType+","+parentType);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic_name", topicName);
        intent.putExtra("topic_type", topicType);
        intent.putExtra("parent_type", parentType);
        intent.setClass(getApplicationContext(), ActivityAdvert.class);
        Log.e("TAGG", "___+++type2");
        Log.e("TAGG", "___+++");
        startActivity(intent);
    }

    /**
     * Builds a grid of recommended assets tagged with a CatPromotion page and adds it as a list
     * header only while the list has no adapter yet.
     */
    private void populatePromotionGrid(ArrayList<Asset> recommendAssets) {
        AdapterAppRecommendGrid recommendAdapter = new AdapterAppRecommendGrid(this,
                recommendAssets, new Page("CatPromotion")
                        .putExtra("categoryId", mCategoryId)
                        .putExtra("rankingType", mRankingType));
        View promotionGridArea = LayoutInflater.from(this).inflate(
                R.layout.category_list_promotion_grid, null);
        CategoryGridView promotionGrid = (CategoryGridView) promotionGridArea
                .findViewById(R.id.promotion_grid);
        promotionGrid.setAdapter(recommendAdapter);
        if (mListView != null && mListView.getAdapter() == null) {
            mListView.addHeaderView(promotionGridArea);
        }
    }

    /**
     * Clears the in-flight flag first so a retry can send. A waiting search is sent in place of
     * reporting the failure of the search it replaced. While the full-screen progress shows, the
     * failure is a first load and gets the retry view; later failures of requestType 1 show a
     * toast and swap the footer's loading row for its retry row.
     */
    protected void processHttpError(Message msg) {
        inflatingAppList = false;
        if (mSearchPending && ((HttpManager.QueuedRequest) msg.obj).requestId == CACHE_ID_SEARCH_APP_LIST) {
            mSearchPending = false;
            inflateAppList();
            return;
        }
        // The full-screen progress is visible only until the first page arrives, which separates
        // first-load errors from next-page errors.
        if (mProgressIndicator.getVisibility() == View.VISIBLE) {
            failedHttpRequest = (HttpManager.QueuedRequest) msg.obj;
            mProgressIndicator.setVisibility(View.GONE);
            mRetryView.setVisibility(View.VISIBLE);
            networkFailedBefore = true;
        } else {
            HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
            if (qr.requestType == 1) {
                GlobalUtil.shortToast(this, R.string.low_speed);
                mRetryText.setText(R.string.offline_hint);
                if (mFooterLoadingView.getVisibility() == View.VISIBLE) {
                    mFooterLoadingView.setVisibility(View.GONE);
                    mFooterRetryView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	/**
	 * Saves a first-page reply (startIndex still 0) to the same cache file initData reads for that
	 * list type; it runs before processAppListHandler advances startIndex, so its place in
	 * processHttpResponse matters.
	 */
	private void updateCacheFile(String result) {
		if (startIndex == 0 && !TextUtils.isEmpty(result)) {
			if (mListType.equals("feature")) {
				SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_EDITOR, result);
			} else if (mListType.equals("app.list.game")) {
				SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_RECOMMAND_GAME, result);
			} else if (mListType.equals("app.list.category")) {
				if (mCategoryId == 1 
						&& mRankingType.equals("time")) {
					SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_LATEST, result);
				}
			} else if (mListType.equals("app.list.fast")) {
				SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_FAST, result);
			} else if (mListType.equals("app.list.rank")) {
				if (mRankingType.equals("app") 
						&& mPeriodType.equals("week")) {
				} else if (mRankingType.equals("game") 
						&& mPeriodType.equals("week")) {
					SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_CAT_GAME, result);
				}
			}
		}
	}
	
	/**
	 * Saves non-empty banner and topic replies for the next start; the banner topic list id gets
	 * no file.
	 */
	private void updateBannerCacheFile(int BannerType, String result) {
		if (!TextUtils.isEmpty(result)) {
			if (BannerType == CACHE_ID_TOP_BANNER_LIST) {
				SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_BANNER, result);
			} else if (BannerType == CACHE_ID_TOP_BANNER_TOPIC_LIST) {
			} else if (BannerType == CACHE_ID_GAME_BANNER_LIST) {
				SyncCacheService.createCacheFile(MarketConstants.CACHE_GAME_BANNER, result);
			} else if (BannerType == CACHE_ID_INNER_TOPIC_LIST) {
				SyncCacheService.createCacheFile(MarketConstants.CACHE_INNER_TOPIC, result);
			} else if (BannerType == CACHE_ID_GAME_TOPIC_LIST) {
				SyncCacheService.createCacheFile(MarketConstants.CACHE_GAME_TOPIC, result);
			}
		}
	}

    /**
     * Handles every reply by request id. List ids share one path: cache the first page, parse by
     * request type, update total and the end flag, merge through processAppListHandler, clear the
     * in-flight flag and log the shown range. Header ids parse banners, topics, session settings
     * and the activity panel, and the featured and game topic replies also send the first list
     * request.
     */
    protected void processHttpResponse(Message msg) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
        Object[] objects = null;
        switch (qr.requestId) {
            case CACHE_ID_SEARCH_APP_LIST:
            case CACHE_ID_GUESS_APP_LIST:
            case CACHE_ID_RANKING_LIST:
            case CACHE_ID_APP_RELATIVE_LIST:
            case CACHE_ID_CATEGORY_LIST:
            case CACHE_ID_SHOW_LIST:
            case REQUEST_ID_CATEGORY_APP_LIST:
            case CACHE_ID_GAME_LIST:
            	Log.e("TAG", "获取的json>>"+(String) qr.result+"<<");
                updateCacheFile((String) qr.result);
                
            	ArrayList<Asset> assets = null;
                // A search reply that arrives while a newer search waits is discarded, and the
                // waiting search is sent.
                if (qr.requestId == CACHE_ID_SEARCH_APP_LIST) {
                    if (mSearchPending) {
                        mSearchPending = false;
                        inflatingAppList = false;
                        inflateAppList();
                        break;
                    }
                    isInSearchActivity = true;
                    if (mEmptySuggestView!=null) {
						mEmptySuggestView.reset();
					}
                    // requestType 4, 1 and the rest each use their own parser; type 2 parses
                    // nothing, so objects stays null and total becomes 0. A usable search result
                    // has six entries, the total at index 0 and the list at 1.
                    if (qr.requestType == 4) {
                        objects = JsonUtils
                                .getResultListForAnZhiSearchKeywords(this,
                                        (String) qr.result);
                	} else if (qr.requestType == 1) {
                		Log.v("zzw", "processHttpResponse CACHE_ID_SEARCH_APP_LIST " + (String) qr.result);
                		objects = JsonUtils.getResultListForGameSearchKeywords(this,(String) qr.result);
                	} else if (qr.requestType != 2) {
                        objects = JsonUtils.getResultListForSearchKeywords(this,(String) qr.result);
                    }
                    if (objects == null || objects.length != 6) {
                        total = 0;
                    } else {
                    	if (objects[0] != null && objects[1] != null) {
                    		assets = (ArrayList<Asset>) objects[1];
                    		total = (Integer) objects[0];
                    		if (assets != null && assets.size() > 0) {
                    			pageCount++;
                    		}
                    	}
                    }
                } else if (qr.requestId == CACHE_ID_SHOW_LIST) {
				    Log.i(TAG, "应用列表返回 " + (String) qr.result);
                    objects = JsonUtils.getAssetShowList(this,(String) qr.result);
                    if (objects != null && objects.length >= 2) {
                        assets = (ArrayList<Asset>) objects[1];
                        total = (Integer) objects[3];
                    }
                }
                else if (qr.requestId == REQUEST_ID_CATEGORY_APP_LIST) {
                	Log.i(TAG, "应用列表返回 " + (String) qr.result);
                	objects = JsonUtils.getAssetShowList(this,(String) qr.result);
                	if (objects != null && objects.length >= 2) {
                		assets = (ArrayList<Asset>) objects[1];
                		total = (Integer) objects[3];
                	}
				} else {
                    objects = JsonUtils.getAssetList(this, (String) qr.result);
                    if (objects != null && objects.length >= 2) {
                        assets = (ArrayList<Asset>) objects[1];
                        total = (Integer) objects[3];
                    }
                }
                // Example: with total 45, the first page moves mNextIndexStart to 20 and the
                // second to 40, both below 45; the third moves it to 60, and 61 >= 45 ends paging.
                // A search reply that fails to parse sets total to 0, which also ends it;
                // pageCount grows only on search pages, and total 45 gives totalCount 3.
                mNextIndexStart += 20;
                int totalCount = total / 20 + 1;
                Log.i("tttttt", "totalCount=" + totalCount + " total="
                		+ total + " mNextIndexStart=" + mNextIndexStart
                		+ " pageCount=" + pageCount);
                if ((assets != null && assets.size() >= total)
                        || (mNextIndexStart + 1 >= total)
                        || pageCount >= totalCount) {
                    mReachEnd = true;
                }
                if (mFooterRetryView.getVisibility() == View.VISIBLE) {
                    mFooterRetryView.setVisibility(View.GONE);
                }
                // Follows the end check, since crossApp releases held-back entries only when
                // mReachEnd is already set.
                processAppListHandler(assets);
                inflatingAppList = false;

                int assetCount;
                if (assets == null) {
                    assetCount = 0;
                } else {
                    assetCount = assets.size();
                }
                // startIndex was advanced inside processAppListHandler, so subtracting this
                // batch's size gives its start position for the display log.
                int appStartIndex = startIndex - assetCount;
                ClientLogger.addDisplayListLog(
                        getApplicationContext(), getPage(), appStartIndex,
                        assetCount, assets, mListType);
                // The parsed list was copied into mAssetList, so clearing it here leaves the
                // display intact.
                if (assets != null) {
                    assets.clear();
                }
                break;
            case CACHE_ID_TOP_BANNER_LIST: {
                updateBannerCacheFile(CACHE_ID_TOP_BANNER_LIST, (String) qr.result);
                Log.i(TAG, "processHttpResponse CACHE_ID_TOP_BANNER_LIST " + qr.result);
                TYBannerList bannerList = JsonUtils.getTYBanner((String) qr.result);
                updateBannerList(bannerList);
                break;
            }
            case CACHE_ID_TOP_BANNER_TOPIC_LIST: {
            	updateBannerCacheFile(CACHE_ID_TOP_BANNER_TOPIC_LIST,(String) qr.result);
            	Log.e("TAGG", (String) qr.result);
            	Log.i(TAG, "processHttpResponse CACHE_ID_TOP_BANNER_TOPIC_LIST " + qr.result);
            	TYTopicList tyTopicList = JsonUtils.getTYTopicList((String) qr.result);
            	Log.e("ZY", "处理前："+(tyTopicList == null ? 0 : tyTopicList.topicList.size()));
            	processAppTopic(tyTopicList);
            	break;
            }
            case CACHE_ID_GAME_BANNER_LIST: {
            	updateBannerCacheFile(CACHE_ID_GAME_BANNER_LIST, (String) qr.result);
                Log.i(TAG, "processHttpResponse CACHE_ID_GAME_BANNER_LIST " + qr.result);
                // Game banners: the old list is cleared, existing flipper children are rebound to
                // the first banners and new children appended for any extra, then the indicator is
                // rebuilt or the banner area hidden.
                if (mBannerList != null) {
                    if (mBannerList.bannerList != null) {
                        mBannerList.bannerList.clear();
                    }
                    mBannerList = null;
                }
                mBannerList = JsonUtils.getTYGameBanner((String) qr.result);
                BannerAdapter bannerAdapter = new BannerAdapter(
                        mBannerList == null ? null : mBannerList.bannerList);
            	int realCount = mBannerComponent.getChildCount();
            	int newCount = bannerAdapter.getCount();
            	int m = Math.min(realCount,newCount);
            	// Example: 3 children and 4 banners rebind children 0 to 2 and add one new view at
            	// position 3.
            	for (int i = 0; i < m; i++) {
            		TYBanner tyBanner = mBannerList.bannerList.get(i);
					ViewHolder holder = (ViewHolder) mBannerComponent.getChildAt(i).getTag();
					if (!TextUtils.isEmpty(tyBanner.bigiconUrl)) {
						getImageByVolleyRequest(holder.view, tyBanner.bigiconUrl);
					} else {
						getImageByVolleyRequest(holder.view, tyBanner.imgUrl);
					}
                    holder.tyBanner = tyBanner;
				}
            	for (int i = 0; i < newCount - realCount; i++) {
            		mBannerComponent.addView(bannerAdapter.getView(realCount+i, null, null),realCount+i);
				}
                if (mBannerList != null && mBannerList.bannerList != null) {
                    mBannerLayout.setVisibility(View.VISIBLE);
                    processBannerHandler();
                } else {
                	mBannerLayout.setVisibility(View.GONE);
				}
                break;
            }
            // Featured first load: topic entries are stored, gotInnerTopic switches inflateAppList
            // to plain page requests, and the first page is asked for 40 items. With the 20 added
            // here and 20 more when that page arrives, the next request starts at 40, and crossApp
            // holds the items past 20 back; inflatingAppList stays set until the page reply.
            case CACHE_ID_INNER_TOPIC_LIST: {
            	updateBannerCacheFile(CACHE_ID_INNER_TOPIC_LIST,(String) qr.result);
            	Log.v(TAG, "processHttpResponse 推荐页穿插专题列表 " + qr.result);
            	objects = JsonUtils.getInnerTopicAssetList(this,(String) qr.result);
            	if (mInnerTopicAssets != null) {
            		mInnerTopicAssets.clear();
            		mInnerTopicAssets = null;
            	}
            	if (objects != null && objects.length >= 2) {
            		mInnerTopicAssets = (ArrayList<Asset>) objects[1];
            	}
            	gotInnerTopic = true;
            	mHttpService.getTYRecommendAppShowList(
            			mNextIndexStart, 40, CACHE_ID_SHOW_LIST,mHttpHandler);
            	mNextIndexStart += 20;
            	break;
            }
            // Game first load works the same way, but asks for 20 items and leaves mNextIndexStart
            // to the page reply.
            case CACHE_ID_GAME_TOPIC_LIST: {
            	updateBannerCacheFile(CACHE_ID_GAME_TOPIC_LIST,(String) qr.result);
            	objects = JsonUtils.getGameTopicAssetList(this,(String) qr.result);
            	if (GameTopicAssets != null) {
            		GameTopicAssets.clear();
            		GameTopicAssets = null;
            	}
            	if (objects != null && objects.length >= 2) {
            		GameTopicAssets = (ArrayList<Asset>) objects[1];
            	}
            	gotGameTopic = true;
            	mHttpService.getTYGameShowList(mNextIndexStart, 20, CACHE_ID_SHOW_LIST,mHttpHandler);
            	break;
            }
            // Session settings are stored in preferences for later starts; the two fixed header
            // images are reloaded only when the view already has a tag that differs from the new
            // URL.
            case CACHE_ID_SESSION: {
            	Log.v(TAG, "processHttpResponse 初始界面信息 " + qr.result);
            	SessionBean sessionBean = JsonUtils.getSession(this,(String) qr.result);
            	if (sessionBean != null) {
            		if (!TextUtils.isEmpty(sessionBean.loadingImgUrl)) {
            			PreferenceUtil.putString(this, "loading_img_url", sessionBean.loadingImgUrl);
            		}
            		if (!TextUtils.isEmpty(sessionBean.iconUrl)) {
            			PreferenceUtil.putString(this, "history_topic_img_url", sessionBean.iconUrl);
            			historyTopicUrl = sessionBean.iconUrl;
        				if (mAdvertImageArray[2]!=null&&mAdvertImageArray[2].getTag()!=null
        						&&!mAdvertImageArray[2].getTag().equals(sessionBean.iconUrl)) {
        					Log.i("zzw", "sessionBean.iconUrl "+sessionBean.iconUrl);
        					getImageByVolleyRequest(mAdvertImageArray[2], sessionBean.iconUrl);
        				}
            		}
            		if (!TextUtils.isEmpty(sessionBean.tyactivityimgUrl)) {
            			PreferenceUtil.putString(this, "history_tyactivity_img_url", sessionBean.tyactivityimgUrl);
            			tyactivityTopicUrl = sessionBean.tyactivityimgUrl;
        				if (mAdvertImageArray[1]!=null&&mAdvertImageArray[1].getTag()!=null
        						&&!mAdvertImageArray[1].getTag().equals(sessionBean.tyactivityimgUrl)) {
        					getImageByVolleyRequest(mAdvertImageArray[1], sessionBean.tyactivityimgUrl);
        				}
            		}
            		if (!TextUtils.isEmpty(sessionBean.ringurl)) {
            			PreferenceUtil.putString(this, "ring_url", sessionBean.ringurl);
            		}
            		if (!TextUtils.isEmpty(sessionBean.detailsurl)) {
            			PreferenceUtil.putString(this, "detail_url", sessionBean.detailsurl);
            		}
            	}
            	break;
            }
            case CACHE_ID_ACTIVITY : {
            	TYActivityItem tyactivityItem = JsonUtils.getTYActivityItem(qr.result.toString());
            	updateActivityItem(tyactivityItem);
            	break ;
            }
            case GET_TOP_FOUR:
            	Log.e("ZY", "获取到的专题："+qr.result.toString());
            	TYTopicList topFour = JsonUtils.getTYTopicList((String) qr.result);
            	topFour(topFour);
            	break;
            default:
                break;
        }
    }
      
	/**
	 * Also an IURequestCallback method. Shows the header activity panel unless the item is null or
	 * its button state is 2 or 3, filling title, content and the days and hours left until the end
	 * date, taken from TimeUtil's result at indexes 0 and 1.
	 */
	@Override
    public void updateActivityItem(TYActivityItem tyactivityItem) {
		this.tyactivityItem = tyactivityItem;
		if (this.tyactivityItem != null) {
			int key = this.tyactivityItem.getButtonState();
			if (key == 2 || key == 3) {
				layoutActivityItem.setVisibility(View.GONE);
			} else {
				layoutActivityItem.setVisibility(View.VISIBLE);
				tvTitle.setText(this.tyactivityItem.getTitle());
				tvContent.setText(this.tyactivityItem.getContent());
				long[] time = TimeUtil.lastDayAndHourInLong(this.tyactivityItem.getEndDate());
				tvDateDay.setText(time[0]+"");
				tvDateHour.setText(time[1]+"");
			}
		} else {
			layoutActivityItem.setVisibility(View.GONE);
		}
	}
    /**
     * Marks apps with no markUrl whose package is installed: on the featured list they get
     * trimState 1 for crossApp to replace, otherwise they go to the incremental update check. Apps
     * with a markUrl are left alone.
     */
    private void appTrim(ArrayList<Asset> assets) {
        if (assets != null) {
            Iterator<Asset> iter = assets.iterator();
            while (iter.hasNext()) {
                Asset asset = iter.next();
                if (TextUtils.isEmpty(asset.markUrl)
                        && PackageInfoUtil
                                .isInstalled(this, asset.pkgName)) {
                    if (mListType
                            .equals("feature")) {
                        asset.trimState = 1;
                    } else {
                    	IncrementUpdateUtils.checkIUAsset(asset, this);
                    }
                }
            }
        }
    }
    
	/**
	 * Each topic's topicNextIndex is the gap before it: the first goes at that index, each later
	 * one that many places after the previous topic plus one for the topic itself, and an index
	 * equal to the size appends. A topic that would land past the end keeps the remaining distance
	 * and stops the pass; inserted topics are removed from topicAssets so the rest continue on the
	 * next page. Example: 20 items and gaps 5, 10, 8 insert at 5 and 16, then 25 exceeds 22, so
	 * the third keeps gap 3.
	 */
	private ArrayList<Asset> insertInnerTopic(ArrayList<Asset> topicAssets, ArrayList<Asset> cacheList) {
		if (cacheList == null || cacheList.isEmpty()) {
			return cacheList;
		}
		if (topicAssets == null) {
			return cacheList;
		}
		try {
			int size = topicAssets.size();
			Log.i("tttttt", "真正合并 " + size);
			int index = 0;
			int count = 0;
			for (int i = 0; i< size; i++) {
				Asset topicAsset = topicAssets.get(i);
				if (i == 0) {
					index+= topicAsset.topicNextIndex;
				} else {
					index = index + topicAsset.topicNextIndex + 1;
				}
				Log.i("tttttt", "真正合并 index " + index);
				int listSize = cacheList.size();
				Log.i("tttttt", "真正合并 " + listSize);
				if (index > listSize) {
					topicAssets.get(i).topicNextIndex = index-listSize;
					break;
				}
				Log.i("tttttt", "真正合并 " + topicAsset.topicName);
				cacheList.add(index, topicAsset);
				count++;
			}
			for (int j = count-1; j >= 0; j--) {
				topicAssets.remove(j);
			}
			return cacheList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheList;
	}
	
	/**
	 * Turns touches on the banner into swipes and taps: a horizontal move over 60 pixels shows the
	 * previous or next banner with matching animations, and a tap moving under 20 pixels each way
	 * opens the shown banner and records a KEY_BANNER_CLICK event.
	 */
	private class BannerOnTouchListener implements View.OnTouchListener {

		float e1X;
		float e1Y;
		float e2X;
		float e2Y;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            try {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mBannerComponent.stopFlipping();
                        e1X = event.getX();
                        e1Y = event.getY();
                        // Keeps the list and any parent from taking the gesture until a move shows
                        // it is vertical.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        e2Y = event.getY();
                        e2X = event.getX();
                        // Mostly vertical movement goes back to the list for scrolling
                        if(Math.abs(e2Y - e1Y) > 30 && Math.abs(e2X - e1X) < 30) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        e2X = event.getX();
                        e2Y = event.getY();
                        // e1X - e2X below -60 means the finger moved right, for example from 100
                        // to 180 gives -80, which shows the previous banner.
                        if (e1X - e2X < -60) {
                        	mBannerComponent.setInAnimation(AnimationUtils.loadAnimation(
                        			ActivityListApp.this, R.anim.ty_banner_right_in));
                        	mBannerComponent.setOutAnimation(AnimationUtils.loadAnimation(
                        			ActivityListApp.this, R.anim.ty_banner_right_out));
                        	mBannerComponent.showPrevious();
                            updateImageIndex(mBannerComponent.getDisplayedChild());
                        } else if (e1X - e2X > 60) {
                        	mBannerComponent.setInAnimation(AnimationUtils.loadAnimation(
                        			ActivityListApp.this, R.anim.ty_banner_in_anim));
                        	mBannerComponent.setOutAnimation(AnimationUtils.loadAnimation(
                        			ActivityListApp.this, R.anim.ty_banner_out_anim));
                        	mBannerComponent.showNext();
                            updateImageIndex(mBannerComponent.getDisplayedChild());
                        } else if (Math.abs(e2Y - e1Y) < 20 && Math.abs(e2X - e1X) < 20) {
                            ViewFlipper banner = (ViewFlipper) v;
                            View view = banner.getChildAt(banner.getDisplayedChild());
                            ViewHolder holder = (ViewHolder) view.getTag();
                            // Type 0 banners open their topic with type 251, others the detail
                            // screen; both pass the parent type with 04 appended.
                            if (isTopic(holder.tyBanner)) {
                                startTopicActivity(
                                        ActivityListApp.this,
                                        holder.tyBanner.id, holder.tyBanner.name,
                                        251,
                                        getActivityType()+"04");
                            } else {
                                startDetailActivity(ActivityListApp.this,
                                		holder.tyBanner,
                                        getActivityType()+"04");
                            }
                            HashMap<String, String> paramMap = new HashMap<String, String>();
                            paramMap.put("apkName", holder.tyBanner.name);
                            paramMap.put("pkgName", holder.tyBanner.pkgeName);
                            CountUtils.onEvent(ActivityListApp.this, "KEY_BANNER_CLICK", paramMap);
                        }
                        // After 150 ms, handler message 150 refreshes the dots for the banner now
                        // shown.
                        mHttpHandler.sendEmptyMessageDelayed(150, 150);
                        return true;
                    default:
                        break;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * Counts only calls made while the flipper has children; the first such call shows nothing
	 * new, and each later one advances one banner with the forward animation and refreshes the
	 * dots.
	 */
	private void updateBanner() {
        if (mBannerComponent != null && mBannerComponent.getChildCount() >= 1) {
            Log.i("zzw", "修改banner内容 " + bannerCounts);
            try {
                if (bannerCounts != 0) {
                    mBannerComponent.clearAnimation();
                    mBannerComponent.setInAnimation(this,
                            R.anim.ty_banner_in_anim);
                    mBannerComponent.setOutAnimation(this,
                            R.anim.ty_banner_out_anim);
                	mBannerComponent.showNext();
                	mBannerComponent.getParent().requestDisallowInterceptTouchEvent(false);
                    updateImageIndex(mBannerComponent.getDisplayedChild());
                }
                bannerCounts++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Only refreshes the dots to the banner now shown.
	 */
	public void restartBannerFlipping() {
        updateImageIndex(mBannerComponent.getDisplayedChild());
    }

    /**
     * Sends the request for the next page when paging has not ended and no page is in flight,
     * choosing the call by list type. Featured and game lists fetch their topic entries first and
     * page directly afterwards; rank, fast and category pages use startIndex as offset, most
     * others mNextIndexStart, and searchType 2 uses pageCount. The guess list sends one request
     * from a background task and ends paging; replies come back on mHttpHandler.
     */
    private void inflateAppList() {
    	Log.i(TAG , "inflateAppList mReachEnd=" + mReachEnd
    			+ " inflatingAppList=" + inflatingAppList);
        if (!mReachEnd && !inflatingAppList) {
            if (mFooterLoadingView.getVisibility() != View.VISIBLE) {
                mFooterLoadingView.setVisibility(View.VISIBLE);
            }
            // Set before the request so scroll events and retries cannot send a second one; the
            // response or error handler clears it.
            inflatingAppList = true;
        	Log.e(TAG, "inflateAppList mListType=" + mListType);
            if (mListType.equals("showlist")){
                if (mDistinctId == 9301) {
                    mHttpService.getAppShowList("feature",
                            mDistinctId,1, mNextIndexStart,
                            20,
                            CACHE_ID_SHOW_LIST, mHttpHandler,
                            false);
                }
            } else if (mListType.equals("app.list.game")) {
            	if (gotGameTopic) {
                    mHttpService.getTYGameShowList(mNextIndexStart,
                            20,
                            CACHE_ID_SHOW_LIST, mHttpHandler);
            	} else {
            		mHttpService.getGameTopicShowList("topic.applist.game ",
                    		1 , CACHE_ID_GAME_TOPIC_LIST,
                    		mHttpHandler, false);
            	}
            } else if (mListType.equals("app.list.category.ty")) {
            		mHttpService.getTYCategoryAppList(mNextIndexStart,
                            20,
                            mHttpHandler,REQUEST_ID_CATEGORY_APP_LIST,
                            mTyCategoryId);
            } else if (mListType.equals("feature")) {
			    if (gotInnerTopic) {
					mHttpService.getTYRecommendAppShowList(
							mNextIndexStart,
							20,
							CACHE_ID_SHOW_LIST, mHttpHandler);
				} else {
					mHttpService.getInnerTopicShowList(CACHE_ID_INNER_TOPIC_LIST,mHttpHandler);
				}
            } else if (mListType.equals("app.list.category")) {
                if (mCategoryId == 1) {
                    mHttpService.getAppList(mListType, mCategoryId, startIndex,
                            20, mRankingType,
                            CACHE_ID_CATEGORY_LIST, mHttpHandler,
                            false);
                } else if (mRequestMore) {
                    mHttpService.getAppList(mListType, mCategoryId, startIndex,
                            20, mRankingType,
                            CACHE_ID_CATEGORY_LIST, mHttpHandler, false);
                }
            } else if (mListType.equals("app.list.fast")) {
                mHttpService.getAppShowList("rank",11011,1, startIndex,
                                20,
                                CACHE_ID_SHOW_LIST, mHttpHandler,
                                false);
            } else if (mListType.equals("app.list.rank")) {
            	// Rank requests depend on the SDK level: above 11 only the weekly game ranking
            	// sends a request, at 11 and below one rank list is requested whatever the ranking
            	// type.
            	if (Build.VERSION.SDK_INT > 11) {
                    if (mRankingType.equals("app")
                            && mPeriodType
                                    .equals("week")) {
                    } else if (mRankingType
                            .equals("game")
                            && mPeriodType
                                    .equals("week")) {
                        mHttpService
                                .getNewTYHotAppShowList(
                                        "rank",
                                        11008,1,
                                        startIndex,
                                        20,
                                        CACHE_ID_SHOW_LIST, mHttpHandler,
                                        false,"game");
                    }
				} else {
                    mHttpService.getTYHotAppShowList(
                            "rank",
                            11012,1, startIndex,
                            20,
                            CACHE_ID_SHOW_LIST, mHttpHandler,
                            false);
				}
            } else if (mListType.equals("app.list.search")) {
                // When the keyword equals the last stored history word and a size filter is set,
                // the filter is reset first.
                String historySearchWords = PreferenceUtil.getString(this,"search_history", "");
                if (!TextUtils.isEmpty(historySearchWords)) {
                    String[] words = historySearchWords.split("~");
                    if(words!=null){
                        int len=words.length-1;
                        if (len>=0&&words[len].equals(mKeywords)) {
                            if (sizeFilterType != 0) {
                                resetSearchFilter();
                            }
                        }
                    }
                }
            	Log.i("zzw", "searchType="+searchType);
                if (searchType == 2) {
                    mHttpService.getAnzhiSearchAppList(mKeywords,
                            sortFilterType, sizeFilterType, pageCount,
                            20,
                            CACHE_ID_SEARCH_APP_LIST,
                            searchType, mHttpHandler);
                 } else if (searchType == 4) {
                	 mHttpService.getQihuSearchAppList(mKeywords, CACHE_ID_SEARCH_APP_LIST, mHttpHandler);
                } else if (searchType == 5) {
                    mHttpService.getGameSearchAppList(mKeywords,sizeFilterType, mNextIndexStart,
                            20,CACHE_ID_SEARCH_APP_LIST,searchType,mHttpHandler);
                } else if (searchType == 5) {
                	 mHttpService.getGameSearchAppList(mKeywords, sizeFilterType, mNextIndexStart, 20,
                			 CACHE_ID_SEARCH_APP_LIST, searchType, mHttpHandler);
                }else {
                    mHttpService.getSearchAppList(mKeywords, sortFilterType,
                            sizeFilterType, mNextIndexStart,
                            20,
                            CACHE_ID_SEARCH_APP_LIST,
                            searchType, mHttpHandler);
                }
                // Saved after sending, so the next call finds this keyword as the last history
                // word.
                saveSearchHistoryWord();
            } else if (mListType.equals("app.list.guess")) {
				// Collecting installed packages runs off the main thread; mReachEnd is set there,
				// so the guess list has a single page.
				new AsyncTask<Void,Void,Void>(){
						@Override
						protected Void doInBackground(Void... params) {
						try {
							ArrayList<Pair<String, Integer>> installedPackages = PackageInfoUtil
									.getCheckUpdatePackages(ActivityListApp.this,
											false, false);
							mHttpService
									.getAppGuessList(
											installedPackages,
											20,
											CACHE_ID_GUESS_APP_LIST,
											mHttpHandler);
							mReachEnd = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
							return null;
						}
				}.execute();

            }
        }
    }

    /**
     * Moves the keyword to the end of the history, drops repeats and keeps the last five, stored
     * with "~" after each word. Example: history a b c d e with keyword c gives a b d e c; with
     * keyword f it gives b c d e f, stored as "b~c~d~e~f~". An empty keyword changes nothing.
     */
    private void saveSearchHistoryWord() {
        if (!TextUtils.isEmpty(mKeywords)) {
            String[] words = GlobalUtil.getSearchHistoryWords(this);
            List<String> results = new ArrayList<String>();
            if (words != null) {
                for (String word : words) {
                    if (!word.equals(mKeywords)) {
                        results.add(word);
                    }
                }
            }
            results.add(mKeywords);
            int size = results.size();
            if (size > 5) {
                results = results.subList(size - 5, size);
            }
            StringBuilder builder = new StringBuilder();
            for (String result : results) {
                builder.append(result).append("~");
            }
            PreferenceUtil.putString(this,
                    "search_history",
                    builder.toString());
        }
    }

    /**
     * Fills the banner flipper from the cached banner list at once, then, when online, requests
     * fresh banners (from 0, 5), the topic list, the session settings and the activity for the
     * current account. The fixed header image URLs are read from preferences first.
     */
    private void initTopFourApp() {
        mBannerList = mHttpService.getBannerListCache(MarketConstants.CACHE_FILE_BANNER);
        if (mBannerList != null && mBannerList.listSize > 0) {
            BannerAdapter adapter = new BannerAdapter(mBannerList.bannerList);
            if (mBannerComponent != null) {
                mBannerComponent.removeAllViews();
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                mBannerComponent.addView(adapter.getView(i, null, null), i);
            }
            if (mBannerList != null && mBannerList.bannerList != null) {
                processBannerHandler();
            }
        }
        mHttpService.getNewsListCache(MarketConstants.CACHE_FILE_NEWS);
        historyTopicUrl = PreferenceUtil.getString(this, "history_topic_img_url", "");
        tyactivityTopicUrl = PreferenceUtil.getString(this, "history_tyactivity_img_url", "");
        if (NetworkUtil.isNetworkAvailable(this)) {
            mHttpService.getTYTopicBanner(mHttpHandler,
                    CACHE_ID_TOP_BANNER_LIST, 0, 5);
            
            mHttpService.getTYTopicList(CACHE_ID_TOP_BANNER_TOPIC_LIST,
                    mHttpHandler);
            
            mHttpService.getCreateTYSession(CACHE_ID_SESSION, mHttpHandler);
            Log.e("huodong", "position 1");
            // mAccount is read in onResume, which runs before the delayed initData that calls
            // this.
            mHttpService.getTYActivityInfo(CACHE_ID_ACTIVITY, mHttpHandler, mAccount.getUID());
        }
    }
   private int mTopicId;
   ImageLoaderConfiguration config;
   DisplayImageOptions options;
   private void topFour(TYTopicList tyTopicList) {
       if (tyTopicList!=null) {
		    int total=tyTopicList.total;
	}
   }
   
   /**
    * Applies the topic list to the header: the essential-apps topic id goes to MarketConstants,
    * and with at least four topics up to six are copied into the slot arrays; with fewer, the
    * slots keep earlier values. Text and image slot 3 show topic 0, slots 0 and 1 topics 1 and 2,
    * text slot 2 a fixed label and image slot 2 a fixed drawable. The parsed list is cleared
    * afterwards.
    */
   private void processAppTopic(TYTopicList tyTopicList) {
       if (tyTopicList!=null && tyTopicList.total > 0){
            MarketConstants.ESSENTIAL_APPS_TOPIC_ID = tyTopicList.cushotAppsId;
        	List<TYTopic> topicList =  tyTopicList.topicList;
    		int totalCounts = tyTopicList.total;
    		Log.e("ZY", "totalCounts:"+totalCounts);
    		Log.e("ZY", "topicList:"+topicList.size());
    		if (totalCounts >= 4) {
    			for (int i = 0; i < totalCounts && i < topicList.size() && i < mTopicIdArray.length; i++) {
    				mTopicIdArray[i] = topicList.get(i).id;
    				mTopicNameArray[i] = topicList.get(i).name;
    				mTopicImageUrlArray[i] = topicList.get(i).newimgiconUrl;
    				Log.e("ZY", "topicList_id:"+mTopicIdArray[i]);
    				Log.e("ZY", "topicList_name:"+mTopicNameArray[i]);
    				Log.e("ZY", "topicList_url:"+mTopicImageUrlArray[i]);
    			}
    		}
			mAdvertTextViewArray[3].setText(mTopicNameArray[0]);
			mAdvertTextViewArray[0].setText(mTopicNameArray[1]);
			mAdvertTextViewArray[1].setText(mTopicNameArray[2]);
			mAdvertTextViewArray[2].setText("专题推荐");
			ImageView advertZero,advertOne,advertTwo;
			advertZero = mAdvertImageArray[3];
			advertOne = mAdvertImageArray[0];
			advertTwo = mAdvertImageArray[1];
			
			// ImageLoader.init takes effect only the first time in the process; later calls log a
			// warning and keep the first configuration.
			initImageLoder();
			ImageLoader  imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
			
			imageLoader.displayImage(mTopicImageUrlArray[0], advertZero,options);
			imageLoader.displayImage(mTopicImageUrlArray[1], advertOne,options);
			imageLoader.displayImage(mTopicImageUrlArray[2], advertTwo,options);
            mAdvertImageArray[2].setBackgroundResource(R.drawable.topic);
            tyTopicList.topicList.clear();
       }
   }
   
   /**
    * Configures the image loader for header topic images: a 2 MB frequency-limited memory cache, a
    * disk cache in the app's own ggn/images directory with MD5 file names, three threads in LIFO
    * order, and 5 s connect and 30 s read timeouts. Display options cache in memory and on disk,
    * show ic_spoil for empty or failed URLs and stretch to the view.
    */
   private void initImageLoder() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"ggn/images");

		config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100).discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				.build();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_spoil)
				.showImageOnFail(R.drawable.ic_spoil).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}
   
   
   /**
    * Same cached-banner start as initTopFourApp for the game banner, followed by one game banner
    * request (from 0, 4) sent without a network check.
    */
   private void initTopFourGame() {
       mBannerList = mHttpService
               .getBannerListCache(MarketConstants.CACHE_GAME_BANNER);
       if (mBannerList != null && mBannerList.listSize > 0) {
           BannerAdapter adapter = new BannerAdapter(mBannerList.bannerList);
           if (mBannerComponent != null) {
               mBannerComponent.removeAllViews();
           }
           for (int i = 0; i < adapter.getCount(); i++) {
               mBannerComponent.addView(adapter.getView(i, null, null), i);
           }
           if (mBannerList != null && mBannerList.bannerList != null) {
               processBannerHandler();
           }
       }

       mHttpService.getTYGameBanner(mHttpHandler,
               CACHE_ID_GAME_BANNER_LIST, 0, 4);
   }
   private RecommendController mRecommendController;
	/**
	 * Replaces the whole featured list with a reload from RecommendController, taking over its
	 * total, held-back entries, next offset and topic entries, then scrolls to the top.
	 */
	@Override
	public void updateAssetList(ArrayList<Asset> assets) {
		// The daily reload may answer before the first page has built the adapter; that page
		// then shows the list.
		if (mAppListAdapter == null) {
			return;
		}
		total = mRecommendController.getRecommendAssetTotal();
		cacheList = mRecommendController.getCacheRecommendAppList();
		mNextIndexStart = mRecommendController.getNextStartIndex();
		mInnerTopicAssets = mRecommendController.getmInnerTopicAssets();
		// a reload after the list has ended gets no next page: its held-back apps show now
		if (mReachEnd) {
			for (Asset item : cacheList) {
				if (!TextUtils.isEmpty(item.name)) {
					assets.add(item);
				}
			}
			cacheList.clear();
		}
		mAssetList = assets;
		mAppListAdapter.refreshItems(assets);
		mListView.setSelection(0);
	}

	/**
	 * Replaces the top banner list, from a network reply or RecommendController: existing flipper
	 * children are rebound to the first banners using imgUrl only, extra banners get new children,
	 * then the indicator is rebuilt, or the banner area hidden for a null list.
	 */
	@Override
	public void updateBannerList(TYBannerList bannerList) {
		Log.i("yujsh","updateBannerList:"+(bannerList == null ? 0 : bannerList.listSize));
        if (mBannerList != null) {
            if (mBannerList.bannerList != null) {
                mBannerList.bannerList.clear();
            }
            mBannerList = null;
        }
        
        mBannerList = bannerList;
        BannerAdapter adapter = new BannerAdapter(mBannerList == null ? null : mBannerList.bannerList);
    	int realCount = mBannerComponent.getChildCount();
    	int newCount = adapter.getCount();
    	int m = Math.min(realCount,newCount);
    	for (int i = 0; i < m; i++) {
    		TYBanner tyBanner = mBannerList.bannerList.get(i);
			ViewHolder holder = (ViewHolder) mBannerComponent.getChildAt(i).getTag();
			getImageByVolleyRequest(holder.view, tyBanner.imgUrl);
            holder.tyBanner = tyBanner;
		}
    	for (int i = 0; i < newCount - realCount; i++) {
    		mBannerComponent.addView(adapter.getView(realCount+i, null, null),realCount+i);
		}
        
        if (mBannerList != null && mBannerList.bannerList != null) {
        	mBannerLayout.setVisibility(View.VISIBLE);
            processBannerHandler();
        } else {
        	mBannerLayout.setVisibility(View.GONE);
		}
	}
    /**
     * List-type checks for callers outside this class; the rank checks call equals on mRankingType
     * and mPeriodType, so both must be set on rank lists.
     */
    public boolean isGameList() {
    	return mListType.equals("app.list.game");
    }
    public boolean isRankList() {
    	return mListType.equals("app.list.rank");
    }
    public boolean isRankGameList() {
    	return mListType.equals("app.list.rank")&&mRankingType.equals("game")&& mPeriodType.equals("week");
    }
    public boolean isRankAppList() {
    	return mListType.equals("app.list.rank") && mRankingType.equals("app") && mPeriodType.equals("week");
    }
    /**
     * Returns a fixed label for featured, category and rank lists, and the list type string
     * otherwise.
     */
    @Override
    public String getActivityName() {
    	if (mListType.equals("feature")) {
			return "推荐";
		} else if (mListType.equals("app.list.category")
				|| mListType.equals("app.list.category.ty")) {
			return "分类";
		} else if (mListType.equals("app.list.rank")) {
			return "排行";
		}else {
			return mListType;
		}
    	
    }
	/**
	 * Parent type used for statistics and passed to detail and topic screens: the featured list
	 * appends 01 and the game list 12 to the parent type from the intent.
	 */
	@Override
	public String getActivityType() {
		if (mListType.equals("feature")) {
			return parentType+"01";
		} else if (mListType.equals("app.list.game")) {
			return parentType + "12";
		}
		return parentType;
	}
}
