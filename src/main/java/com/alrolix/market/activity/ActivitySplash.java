/*
 * Entry screen that decides where the app goes after launch. onCreate either sends a "page=detail"
 * link straight to the app detail screen, or it shows a full-screen splash, records the push click
 * and moves on through toActivityMain. When the device is online on a CTA build whose data-usage
 * tip flag is unset, the data-usage warning is shown first and its result is awaited.
 * toActivityMain shows the guide once per guide version; otherwise launchNextActivity opens the
 * main screen or a detail screen from the view link and finishes. onActivityResult and the message
 * handler carry on the same chain, so results from the warning or detail screens lead back into
 * main or close the splash.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.activity.feature.ActivityAdvert;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.activity.warning.ActivityWarningDataFlow;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.FileUtil;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.NumberUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.UpdateTrigerUtil;
import com.alrolix.market.widget.DialogHandler;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ActivitySplash extends Activity {

	/**
	 * Guide version this build ships. toActivityMain shows the guide while the stored
	 * "guideVersion" preference is below it: stored 3 gives 5 > 3, so the guide opens; stored 5
	 * skips it.
	 */
	private static final int GUIDEVERSION = 5;
	private static final String TAG = "ActivitySplash";
    //最短进度条时间间隔
    private final int shortProgressInterval = 100;
    //最长进度条时间间隔
    private final int longProgressInterval = 1000; //ms;
    /**
     * Request code for the detail and advert screens started from here. A non-OK result with this
     * code makes onActivityResult open the main screen after 50 ms instead of only finishing.
     */
    private final int PUSH_BACK_MSG = 110;
    /**
     * Read by onKeyDown: Back exits the app only when this is above 12, and otherwise Back is
     * swallowed while the splash is up.
     */
    private int mCurrentProgress = 0;
    public  boolean mDialogShowing = false;
    /**
     * Cleared when MSG_GOTO_MAIN is handled; MSG_POP_UPGRADE only logs it.
     */
    private boolean mAllowDialogPop = true;
    private MarketApplication mApplication = null;
    private DialogHandler mDialogHandler;
    private int mGuideVersion = 0;
     public static boolean haveShowedActivityLead = false;
 	public static final int OEM_ACTION_DEFAULT = 0;
	public static final int OEM_ACTION_APP = 1;
	public static final int OEM_ACTION_NEWS = 2;
	public static final int OEM_ACTION_ZHUANQU = 3;
	public static final int OEM_ACTION_WEB = 4;
    
    public static String OEM_ACTION_TYPE          = "oemActionType";
    public static String OEM_ACTION_VALUE         = "oemActionValue";
    public static String OEM_ACTION_BUTTON        = "oemActionButton";
    public static String OEM_TITLE                = "oemAppTitle";
    public static String OEM_PACKAGE_NAME         = "oemPakcageName";
    
    public static boolean mFirstTimeAfterInstalled = false;

    public static boolean mTimerEnd = false;
    public static boolean hasShowedDialog = false;
    
    // 声明一个Handler来进行消息传递
    private Handler mSplashHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Repeats the onCreate network check: offline goes straight to main with a toast,
                // and online moves on to the data-usage warning check.
                case MSG_NETWORK:
                {    
                    Log.d(TAG, "handleMessage MSG_NETWORK:");
                    if (!NetworkUtil.isNetworkAvailable(ActivitySplash.this))
                    {
                        GlobalUtil.shortToast(ActivitySplash.this, R.string.offline_mode);
                        mSplashHandler.sendEmptyMessage(MSG_GOTO_MAIN);
                    }
                    else
                    {
                    	mSplashHandler.sendEmptyMessage(MSG_CHECK_DATA_FLOW_WARNING);
                    }
                    break;
                }  
                case MSG_GOTO_MAIN:
                {
                	mAllowDialogPop = false;
                	Log.d(TAG, "handleMessage MSG_GOTO_MAIN");
                	toActivityMain();
                    break;
                }
                // Reached after the warning screen returns RESULT_OK, or when no warning is
                // needed; it only forwards to MSG_GOTO_MAIN.
                case MSG_INIT:
                {
                	Log.d(TAG, "handleMessage MSG_INIT mFirstTimeAfterInstalled:" + mFirstTimeAfterInstalled);
                	mSplashHandler.sendEmptyMessage(MSG_GOTO_MAIN);
                    break;
                }            
                case MSG_POP_UPGRADE:
                {
                    Log.d(TAG, "MSG_POP_UPGRADE mAllowDialogPop" + mAllowDialogPop);
                    toActivityMain();
                    break;
                }                
                // Value 7 opens the lead screen as single-top without finishing the splash.
                case 7:
                {
                	Log.d(TAG, "MSG_SHOW_LEAD");
                	 Intent i = new Intent();
                     i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     i.setClass(ActivitySplash.this, ActivityLead.class);
                     startActivity(i);
                    break;
                }
                // Passes GUIDEVERSION to the guide and finishes, so the splash is not left
                // underneath the guide.
                case MSG_SHOW_GUIDE:
                {
                	Log.d(TAG, "MSG_SHOW_GUIDE");
                	 Intent guideIntent = new Intent(ActivitySplash.this,    
                             ActivityGuide.class);    
                             guideIntent.putExtra("guideVersion", GUIDEVERSION); 
                			startActivity(guideIntent);
                			finish();
                    break;
                }     
                case MSG_CHECK_DATA_FLOW_WARNING:
                {
                	 // The warning is shown only on a CTA build (IS_CTA resource true) whose
                	 // "ty_usingdataflowtip_ifshow" preference is false or absent. Its result
                	 // returns to onActivityResult with request code 0.
                	 boolean isCta = getApplicationContext().getResources().getBoolean(R.bool.IS_CTA);
                	 boolean showTip = PreferenceUtil.getBoolean(getApplicationContext(), "ty_usingdataflowtip_ifshow", false);
                	if(!showTip&&isCta){
                		Intent i = new Intent(getApplicationContext(), ActivityWarningDataFlow.class);
                		startActivityForResult(i, 0);
                	}else{
                		mSplashHandler.sendEmptyMessage(MSG_INIT);
                	}
                	break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	Log.i("app store", "channel_name："+getString(R.string.channel_name));
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        GlobalUtil.setStartFromActivity();
        
        // The push SDK is initialised with the application context before any routing, so it runs
        // even when the activity finishes at once for a detail link.
        PushManager.getInstance().initialize(this.getApplicationContext());
        
        // A data URI with page=detail opens the detail screen directly and finishes the splash
        // without inflating a layout or recording the push click.
        if (launchAppDetailFrom3rd(getIntent()))
        {
        	finish();
        }
        else
        {
        	// Window features must be requested before setContentView, otherwise Android throws.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
            setContentView(R.layout.activity_splash);
            // the session's splash image, until its end time
            File splashBg = new File(FileUtil.getSplashCacheDir(this), "splash_bg");
            // The cached splash image replaces the default background only until the "splashEnd"
            // time in milliseconds. When the key is unset, its default 0 is never greater than the
            // current time, so the default background stays.
            if (splashBg.exists() && System.currentTimeMillis() < PreferenceUtil.getLong(this, "splashEnd", 0)) {
                ((ImageView) findViewById(R.id.splash_bg)).setImageBitmap(BitmapFactory.decodeFile(splashBg.getPath()));
            }
            
            // The return value is ignored here; the call only fills mFromPage and mPushId and
            // records the click.
            handleIntent(getIntent());

            mApplication = (MarketApplication) this.getApplication();
            // Created before any dialog can be requested, so onCreateDialog and onPrepareDialog
            // can delegate to it.
            mDialogHandler = new DialogHandler(this);
            
            /** 初始化服务以及数据 **/
            GlobalUtil.initAppServiceAndData(this);
            /** 初步检测当前网络是否可用 **/
            if (!NetworkUtil.isNetworkAvailable(this))
            {
                /** 当前没有网络，提示离线模式 **/
                GlobalUtil.shortToast(this, R.string.offline_mode);
                toActivityMain();
            }
            else
            {
            	// Same CTA and tip check as MSG_CHECK_DATA_FLOW_WARNING, done inline. With request
            	// code 0, a non-OK result just finishes the splash.
            	boolean isCta = getApplicationContext().getResources().getBoolean(R.bool.IS_CTA);
           	 boolean showTip = PreferenceUtil.getBoolean(getApplicationContext(), "ty_usingdataflowtip_ifshow", false);
           	if(!showTip&&isCta){
           		Intent i = new Intent(getApplicationContext(), ActivityWarningDataFlow.class);
           		startActivityForResult(i, 0);
           	}else{
           		toActivityMain();
           	}
            }
        }
    }
    
    /**
     * Reads the push source from the launch intent and records the click. A VIEW intent takes
     * from_page and push_id from its URI query, and returns false without recording when it has no
     * URI. Any other intent takes from_page from an extra and keeps mPushId at its current value,
     * 0 on a fresh instance.
     */
    private boolean handleIntent(Intent intent)
    {
        boolean handled = false;
        String queryAction = intent.getAction();
        Log.d(TAG, "handleIntent queryAction = " + queryAction);

        if (Intent.ACTION_VIEW.equals(queryAction))
        {
            Uri queryUri = intent.getData();
            if (queryUri == null)
            {
                return false;
            }
            mFromPage = queryUri.getQueryParameter("from_page");
            mPushId = NumberUtil.toInt(queryUri.getQueryParameter("push_id"));
            handled = true;
        }
        else
        {
            mFromPage = intent.getStringExtra("from_page");
            handled = true;
        }
        // Recorded with whatever mFromPage holds, which may be null when the intent carries no
        // source.
        GlobalUtil.recordPushClick(this, mFromPage, mPushId, "pushMessage");
        return handled;
    }

	@Override
    public void onResume() {
        super.onResume();
        CountUtils.onResume(this);
        MobclickAgent.onResume(this);
        UpdateTrigerUtil.saveStartTime(this);
        // When isToBrowser is set, the activity routes to main again each time it comes back into
        // view.
        if(isToBrowser){
        	Log.d("chendy", "onResume");
        	toActivityMain();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        CountUtils.onPause(this);
        MobclickAgent.onPause(this);
    }
    
    //去掉搜索建
    @Override
    public boolean onSearchRequested() {
    	return false;
    }
    
    public void onDestory()
    {
        super.onDestroy();  
    	
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean result = true;
        // Back is consumed (returns true) whether or not it exits; every other key gets the
        // default handling.
        switch(keyCode)
    	{
    		case KeyEvent.KEYCODE_BACK:
    			/** 进度超过12时BACK键直接退出，否则忽略 **/
    			if (mCurrentProgress > 12)
    			{
    				// Sets the application's exit signal and stops its services before finishing,
    				// so Back here leaves the whole app, not only this screen.
    				mApplication.setExitSignal();
    				GlobalUtil.stopServices(getApplicationContext());
    				finish();
    			}
    			break;
    		default:
                result = super.onKeyDown(keyCode, event);
    			break;
    	}
        return result;
    }
  
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// Dialogs come from DialogHandler first. The framework default is used only when it
    	// returns null or the handler has not been created yet.
    	Dialog dialog = null;
    	if (mDialogHandler != null)
    	{
    		dialog = mDialogHandler.createDialog(id);
    	}
    	if (dialog == null)
    	{
    		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (mDialogHandler != null)
        {
        	mDialogHandler.prepareDialog(id, dialog);
        }
    }
    
    /**
     * Handler message codes; 7 is handled in the switch as a bare number and opens the lead
     * screen.
     */
    private static final int MSG_NETWORK = 3;
    private static final int MSG_GOTO_MAIN = 4;
    private static final int MSG_INIT = 1;
    private static final int MSG_POP_UPGRADE = 5;
    private static final int MSG_SHOW_GUIDE = 8;
    private static final int MSG_CHECK_DATA_FLOW_WARNING = 9;
    
    private int mPushId;
    private String mFromPage;
    private boolean  isToBrowser = false;

    /**
     * Picks the screen that follows the splash and finishes the splash in every branch. A VIEW
     * intent with a "msg.notification.mode" extra goes to main. Without that extra, a URI with
     * page=detail opens the detail screen. Anything else, including non-VIEW launches, goes to
     * main.
     */
    private void launchNextActivity(){
        	Intent intent;
        	if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                intent = getIntent();
                int mode = intent.getIntExtra("msg.notification.mode", -1);
                Uri uri = intent.getData();
                if (mode != -1) {
                	goAcitivityMain();
                } else if (!launchAppDetailFrom3rd(uri)) {
                	goAcitivityMain();
                }
            } else {
                goAcitivityMain();
            }
        	finish();
    }
    
    private boolean launchAppDetailFrom3rd(Intent arguIntent)
    {
        Uri uri = arguIntent.getData();
        return launchAppDetailFrom3rd(uri);
    }
    
    /**
     * Returns true only for a non-null URI whose "page" query is "detail", after starting the
     * detail screen. It passes on asset_title, package_name, from_page and is_auto_install from
     * the query, with is_auto_install false when missing.
     */
    private boolean launchAppDetailFrom3rd(Uri uri)
    {
    	boolean launched = false;
        if(uri != null){
            String page = uri.getQueryParameter("page");
            if ("detail".equals(page))
            {
            	launched = true;
            	String title   = uri.getQueryParameter("asset_title");
                String pkgName = uri.getQueryParameter("package_name");
                String fromPage = uri.getQueryParameter("from_page");
                boolean isAutoInstall = uri.getBooleanQueryParameter("is_auto_install", false);
         	   goDetailLaunch(pkgName, title, fromPage, isAutoInstall);
            }
        }
        return launched;
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK starts main without expecting a result; callers finish the splash
     * themselves.
     */
    private void goAcitivityMain(){
    	Intent i = new Intent();
		i.setClass(this, ActivityMainV2.class);
		
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
    }

    private void toActivityMain(){
		// The guide takes precedence: a stored 0 (nothing saved yet) is below 5 and opens the
		// guide, which finishes the splash. Otherwise launchNextActivity picks the next screen.
		// The 0 ms delay starts the guide on a later pass of the message loop rather than inside
		// this call.
		mGuideVersion = PreferenceUtil.getInt(this, "guideVersion", 0);
		if (GUIDEVERSION > mGuideVersion) {
			mSplashHandler
					.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, 0);
		} else {
			launchNextActivity();
		}
    }
    
    /**
     * Opens the detail screen from a push intent's package_name and asset_title with parent_type
     * "13". It forwards "msg.push.track" only when present, and starts with PUSH_BACK_MSG so a
     * non-OK return leads to main.
     */
    private void pushDetailLaunch(Intent arguIntent, boolean isUmengPush)
    {
    	try 
    	{
        	Intent i = new Intent();
        	i.setClassName(this, ActivityAppDetail.class.getName());
        	i.putExtra("package_name", arguIntent.getStringExtra("package_name"));
    	 	i.putExtra("asset_title", arguIntent.getStringExtra("asset_title"));
    	 	i.putExtra("parent_type", "13");
    	 	if(arguIntent.hasExtra("msg.push.track")) 
    	 	{
    	 		i.putExtra("msg.push.track", arguIntent.getStringExtra("msg.push.track"));
             }
    		startActivityForResult(i, PUSH_BACK_MSG);
    	}
    	catch(Exception ex){}
    }

    //from: is Auto, isAutoInstall true is auto ,or Manual;
    private void goDetailLaunch(String pkgName, String title, String fromPage, boolean isAutoInstall) 
    {
    	// A detail launch from a link uses parent_type "24", where push launches use "13".
    	// from_page and is_auto_install are passed on as given, including null from_page.
    	Intent i = new Intent();
    	i.setClassName(this, ActivityAppDetail.class.getName());
    	i.putExtra("package_name", pkgName);
 	 	i.putExtra("asset_title", title);
 	 	i.putExtra("parent_type", "24");
 	 	
    	i.putExtra("is_auto_install", isAutoInstall);
    	i.putExtra("from_page", fromPage);
    	
		startActivityForResult(i, PUSH_BACK_MSG);
    }
    
    /**
     * Opens the advert topic screen from a push intent's topic_id (0 when missing) and topic_name,
     * with topic_type 251 and parent_type "13". Like pushDetailLaunch, it forwards the push track
     * when present and uses PUSH_BACK_MSG.
     */
    private void pushAdvertLaunch(Intent arguIntent)
    {
    	try 
    	{
        	Intent i = new Intent();
        	i.setClassName(this, ActivityAdvert.class.getName());
        	int topicId = arguIntent.getIntExtra("topic_id", 0);
        	String topicName = arguIntent.getStringExtra("topic_name");
        	Log.i(TAG, "pushAdvertLaunch topicId="+topicId + " topicName="+topicName);
        	i.putExtra("topic_id", topicId);
    	 	i.putExtra("topic_name", topicName);
    	 	i.putExtra("topic_type", 251);
    	 	i.putExtra("parent_type", "13");
    	 	if(arguIntent.hasExtra("msg.push.track")) 
    	 	{
    	 		Log.i(TAG, "pushAdvertLaunch has MSG_PUSH_TRACK");
    	 		i.putExtra("msg.push.track", arguIntent.getStringExtra("msg.push.track"));
            }
    		startActivityForResult(i, PUSH_BACK_MSG);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("chendy", "splash onActivityResult resultCode=" + resultCode + " " + requestCode); 
		// RESULT_OK from any screen started here, the warning or a detail screen, continues
		// through MSG_INIT to toActivityMain.
		if(resultCode == RESULT_OK){ //同意进入，进入主页面
			mSplashHandler.sendEmptyMessage(MSG_INIT); 
	    }else{
	    	Log.d("chendy", "splash onActivityResult finish"); 
	    	// Otherwise, a detail or advert screen (code 110) leads to main after 50 ms and then
	    	// finishes. A non-OK result from the warning screen (code 0) just closes the splash.
	    	if(requestCode == PUSH_BACK_MSG){
	    		mSplashHandler.postDelayed(new Runnable() {  
	               public void run() {  
	            	   Intent i = new Intent();
	           		i.setClass(ActivitySplash.this, ActivityMainV2.class);
	           		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           		startActivity(i);
	        		finish();
	               }  
	             }, 50L);
	    	}else{
	    		finish();
	    	}
	    	
	    }
	}

}
