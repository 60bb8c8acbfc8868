/*
 * Shows the download task list and keeps it current. When the device is online, onCreate starts a
 * background ManageRunnable that reports to mHandler. For MSG_DOWNLOADING, mHandler sends each
 * asset's package name to HttpService.getInstalled. mAppHandler then filters the shared assets
 * field against the reply and passes what remains to the adapter, or shows the empty or retry
 * view. Later, a broadcast receiver, two content observers and onResume refresh or re-query the
 * list, and onDestroy undoes the registrations made in onCreate.
 */
package com.alrolix.market.activity.manage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.downloads.Downloads;
import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.MarketConstants;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.LogStateBean;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.provider.DownloadedPkgInfo;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.FileUtil;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.Log;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActivityDownloadHistory extends Activity implements
		ICountInfo{
	
	private View mProgressIndicator;
	private final String TAG = ActivityDownloadHistory.class.getSimpleName();

	/**
	 * Null until the first non-empty result reaches setDownloadingView, which creates it once and
	 * afterwards reuses it through setData; every observer, receiver and lifecycle method checks
	 * it for null first.
	 */
	private AdapterDownloadHistory mAdapterDownloadHistory;
	
	private ListView mListView;

	
	private View mLoadedViewIndicator;
	private DownloadingObserver mDownloadingObserver;
	/**
	 * Guards MSG_SCAN_DOWNLOAD so the APK folder is scanned at most once per activity instance,
	 * however often the message arrives.
	 */
	private boolean hasScanApk = false;

	final static public int MSG_DOWNLOADING = 104;
	final static public int MSG_UPDATE_EMPTY_VIEW = 105;

	private static final int MSG_QUERY_DOWNLOADED = 101;
	private static final int MSG_SCAN_DOWNLOAD = 100;
	final static public int MSG_UPDATE_SCROLL_VIEW = 102;
	private String parentType;
	private NetworkUtil netUtils;
	
	private HttpService mHttpService;
	/**
	 * Shared by both handlers: it holds the placeholder request entries first, then the parsed
	 * reply that the assets are matched against.
	 */
	private List<InstalledAppInfo> list;
	final static public int MSG_UPDATE_START_ALL_VIEW = 103;
	final static public int MSG_INSTALLED_back = 106;
	
	/**
	 * Filled by MSG_DOWNLOADING and filtered in place by mAppHandler, so a reply must follow the
	 * message that filled it.
	 */
	private ArrayList<Asset> assets;
	/**
	 * Created while the activity is constructed on the main thread, so its messages and the
	 * downloadObserver callbacks bound to it run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			Log.d(TAG, "handleMessage msg.what=" + msg.what);

			switch (msg.what) {
			case HttpManager.MSGCODE_HTTP_RESPONSE:
				{
					HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
					switch (qr.requestId) {
					// Request 888 carries a log-state reply; any parse or handling exception is
					// only printed, so the handler keeps working.
					case 888:
						// log state response
						try {
							LogStateBean logState = JsonUtils.getLogState(qr.result.toString());
							GlobalUtil.handleLogState(
									getApplicationContext(),
									logState);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
				break;
			case MSG_DOWNLOADING:
				// Each asset becomes an InstalledAppInfo carrying only its package name, with
				// fixed defaults elsewhere; the request uses MSG_INSTALLED_back as its id and
				// delivers to mAppHandler.
				list = new ArrayList<InstalledAppInfo>();
				assets = (ArrayList<Asset>) msg.obj;
				for(int i=0;i<assets.size();i++){
					InstalledAppInfo info = new InstalledAppInfo();
					info.pkgName  = assets.get(i).pkgName;
					info.canMove  = true;
					info.mode     = 0;
					info.name     = "";
					info.sizeStr  = "";
					info.version  = "";
					list.add(info);
				        }
				android.util.Log.i("xiazai", list.size()+"");
				for(int j=0;j<assets.size();j++){
					android.util.Log.i("xiazai", assets.get(j).downState+"");
				}
				mHttpService.getInstalled(list, MSG_INSTALLED_back, mAppHandler);
				
				break;
				
			case MSG_SCAN_DOWNLOAD:
				if (!hasScanApk) {
					hasScanApk = true;
					scanApkFiles();
				}
				;
				break;

			case MSG_UPDATE_EMPTY_VIEW:
				setUpEmptyView();

				break;

			
			case MSG_INSTALLED_back:
				mAdapterDownloadHistory.refresh();
				break;
				
			}
		}

	};
	/**
	 * Handles the getInstalled reply; error messages get no handling and JSON exceptions are
	 * printed and dropped.
	 */
	private Handler mAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
		    	case HttpManager.MSGCODE_HTTP_RESPONSE:
				try {
					processHttpResponse(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		    	case HttpManager.MSGCODE_HTTP_ERROR:
				processHttpError(msg);
				break;			
			}
		}			

		private void processHttpError(Message msg) {
		}

		private void processHttpResponse(Message msg) throws JSONException {
			HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;

			switch (qr.requestId) {
			case MSG_INSTALLED_back:
				String result_json = "";
				Log.i("xiazai", "返回的已下载：" + qr.result);
				result_json = "" + qr.result;
				// The request entries are cleared and the field is replaced by the parsed reply.
				list.clear();
				
				list = JsonUtils.getInstall(result_json);
				
				// An empty reply matches nothing, so only paused or running tasks survive; walking
				// from the end keeps the remaining indices valid while removing.
				if(list.size() == 0){
					// keep only assets that are still downloading or pending
					for(int i = assets.size()-1; i>=0; i--){
					
						if(assets.get(i).downState!=Downloads.STATUS_PAUSED&&assets.get(i).downState!=Downloads.STATUS_RUNNING){
							assets.remove(i);
							continue;
						}
							
						
					}
					setDownloadingView(assets);
				}
				else{
					// An asset stays if its package name appears in the reply, or if it is paused
					// or running; otherwise it is removed when the inner loop reaches the last
					// reply entry unmatched. Example: reply [A] with assets A finished, B
					// finished, C running leaves A and C.
					for(int i = assets.size()-1; i>=0; i--){
						for(int j=0;j<list.size();j++){
							if(assets.get(i).pkgName.equals(list.get(j).pkgName)){
								break;
							}
							
							
							if(j==list.size()-1){
								if(assets.get(i).downState==Downloads.STATUS_PAUSED||assets.get(i).downState==Downloads.STATUS_RUNNING){
									break;
								}
								assets.remove(i);
								break;
							}
						}
						}
					setDownloadingView(assets);
					} 
				android.util.Log.d("xiazai", "最后成型的list长度："+assets.size());
		
			}
		}
			
		};

	/**
	 * Two actions: one restarts the download service and refreshes rows in place, the other
	 * repeats the whole query.
	 */
	private BroadcastReceiver downloadingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.d(TAG, "onReceive action=" + action);
			if("update_all_download_btn".equals(action)){
				GlobalUtil.startDownloadService(ActivityDownloadHistory.this);
				if(mAdapterDownloadHistory != null){
					mAdapterDownloadHistory.refresh();
				}
				
			}
			else if ("com.yingyonghui.market.PACKAGE_STATUS_CHANGED"
					.equals(action)) {
				// Starts a new query thread, which leads to a fresh getInstalled request and a
				// newly filtered list.
				queryDownloading(mHandler);
			}
		}
	};
	/**
	 * Watches DownloadedPkgInfo, including the delete done before an APK scan, and only redraws
	 * existing rows without re-querying.
	 */
	private ContentObserver downloadObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.d(TAG, "downloadObserver onChange");

			if (null != mAdapterDownloadHistory) {
				mAdapterDownloadHistory.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Registers the same two actions the receiver checks; onDestroy unregisters it without a
	 * guard, so this must run in onCreate.
	 */
	private void registerReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yingyonghui.market.PACKAGE_STATUS_CHANGED");
		filter.addAction("update_all_download_btn");
		registerReceiver(downloadingReceiver, filter);
	}
	
	private void unregisterDownloadingReceiver() {
		unregisterReceiver(downloadingReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GlobalUtil.setStartFromActivity();
		
		registerReceiver();
		
		
		// Both observers are registered before the views exist; their callbacks do nothing until
		// the adapter is created.
		getContentResolver().registerContentObserver(
												DownloadedPkgInfo.CONTENT_URI,true, downloadObserver);
		
		mDownloadingObserver = new DownloadingObserver(this);
		getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, mDownloadingObserver);
		
		
		

		setContentView(R.layout.ty_activity_download_history);
		
		netUtils = new NetworkUtil();
		
		
		FullScreenTheme.initBar(this);

		
		mHttpService = HttpService.getInstance(this);
		
		try {
			// getStringExtra returns null for a missing extra; the catch sets an empty type only
			// if reading the intent throws.
			parentType = getIntent().getStringExtra("parent_type");
		} catch (Exception e) {
			parentType = "";
			e.printStackTrace();
		}
		// initView must come first, because initAll and setUpEmptyView use mProgressIndicator and
		// mListView.
		initView();
		initAll();
	}
	
	private void initAll(){
		// Offline, no query starts; the empty view shows a retry button that calls initAll again.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接，请您检查后重试", 1000).show();
			setUpEmptyView();
		} else {
			android.util.Log.e("TAG", "有网络");
			
			// This is the same view as mProgressIndicator; it stays visible until
			// setDownloadingView or the offline empty view hides it.
			findViewById(R.id.asset_list_fullscreen_loading_indicator).setVisibility(View.VISIBLE);
			findViewById(R.id.retry_layout).setVisibility(View.GONE);
			queryDownloading(mHandler);
		}
	}

	private void initView() {
		SearchImageButton sim = (SearchImageButton) findViewById(R.id.banner_start_search);
		sim.setVisibility(View.GONE);
		ManagementImageButton mib = (ManagementImageButton)findViewById(R.id.download_tips);
		mib.setVisibility(View.GONE);
		TextView header_title_tv = (TextView) findViewById(R.id.header_title_tv);
		header_title_tv.setText(R.string.manage_apk_file);
		
		RelativeLayout mBackImgBtn = (RelativeLayout) findViewById(R.id.header_left_btn);
		
		mBackImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mProgressIndicator = findViewById(R.id.asset_list_fullscreen_loading_indicator);
		mProgressIndicator.setVisibility(View.VISIBLE);
		
		
		mListView = (ListView) findViewById(R.id.id_downloading_list);
	}

	/**
	 * Each call starts a new plain thread running ManageRunnable, given the handler and
	 * MSG_DOWNLOADING, the code mHandler expects with the asset list.
	 */
	private void queryDownloading(Handler handler) {
		Log.d("zzw", "query Downloading");
		ManageRunnable queryRunnable = new ManageRunnable(handler,
				MSG_DOWNLOADING, getApplicationContext());
		Thread thread = new Thread(queryRunnable);
		thread.start();
	}

	/**
	 * Hides the loading indicator. A non-null, non-empty list is shown, creating the adapter on
	 * first use; anything else falls back to the empty view. Exceptions are only printed.
	 */
	private void setDownloadingView(ArrayList<Asset> assets1) {
		Log.v(TAG, "setDownloadingView --");

		try {
			
			mProgressIndicator.setVisibility(View.GONE);

			if (null != assets1 && assets1.size() > 0) {
				mListView.setVisibility(View.VISIBLE);

				Log.v(TAG, "size= " + assets1.size());

				if (null == mAdapterDownloadHistory) {
					mAdapterDownloadHistory = new AdapterDownloadHistory(this, assets1,mHandler, getActivityType());
					mListView.setAdapter(mAdapterDownloadHistory);
				} else {
					mAdapterDownloadHistory.setData(assets1);
				}
				
			}else{
				setUpEmptyView();
			}


		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Uses the retry layout for two cases, chosen by a fresh network check: a retry prompt when
	 * offline, or a no-downloads hint when online.
	 */
	private void setUpEmptyView() {
		Log.v(TAG, "setUpEmptyView ");
		
		if (!NetworkUtil.isNetworkAvailable(this)) {
			android.util.Log.e("TAG", "无网络");
			
			findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
			// Retrying repeats the network check in initAll, so a still-offline device just shows
			// this view again.
			findViewById(R.id.retry_layout).findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					android.util.Log.e("TAG", "22222");
					initAll();
				}
			});
			mProgressIndicator.setVisibility(View.GONE);
		} else {
			// Online but with nothing to show, the retry layout is restyled as a no-downloads
			// notice and the list is hidden.
			mListView.setVisibility(View.GONE);
			findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.retry_button)).setBackgroundResource(R.drawable.download);
			((TextView)findViewById(R.id.offline_hint)).setText(R.string.app_no_download);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		CountUtils.onResume(this);
		MarketApplication.setCurrentContext(this);
		// Redraws rows on return in case task states changed while the activity was paused.
		if(null != mAdapterDownloadHistory){
			mAdapterDownloadHistory.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		CountUtils.onPause(this);
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the three registrations made in onCreate; the downloads observer unregisters
		// itself through the context it was given.
		if(null != mDownloadingObserver ){
			mDownloadingObserver.unregister();
		}
		getContentResolver().unregisterContentObserver(downloadObserver);
		unregisterDownloadingReceiver();
	}

	/**
	 * 扫描已下载的文件
	 */
	private void scanApkFiles() {
		mLoadedViewIndicator.setVisibility(View.VISIBLE);

		
		// onPreExecute empties the DownloadedPkgInfo table on the UI thread. doInBackground
		// refills it from the apk folder under DEFAULT_DIR, but only when the SD card is mounted.
		// onPostExecute hides the indicator and posts MSG_QUERY_DOWNLOADED to mHandler.
		new AsyncTask<Void, Void, Void>() {

			

			@Override
			protected void onPreExecute() {
				Log.d(TAG, "scanApkFiles onPreExecute");
				getContentResolver().delete(DownloadedPkgInfo.CONTENT_URI, null, null);
				
				
				super.onPreExecute();
			}



			@Override
			protected Void doInBackground(Void... params) {
				Log.d(TAG, "scanApkFiles doInBackground after isSDCardMounted" + 
						getFilesDir().getAbsolutePath());
				if (FileUtil.isSDCardMounted()) {
					Log.d(TAG, "doInBackground after isSDCardMounted");
					FileUtil.scanAndInsertApkFiles(ActivityDownloadHistory.this,
							new File(MarketConstants.DEFAULT_DIR
									+ "/apk"), true, true);

				}

				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				Log.d(TAG, "scanApkFiles onPostExecute");
				super.onPostExecute(result);
				mLoadedViewIndicator.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(MSG_QUERY_DOWNLOADED);
			}

		}.execute();
	}

	
	

	@Override
	public String getActivityType() {
		// Appends the fixed suffix to the parent_type extra; for example, parent_type "home" gives
		// "home18".
		return parentType + "18";
	}

	@Override
	public String getActivityName() {
		return null;
	}


	/**
	 * Watches Downloads.CONTENT_URI and refreshes the adapter on every change, without re-running
	 * the server query.
	 */
	class DownloadingObserver extends ContentObserver {

		private final Context mContext;

		public DownloadingObserver(Context context) {
			// The Handler binds to the looper of the thread running onCreate, so onChange runs on
			// the main thread and may touch the adapter.
			super(new Handler());
			mContext = context;
			
		}

		private void unregister() {
			mContext.getContentResolver().unregisterContentObserver(this);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.d(TAG, "DownloadingObserver onChange");
			
			if(null != mAdapterDownloadHistory){
				mAdapterDownloadHistory.refresh();
				
			}
		}

	}

}
