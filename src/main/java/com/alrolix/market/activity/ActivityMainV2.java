/*
 * Runs the market's three-tab home screen: a TabHost strip (recommend, rank, category) is kept in
 * step with a CustomViewPager whose pages are built from per-tab Intents. onCreate resets the WLAN
 * leisure download state, loads or requests a cached app-info map, registers two broadcast
 * receivers and starts the update and uninstall-exception services. One Handler routes HTTP
 * responses, HTTP errors and warning messages back onto the UI. Back must be pressed twice to
 * exit, and any other key or touch in between cancels the first press. Exiting goes through
 * onActivityResult with RESULT_OK, which tears down receivers and services and may end the
 * process.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.VolleyTool;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.MarketConstants;
import com.alrolix.market.activity.feature.ActivityListApp;
import com.alrolix.market.activity.manage.ActivityManageTools;
import com.alrolix.market.iu.util.InstallUtil;
import com.alrolix.market.iu.util.MessageUtil;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.log.ClientLogger;
import com.alrolix.market.model.Asset;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.service.ClearUpdateTipService;
import com.alrolix.market.service.DealUninstalledExceptionService;
import com.alrolix.market.service.MiniSpiritService;
import com.alrolix.market.service.SyncCacheService;
import com.alrolix.market.service.UpdatePackagesServices;
import com.alrolix.market.service.WarningRunnable;
import com.alrolix.market.service.WlanLeisureDownloadService;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.DateUtil;
import com.alrolix.market.util.FileUtil;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.Log;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.SQLUtil;
import com.alrolix.market.util.UpdateUtil;
import com.alrolix.market.view.CustomViewPager;
import com.alrolix.market.widget.DialogHandler;
import com.alrolix.market.widget.DummyTabFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 应用主界面实现类
 * 功能:
 * 1.接收应用的安装,卸载广播
 * 2.用于处理用户的按键退出
 * 3.设置自定义viewpager与tab的关联
 */
public class ActivityMainV2 extends AbsActivityTabs implements ICountInfo {
	private static String TAG = ActivityMainV2.class.getName();
	
	/**
     * The service used.
     */
    private HttpService mHttpService;
    
    private MarketApplication mMarketApplication;
    
    /**
     * Request id for the app-info request made in onCreate; processHttpResponse matches
     * qr.requestId against it, so both places must keep using this same value.
     */
    private final int CACHE_ID_TYACTIVITY_APPS = 118;
	
	/**
	 * Tags given to newTabSpec in initTabs; onTabChanged maps them back to numeric ids, so a tag
	 * changed in one place must be changed in the other.
	 */
	private final String TAB_RECOMMEND = "recommend";
	private final String TAB_HOT = "hot";
	private final String TAB_CATEGORY = "category";
	
	/**
	 * Ids 0 to 2 equal the pager positions, in the order initViewPager adds the views.
	 * TAB_ID_MANAGER has no tab or page here; onTabChanged falls back to it for any unknown tag.
	 */
	private final int TAB_ID_RECOMMEND = 0;
	private final int TAB_ID_HOT = 1;
	private final int TAB_ID_CATEGORY = 2;
	private final int TAB_ID_MANAGER = 3;
	
	/**
	 * Label of the last tab chosen in onTabChanged, returned by getActivityName; it stays null
	 * until onTabChanged first runs.
	 */
	private String mCurrentTabName;
	
	public final int ID_LIST_APP_LIKE = 11;
    public final int ID_LIST_APP_BY_TIME = 3;
	
	/**
	 * Built in initIntent and handed out by getCurrentTabIntent by tab id; mIntentManager is
	 * reachable only through id 3.
	 */
	private Intent mIntentRecommend;
	private Intent mIntentHot;
	private Intent mIntentCategory;
	private Intent mIntentManager;
	
	/**
	 * Two-press exit flag: the first Back sets it, the second Back consumes it, and any other
	 * key-down or any touch clears it.
	 */
	private boolean isSecondClickBack = false;
	
	/**
	 * Shared by mHttpHandler, mDialogReceiver and the WarningRunnable built in queryWarning; when
	 * mDialogReceiver sends it, arg1 is 1 if warnings exist and 0 otherwise.
	 */
	private static final int MSG_WARNING = 100;
	
	/**
	 * Id for reporting an incremental-update failure; processHttpResponse has no case for it, so
	 * its response falls through to default.
	 */
	private final int CACHE_ID_REPORT_IU_ERROR = 104;
	
	/**
	 * Filled from the from_page extra in handleIntent and may be null; onCreate skips starting
	 * UpdatePackagesServices when it contains "updateList".
	 */
	private String mFromPage;
	
	   
    /**
     * The field is initialised while the activity is built on the main thread, so this Handler
     * runs on the UI looper and may touch views.
     */
    private Handler mHttpHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpManager.MSGCODE_HTTP_RESPONSE: // 请求成功
				processHttpResponse(msg);
				break;
			
			case HttpManager.MSGCODE_HTTP_ERROR: // 请求失败
				processHttpError(msg);
				break;
			case MSG_WARNING:
				Log.i(TAG, "handle MSG_WARNING");
				// arg1 tells showWarningView whether there are warnings: 1 when the queried count
				// was positive, 0 otherwise.
				showWarningView(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	
	
	 @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        // Replacing the stored Intent lets processCurrentPage read the new page_index extra
	        // rather than the one from the original launch.
	        setIntent(intent);
	        processCurrentPage();
	    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// umeng推送服务启动
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        GlobalUtil.setStartFromActivity();
        
        //每次打开应用都将count_loaded_time置为当前时间
        PreferenceUtil.putLong(this, "count_loaded_time", new Date().getTime());
        
        //每次启动重置wlan休闲下载
        PreferenceUtil.putBoolean(this, "wlan_leisure_notification", false);
        //停止原先的wlan休闲下载
        UpdateUtil.stopAllWlanLeisureAppDownload(this);
        //停止wlan休闲下载服务
        Intent intent_update = new Intent(this, WlanLeisureDownloadService.class);
        // The leisure download service is stopped while the main screen is open; onDestroy starts
        // it again.
        stopService(intent_update);
        
		// Must run before the update-service check below, because it fills mFromPage.
		handleIntent(getIntent());
		
		mHttpService = HttpService.getInstance(this);
        mMarketApplication = (MarketApplication) getApplication();
        
        // Index 1 of the cached result holds the map. Fewer than two elements, or a null or empty
        // map, sends a network request instead, and its answer arrives later in
        // processHttpResponse.
        Object[] objects = mHttpService.getTYActivityAppsCache();
        if(objects == null || objects.length < 2){
			mHttpService.getTYActivityApps(CACHE_ID_TYACTIVITY_APPS, mHttpHandler);
        }else{
        	HashMap<String, StringBuilder> map = (HashMap<String, StringBuilder>)objects[1];
        	if(map == null || map.isEmpty()){
        		mHttpService.getTYActivityApps(CACHE_ID_TYACTIVITY_APPS, mHttpHandler);
        	}else{
        		Log.i(TAG, "cache != null " + map.toString());
        		inflateTYActivityAppInfo(map);
        	}
        }
        
        // The receiver is registered before the listener is set, because the listener's onCheck
        // unregisters this same receiver.
        registerDialogReceiver();
        mMarketApplication.setOnManulCheckUpgradeListener(mOnCheckListener);
		registerIntentReceivers();
		
		// 启动更新服务
        if (mFromPage == null || !mFromPage.contains("updateList")) {
            Intent intent = new Intent(this, UpdatePackagesServices.class);
            intent.putExtra("update_notification_show", false);
            startService(intent);
        }
		
        // 启动service来处理卸载异常
        dealUninstalledException();
        
        // The warning query runs only when a network is available, so offline starts show no
        // warning view from here.
        if (NetworkUtil.isNetworkAvailable(this)) {
       	 queryWarning(mHttpHandler, mHttpService);
       }
        
        // Runs after the rest of setup so that a page_index extra picks the tab that is shown.
        processCurrentPage();
	}
	
	private void processCurrentPage() {
	       Intent nIntent = this.getIntent();
           // page_index is a string extra parsed with Integer.valueOf, so "2" selects the category
           // tab; non-numeric text throws NumberFormatException.
           if (nIntent!=null && nIntent.hasExtra("page_index")){
	           String pageIndex = this.getIntent().getStringExtra("page_index");
	           setCurrentTab(Integer.valueOf(pageIndex));
	       } 
    }
	
	private void inflateTYActivityAppInfo(HashMap<String, StringBuilder> map){
		((MarketApplication)getApplication()).setTYActivityAppInfo(map);
	}
	
	/**
	 * 启动service来处理卸载异常
	 */
	private void dealUninstalledException(){
		Intent intent = new Intent(ActivityMainV2.this, DealUninstalledExceptionService.class);
		startService(intent);
	}
	
	/**
	 * Called from onResume, so the service is started every time the screen returns to the
	 * foreground.
	 */
	private void clearUpdateTip() {
		Intent intent = new Intent(ActivityMainV2.this, ClearUpdateTipService.class);
		startService(intent);
	}
	
	/**
	 * Three cursor positions, matching the three tabs added in initTabs and the three pages in
	 * initViewPager.
	 */
	@Override
	protected void initImageCursorView() {
		//Tab数量
		initCursorView(3, 0);
	}
	
	private void initIntent(){
		mIntentRecommend = new Intent(this, ActivityListApp.class);
		mIntentRecommend.putExtra("ifShowSearch", true);
		mIntentRecommend.putExtra("list_type", "feature");
		mIntentRecommend.putExtra("from_page", "Featured");
		mIntentRecommend.putExtra("contain_banner", true);
		mIntentRecommend.putExtra("ViewPager", mPager);
		mIntentRecommend.putExtra("parent_type", "");
	    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    mIntentRecommend.putExtra("column_style", 1); 
		
		 // Above SDK 11 the rank tab uses ActivityTab2Rank. Otherwise it uses ActivityListApp set
		 // up for a weekly, all-type ranking list.
		 if (Build.VERSION.SDK_INT > 11) {
	            mIntentHot = new Intent(this, ActivityTab2Rank.class);
	        } else {
			mIntentHot= new Intent(this, ActivityListApp.class);
			mIntentHot.putExtra("list_type", "app.list.rank");
	        mIntentHot.putExtra("rank_period", "week");
	        mIntentHot.putExtra("from_page", "Rank");
	        mIntentHot.putExtra("rank_type", "all");
	        mIntentHot.putExtra("parent_type", "14");
	        }
	        
	        mIntentCategory = new Intent(this, ActivityTab3Category.class);
	        mIntentManager = new Intent(this, ActivityManageTools.class);
	}

	@Override
	protected void initViewPager() {
		// Page order here (recommend, hot, category) fixes pager positions 0 to 2, which must
		// match the tab order in initTabs.
		mPager = (CustomViewPager) findViewById(R.id.vPager);
		mListViews = new ArrayList<>();
		pagerAdapter = new CustomPagerAdapter(mPager, mListViews);
		
		// 创建各Tab对应的Intent
		initIntent();

		//用于临时填充列表的Activity
		Intent intent_temp = new Intent(this, ActivityLoading.class);

		// 加载View到viewPager中
		mListViews.add(getView(TAB_RECOMMEND, mIntentRecommend));
		// The hot page is first filled from the ActivityLoading placeholder, not from mIntentHot;
		// getCurrentTabIntent still returns mIntentHot for id 1.
		mListViews.add(getView(TAB_HOT, intent_temp));
		mListViews.add(getView(TAB_CATEGORY, mIntentCategory));

		// The adapter is set only after all three views are in mListViews.
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	protected void initTabs() {
		// The three tabs are built the same way; the order of addTab calls gives them indices 0, 1
		// and 2, which must match the pager order.
		mTabViews=new ArrayList<>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TabHost.TabSpec tab;
		tab = mTabHost.newTabSpec(TAB_RECOMMEND);
		TextView tagLabel = (TextView) inflater.inflate(R.layout.tab_indicator, null);
		tagLabel.setText("推荐");
		setTabTextSize(tagLabel);
		tab.setIndicator(tagLabel);
		mTabViews.add(tagLabel);
		// The TabHost content is only a dummy; the visible page comes from the ViewPager.
		tab.setContent(new DummyTabFactory(this));
		mTabHost.addTab(tab);
		
		tab = mTabHost.newTabSpec(TAB_HOT);
		tagLabel = (TextView) inflater.inflate(R.layout.tab_indicator, null);
		tagLabel.setText("排行");
		setTabTextSize(tagLabel);
		tab.setIndicator(tagLabel);
		mTabViews.add(tagLabel);
		tab.setContent(new DummyTabFactory(this));
		mTabHost.addTab(tab);

		tab = mTabHost.newTabSpec(TAB_CATEGORY);
		tagLabel = (TextView) inflater.inflate(R.layout.tab_indicator, null);
		tagLabel.setText("分类");
		setTabTextSize(tagLabel);
		tab.setIndicator(tagLabel);
		mTabViews.add(tagLabel);
		tab.setContent(new DummyTabFactory(this));
		mTabHost.addTab(tab);

		// The listener is attached only after every addTab call, so the first-tab selection
		// TabHost makes while adding does not log a header click.
		mTabHost.setOnTabChangedListener(this);

		setCurrentTab(0);
	}
	
	@Override
    public void onTabChanged(String tabId) {
		// Maps a tab tag to its id and label; for example, "hot" gives 1 and "排行", and any unknown
		// tag gives 3 and "管理".
		int tabID;
		String tabName;
		
		if (TAB_RECOMMEND.equals(tabId)) {
			tabID = TAB_ID_RECOMMEND;
			tabName = "推荐";
		} else if (TAB_HOT.equals(tabId)) {
			tabID = TAB_ID_HOT;
			tabName = "排行";
		} else if (TAB_CATEGORY.equals(tabId)) {
			tabID = TAB_ID_CATEGORY;
			tabName = "分类";
		} else {
			tabID = TAB_ID_MANAGER;
			tabName = "管理";
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tabId", tabID + "");
		map.put("tabName", tabName);
		
		// The click event carries the id as a string, so "hot" sends tabId "1" and tabName "排行".
		CountUtils.onEvent(this, "KEY_HEADER_CLICK", map);

        mCurrentTabName = tabName;
        
        // Any exception from setCurrentTab is only logged, so the click log below is still
        // written.
        try{
            setCurrentTab(tabID);
        }catch(Exception e){
            Log.d(TAG, "nullPointer email said:" + e.getMessage());
        }
        
        ClientLogger.addActionTab2ClickLog(getApplicationContext(), "Featured", tabID);
    }
	
	
	/**
     * Handle Intent.
     */
    private void handleIntent(Intent intent) {
    	// A missing extra leaves mFromPage null, and that null is passed on to the launch log.
    	mFromPage = intent.getStringExtra("from_page");
    	//记录开启应用的Log
        ClientLogger.addActionLaunchLog(getApplicationContext(), mFromPage);
        
        //检查是否为自身应用的首次启动
        PackageInfoUtil.checkIsSelfFirstStart(this);
        
    }
    
    private void registerDialogReceiver() {
    	IntentFilter intentFilter_dialogFilter = new IntentFilter();
    	// "pop_upgrade_dialog" shows the upgrade dialog; "action_warning_update" re-queries the
    	// warning count and posts MSG_WARNING.
    	intentFilter_dialogFilter.addAction("pop_upgrade_dialog"); // 检查版本
    	intentFilter_dialogFilter.addAction("action_warning_update");
        registerReceiver(mDialogReceiver, intentFilter_dialogFilter);
    }
	
	/*
	 * 注册应用安装、卸载及增量更新失败的Receiver
	 */
	private void registerIntentReceivers() {
        // Because the filter declares the "package" data scheme, the custom
        // "report_increment_update_error" broadcast matches only if its Intent also carries
        // package-scheme data.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction("report_increment_update_error");//增量包更新失败
        packageFilter.addDataScheme("package");
        registerReceiver(mApplicationsReceiver, packageFilter);
    }
	
	/**
	 * Fields are nulled after unregistering, so a second call (onActivityResult followed by
	 * onDestroy) skips receivers already removed. Exceptions are printed and not rethrown.
	 */
	private void unregisterAllReceivers(){
        try{
            if(mApplicationsReceiver!=null){
                unregisterReceiver(mApplicationsReceiver);
                mApplicationsReceiver = null;
            }
            if(mDialogReceiver!=null){
                unregisterReceiver(mDialogReceiver);
                mDialogReceiver = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
	
	 /**
     * Broadcastreceiver to receive package added/removed and incremental update errors.
     */
    private BroadcastReceiver mApplicationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only add and remove set isProcess; the incremental-update error path never touches
        	// the ignored-packages table.
        	boolean isProcess = false;
            String action = intent.getAction();
            String packageName = null;
            packageName = intent.getData().getEncodedSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                // EXTRA_REPLACING is true during an upgrade, so the signature check runs only on a
                // real uninstall.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!replacing) {
                    // A non-null Asset has its stored apk file passed to
                    // InstallUtil.realStartInsatll; a null result ends this branch.
                    Asset asset = ((MarketApplication)getApplication()).removeSignatureUninstallApp(packageName);
                    if (asset != null) {
                        // signature appType apk uninstall check
                        try {
                            File file = new File(asset.apkFilePath);
                            InstallUtil.realStartInsatll(context, asset.name, asset.pkgName, file, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                isProcess = true;
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)){
                isProcess = true;
            }else if("report_increment_update_error".equals(action)){
            	String para = intent.getStringExtra("Extra");
            	// Passes the broadcast's "Extra" string on to HttpService, tagged with
            	// CACHE_ID_REPORT_IU_ERROR so the reply comes back through mHttpHandler.
            	mHttpService.sendIUMessages(para, 2, CACHE_ID_REPORT_IU_ERROR, mHttpHandler);
            }
            
            if(isProcess){
                Cursor cursor = null;
                try {
                    //删除表中的该包的数据
                    cursor = getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, 
                            new String[]{"_id"}, SQLUtil.getSelection("pkgname"), 
                            new String[]{packageName}, null);
                    if(cursor != null && cursor.moveToFirst()){
                        getContentResolver().delete(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, 
                                SQLUtil.getSelection("pkgname"), new String[]{packageName});
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    // The finally block closes the cursor even when the query or delete throws.
                    if(cursor != null){
                        cursor.close();
                    }
                }
            }
        }
    };
    
    private BroadcastReceiver mDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d("CDY", "Mainv2 onReceive action=" + intent.getAction());
        	if(intent.getAction().equals("pop_upgrade_dialog")){
        		//收到弹窗广播，弹出弹窗
        		showDialog(DialogHandler.DIALOG_UPGRADE);
        	}else if(intent.getAction().equals("action_warning_update")){
        		
            	try {
					// Queried on the receiver's thread; a positive count is sent as arg1 1 and
					// zero as arg1 0, and any exception is only logged.
					int count = MessageUtil.queryWarningContent(ActivityMainV2.this);
					Log.e("CDY", "sendEmptyMessage count=" + count);
					Message msg = new Message();
					if (count > 0) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 0;
					}
					msg.what = MSG_WARNING;
					mHttpHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "MSG_WARNING e=" + e.getMessage());
				}
        	}
        } 
    };
  
    
    /**
     * run() is called directly, so WarningRunnable runs on the calling thread (the main thread
     * from onCreate), not on a new one.
     */
    private void queryWarning(Handler handler, HttpService mHttpService) {
    	WarningRunnable queryRunnable = new WarningRunnable(handler, MSG_WARNING, getApplicationContext(), mHttpService);
    	queryRunnable.run();
    }
	
	@Override
	 protected void onDestroy() {
		 super.onDestroy();
		 // Receivers are unregistered here too, because the activity can be destroyed without
		 // going through the exit path in onActivityResult.
		 unregisterAllReceivers();
		 mMarketApplication.setOnManulCheckUpgradeListener(null);
		 PreferenceUtil.putBoolean(this, "wlan_leisure_notification", false);
		 //离开市场后, wlan下休闲下载 (服务自查开关与wifi)
		 startService(new Intent(this, WlanLeisureDownloadService.class));
		 
		 //清除该实例对应的Volley对象
		 VolleyTool.getInstance(getApplicationContext()).release();
	}
	 
	 /**
	     * Process the http response.
	     * 
	     * @param msg {@link Message}.
	     */
	    protected void processHttpResponse(Message msg) {
	        // msg.obj is the QueuedRequest HttpService queued, and its requestId selects the
	        // handler case.
	        HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest)msg.obj;
	        switch (qr.requestId) {
	        case CACHE_ID_TYACTIVITY_APPS:{
	        	Log.v(TAG, "processHttpResponse TYActivity "+qr.result);
                Object[] objects = JsonUtils.getTYActivityAppInfo(qr.result.toString());
                // The raw response is cached only when parsing gives at least two elements, the
                // same shape onCreate checks, so the next launch can use the cache.
                if(objects != null && objects.length >= 2){
                	SyncCacheService.createCacheFile(MarketConstants.CACHE_TYACTIVITY_APPINFO, (String)qr.result);
                	HashMap<String, StringBuilder> map = (HashMap<String, StringBuilder>)objects[1];
                	inflateTYActivityAppInfo(map);
                }
                break;
            }
	        default:
	        	break;
	        }
	    }
	    
	    /**
	     * Process the error from http response.
	     * 
	     * @param msg {@link Message}.
	     */
	    protected void processHttpError(Message msg) {
	    }
	    
	    @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
	        try {
	            // Above SDK 11 the base implementation is not called, so no view-hierarchy state
	            // is written to the Bundle; exceptions here are ignored.
	            if (Build.VERSION.SDK_INT <= 11) {
	                super.onSaveInstanceState(savedInstanceState);
	            }
	        } catch (Exception e) {
	        }
	    }
	    
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Only key-down events are handled here; key-up and other actions go straight to
			// super.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				    // While MiniSpiritService runs, Back sends the task to the background instead
				    // of starting the two-press exit, and isSecondClickBack is left unchanged.
				    if (GlobalUtil.isServiceRunning(this, MiniSpiritService.class.getName())) {
				        moveTaskToBack(true);
				        return true;
				    }
				    // On the second press, onActivityResult is called directly with RESULT_OK to
				    // run the exit path.
				    if (isSecondClickBack) {
						PreferenceUtil.clearAttitudePref(this);
	                    GlobalUtil.cancelDecompressTask(this);
						// Because this sets the pref to true, the later pref-false branch in
						// onActivityResult is not taken on this path, so the exit signal depends
						// only on the download count.
						PreferenceUtil.putBoolean(this, "checkbox_download_in_background", true);
						onActivityResult(0, Activity.RESULT_OK, null);
						return true;
					} else {
						isSecondClickBack = true;
						GlobalUtil.shortToast(MarketApplication.getCurrentContext(),
								getString(R.string.exit_msg));
						return true;
					}
			// Any other key-down cancels a pending first Back press.
			default :
				isSecondClickBack = false;
				break;
			}
			}
			
			return super.dispatchKeyEvent(event);
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// A touch between two Back presses cancels the exit, so the next Back shows the toast
			// again.
			if (isSecondClickBack) {
				isSecondClickBack = false;
			}
			return super.dispatchTouchEvent(ev);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, "Mainv2 onActivityResult resultCode=" + resultCode);
			// The exit path runs only for RESULT_OK: it unregisters receivers, stops services,
			// sets the exit signal when appropriate, finishes the activity and may kill the
			// process.
			if (resultCode == Activity.RESULT_OK) {
			    unregisterAllReceivers();
				PreferenceUtil.resetSearchSuggestionListViewPosition(this);
				GlobalUtil.setExitFromMainActivity();
				GlobalUtil.stopServices(getApplicationContext());
				//后台下载开关关闭，或者后台下载任务数目为0时，标记退出信号
				if (!PreferenceUtil.getBoolean(this, "checkbox_download_in_background", true)) {
					// The background-download pref is off, so the exit signal is set whatever
					// downloads remain.
					mMarketApplication.setExitSignal();
				} else if (GlobalUtil.getDownloadingListCount(this) == 0) {
					//后台下载挂起任务数目为0
					mMarketApplication.setExitSignal();
				}
				// finish() comes before the kill check, so the activity is already finishing if
				// the process is ended below.
				finish();
				//后台下载开关打开且没有下载任务时结束进程
				if (PreferenceUtil.getBoolean(this, "checkbox_download_in_background", true)) {
					int downloadingCount = GlobalUtil.getDownloadingListCount(this);
					Log.i(TAG, "DownloadingListCount " + downloadingCount);
					if (downloadingCount == 0) {
						android.util.Log.d(TAG, "onActivityResult killProcess");
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			CountUtils.onResume(this);
			clearUpdateTip();
			MarketApplication.setCurrentContext(this);
			Log.d(TAG, "ActivityMainV2 onResume");
			excuteCountSDCardFreespace();
			MobclickAgent.onResume(this);
		}
		
		// 统计sd卡的空闲情况
        private void excuteCountSDCardFreespace() {
            // The default of 0 gives the epoch date, which is never the same day as now, so the
            // first resume always records free space.
            long countFreeSpaceTime = PreferenceUtil.getLong(this, "count_free_space_time", 0);
            Date excuteDate = new Date(countFreeSpaceTime);
            Date now = new Date();
            //非同一天进入
            if (!DateUtil.isSameDay(excuteDate, now)) {
                countSDCardFreespace();
                PreferenceUtil.putLong(this, "count_free_space_time", now.getTime());
            }
        }
        
        private void countSDCardFreespace() {
            long freespace = FileUtil.getSDCardFreespace();
            String freeType = "";
            // The thresholds are int products that stay within int range (1073741824 at most) and
            // are widened to long for the comparison; 500 MB of free space falls through to
            // "超过400M".
            if (freespace > 1 * 1024 * 1024 * 1024) {
                freeType = "超过1G";
            } else if (freespace > 800 * 1024 * 1024) {
                freeType = "超过800M";
            } else if (freespace > 600 * 1024 * 1024) {
                freeType = "超过600M";
            } else if (freespace > 400 * 1024 * 1024) {
                freeType = "超过400M";
            } else if (freespace > 200 * 1024 * 1024) {
                freeType = "超过200M";
            } else {
                freeType = "不足200M";
            }
            
            HashMap<String, String> freespaceMap = new HashMap<String, String>();
            freespaceMap.put("FreeSpaceType", freeType);
            
            CountUtils.onEvent(this, "KEY_COUNT_FreeSpace", freespaceMap);
        }  

		@Override
		public void onPause() {
			super.onPause();
			CountUtils.onPause(this);
			MobclickAgent.onPause(this);
		}
		
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        Log.d(TAG, "ActivityMainV2 onKeyDown");
	        return super.onKeyDown(keyCode, event);
	    }

		@Override
		public String getActivityName() {
			return mCurrentTabName;
		}

		@Override
		protected Intent getCurrentTabIntent(int id) {
			// An id outside 0 to 3 returns null.
			Intent intent = null;
			switch (id) {
			case TAB_ID_RECOMMEND:
				intent = mIntentRecommend;
				break;
			case TAB_ID_HOT:
				intent = mIntentHot;
				break;
			case TAB_ID_CATEGORY:
				intent = mIntentCategory;
				break;
			case TAB_ID_MANAGER:
				intent = mIntentManager;
				break;
	
			default:
				break;
			}
			
			Log.d(TAG, "getCurrentTabIntent index="+id);
			
			return intent;
		}

		@Override
		public String getActivityType() {
			return null;
		}
		
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				updateCursorOnPageScrolled(position, positionOffsetPixels);
			}
			
			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected position=" + position);
				
				// The position is posted to mPagerHandler after a 150 ms delay.
				mPagerHandler.sendEmptyMessageDelayed(position, 150);
				
				isInit = false;
				//保证在页面滑动的时候，tabhost也一起切换
				setCurrentTab(position);
				// Keeps the TabHost in step with swipes; when the index changes, TabHost calls
				// onTabChanged, which also logs a header click.
				mTabHost.setCurrentTab(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		}
        
        
        /**
         * Once a manual upgrade check happens, the upgrade-dialog receiver is removed and nulled,
         * so unregisterAllReceivers skips it later.
         */
        private MarketApplication.OnManulCheckUpgradeListener mOnCheckListener = new MarketApplication.OnManulCheckUpgradeListener(){
            
            @Override
            public void onCheck() {
                if(mDialogReceiver!=null){
                    unregisterReceiver(mDialogReceiver);
                    mDialogReceiver = null;
                }                
            }    
        };
}
