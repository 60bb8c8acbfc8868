/*
 * Shows the apps installed on the device in a list whose rows can open an app, show its detail
 * page or uninstall it. onCreate runs initView and then initAll; when online, a worker thread
 * queries installed apps and posts MSG_INSTALLED to mAppHandler. The handler sends that list
 * through HttpService, tagged MSG_INSTALLED_back, and parses the JSON reply into mItems before
 * refreshView shows the list or an empty screen. Offline and HTTP-error states share the retry
 * layout, whose button reruns initAll. A package-removed receiver, registered for the activity's
 * lifetime, drops uninstalled apps from mItems and from the local provider.
 */
package com.alrolix.market.activity.manage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.iu.util.Util;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.provider.LocalInstalledAppInfo;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.FileUtil;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.NumberUtil;
import com.alrolix.market.view.FullScreenLoadingView;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Implements ICountInfo through getActivityName and getActivityType; the type string is also
 * passed to the detail screen opened from a thumbnail.
 */
public class TYActivityInstalled extends Activity implements ICountInfo {
	private  final String TAG = TYActivityInstalled.class.getSimpleName();

	LinearLayout Neterror;

	private ListView mListView;
	private View mEmptyView;
	private FullScreenLoadingView mProgressIndicator;
	
	private InstalledAppAdapter mAdapter;
	private Cursor mCursor;

	private HttpService mHttpService;//>>>加载应用数据

	private JsonUtils json_utils;// 解析json字符串的工具类

	private NetworkUtil netUtils; // 检测网络是否可用的工具类
	private String parentType;
	/**
	 * Holds the same retry_layout view as mEmptyView, so the offline screen and the no-apps screen
	 * are one layout with different text and listener.
	 */
	private View netError;

	public static final int MSG_INSTALLED = 140;
	/**
	 * 141; used as the HTTP request id so processHttpResponse can tell its reply apart from other
	 * requests on the same handler.
	 */
	public static final int MSG_INSTALLED_back = MSG_INSTALLED + 1;
	/**
	 * Replaced wholesale by each handler step: first the local query result, then the parsed
	 * server list.
	 */
	private List<InstalledAppInfo> mItems = new ArrayList<InstalledAppInfo>(); //已安装的应用
	private int mMode = 0;
	private List<InstalledAppInfo> temp_mItems = new ArrayList<InstalledAppInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		GlobalUtil.setStartFromActivity();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHttpService = HttpService.getInstance(this);

		try {
			// When the extra is absent, getStringExtra returns null rather than throwing, so the
			// catch only covers other failures.
			parentType = getIntent().getStringExtra("parent_type");
		} catch (Exception e) {
			this.parentType = "";
			e.printStackTrace();
		}

		// The receiver is registered here and unregistered in onDestroy, so uninstall events are
		// tracked for the whole life of the activity.
		registerIntentReceivers();
		setContentView(R.layout.ty_activity_installed_view);
		FullScreenTheme.initBar(this);
		Log.d(TAG, "onCreate");

		// initView must run first: initAll dereferences netError, which initView assigns.
		initView();
		initAll();
	}
    /**
     * Chooses between the offline screen and a fresh load; the retry button calls it again, so it
     * must work when re-entered.
     */
    private void initAll(){
    	// 判断是否有网络 没有网络直接给提示跳出
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接，请您检查后重试", 1000).show();
			setUpEmptyView();

		}else{
			Log.e("TAG","有网络");
			// Clears the retry listener so tapping the button does nothing while this load is
			// running.
			netError.findViewById(R.id.retry_button).setOnClickListener(null);
			findViewById(R.id.asset_list_fullscreen_loading_indicator).setVisibility(View.VISIBLE);
	    	findViewById(R.id.retry_layout).setVisibility(View.GONE);
			// Only starts the worker thread; the list appears later, from mAppHandler.
			updateData(mAppHandler);
		}
    }

	private void initView() {
		Log.d(TAG, "initView");
		SearchImageButton sim=(SearchImageButton)findViewById(R.id.banner_start_search);
		sim.setVisibility(View.GONE);
		ManagementImageButton mib=(ManagementImageButton)findViewById(R.id.download_tips);
		mib.setVisibility(View.GONE);
		TextView mTitleText = (TextView) findViewById(R.id.header_title_tv);
		mTitleText.setText(R.string.item_uninstall_available);

		RelativeLayout mBackImgBtn = (RelativeLayout) findViewById(R.id.header_left_btn);
		mBackImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// mEmptyView and netError are the same view, so hiding one hides the other.
		mEmptyView = findViewById(R.id.retry_layout);
		netError = findViewById(R.id.retry_layout);
		mEmptyView.setVisibility(View.GONE);
		mProgressIndicator = (FullScreenLoadingView) findViewById(R.id.asset_list_fullscreen_loading_indicator);
    	
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setVisibility(View.GONE);
		mProgressIndicator.setVisibility(View.VISIBLE);
		// The adapter begins with an empty list; rows appear only after setUpContentView hands it
		// mItems.
		mAdapter = new InstalledAppAdapter(this, mMode);
		json_utils = new JsonUtils(); //json解析工具类
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		CountUtils.onResume(this);
		MarketApplication.setCurrentContext(this);

		Log.d(TAG, "onResume,,,");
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
		unregisterIntentReceivers();
		// Closes any cursor and sets it to null, so releaseCursor can be called more than once.
		releaseCursor();
		Log.d(TAG,"onDestroy");
	}
	
	/**
	 * Failures while closing are swallowed so that onDestroy always finishes.
	 */
	private void releaseCursor() {
		try {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		} catch (Exception e) {
			//ignore
		}
	}

	
	/**
	 * Checks the network again: offline it offers a retry that reruns initAll, online it reuses
	 * the layout as a no-installed-apps notice.
	 */
	private void setUpEmptyView() {
		Log.d(TAG, "setUpEmptyView,,,");
		
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Log.e("TAG","无网络");
			findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
			netError.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("TAG","22222");
					initAll();

				}
			});
			mProgressIndicator.setVisibility(View.GONE);
		} else{
			findViewById(R.id.asset_list_fullscreen_loading_indicator).setVisibility(View.GONE);

			mProgressIndicator.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);

			TextView emptyHint = (TextView) findViewById(R.id.offline_hint);
			Button emptyLogo = (Button) findViewById(R.id.retry_button);
			emptyHint.setText(R.string.app_no_installed);
			// In this branch the retry button's background is replaced by an image and the button
			// keeps the listener it already had.
			emptyLogo.setBackgroundResource(R.drawable.chair);
		}
	}
	
	private void setUpContentView() {
		Log.d("zzw", "setUpContentView,,,");
		mEmptyView.setVisibility(View.GONE);
		mProgressIndicator.setVisibility(View.GONE);
		// A null or empty mItems leaves the list hidden, and the empty view stays hidden as well.
		if(mItems!=null &&mItems.size()>0){
			mAdapter.setItems(mItems);//设置数据源
			mAdapter.notifyDataSetChanged();// 刷新一下数据
			mListView.setVisibility(View.VISIBLE);
		}else{
			mListView.setVisibility(View.GONE);
		}
	}

	private void refreshView () {
		// An empty list shows the empty screen, while a null list falls through to
		// setUpContentView, which only hides the list.
		if (mItems!=null && mItems.size() <= 0 ){
			Log.e("yianzhuang", "空");
			setUpEmptyView();
			
		}else{
			setUpContentView();
		}
		
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateData(Handler handler) {
		//>>>>>>>>>>>请求已安装应用数据<<<<<<<<<<<<
		Log.d("zzw", "query Installed");
		// The runnable receives the application context and the handler; mAppHandler expects its
		// result as a MSG_INSTALLED message whose obj is a List of InstalledAppInfo.
		ManageRunnable queryRunnable = new ManageRunnable(handler, MSG_INSTALLED, getApplicationContext());
		Thread thread = new Thread(queryRunnable);
		thread.start();
	}

	/**
	 * 获取已安装应用 异步查询任务 回调
	 */
	private Handler mAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The messages form two stages: MSG_INSTALLED brings the local list, then HTTP
			// response or error messages follow the getInstalled request made here.
			switch (msg.what) {
				// 本地应用
				case MSG_INSTALLED:
					try {
						Log.i("zzw", "handleMessage MSG_INSTALLED");
						// The cast is unchecked; any failure in this step is caught and logged,
						// leaving the screen in its loading state.
						mItems = (List<InstalledAppInfo>) msg.obj;
						//已安装的应用 走网络
						mHttpService.getInstalled(mItems,MSG_INSTALLED_back, mAppHandler);//>>>拿到这些已安装应用后 请求网络 获取应用信息
						// For an empty list get(0) throws; the catch logs it after the HTTP
						// request above has already been sent.
						Log.i("zzw", ""+ mItems.get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Routes to processHttpError, which turns the loading screen into the retry
				// screen.
				case HttpManager.MSGCODE_HTTP_ERROR:
					processHttpError(msg);
					break;
				case HttpManager.MSGCODE_HTTP_RESPONSE:
					try {
						processHttpResponse(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// A bare what of 106 redraws from the current mItems without a new request.
				case 106:
					refreshView();
					break;
				default:
					break;
			}
		}

		/**
		 * 错误处理数据
		 *
		 * @param msg
		 */
		private void processHttpError(Message msg) {
			// The loading indicator gives way to the retry layout, whose button asks again.
			mProgressIndicator.setVisibility(View.GONE);
			netError.setVisibility(View.VISIBLE);
			// Each error installs a fresh listener, replacing the null one that initAll set.
			netError.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initAll();
				}
			});
		}

		/**
		 * 处理网络解析
		 *
		 * @param msg
		 */

		private void processHttpResponse(Message msg) throws JSONException {
			// On a response, msg.obj carries the QueuedRequest, with the request id and the raw
			// result.
			HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
			switch (qr.requestId) {
				case MSG_INSTALLED_back:
					Log.i("yianzhuang", "返回的已安装：" + qr.result);
					String result_json = (String) qr.result;
					//解析数据
					mItems.clear();
					// The parsed list becomes the new mItems; refreshView then passes it to the
					// adapter.
					mItems = json_utils.getInstall(result_json);
					Log.e("yianzhuang","size:"+mItems.size());
					refreshView();//刷新UI
					break;
			}
		}

	};

	private final BroadcastReceiver mApplicationsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,
					"onReceive, intent.action: , " + intent.getAction());
			// The data URI has the form package:name; the scheme-specific part is the package
			// name, for example com.example.app.
			String pkgName = intent.getData().getEncodedSchemeSpecificPart();
			Log.d(TAG, "onReceive, pkgName: " + pkgName);
			// An update removes the old version only to replace it: the app stays installed.
			if (pkgName != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// The local provider row is deleted first, whether or not the app is in the
				// visible list.
				deleteOneLocalAppByPackageName(pkgName);
				int index = 0;
				// 从列表中移除已卸载的应用
				if(mItems!=null&&mItems.size()>0){
					for(index=0;index<mItems.size();index++){
						String tempPkg =mItems.get(index).pkgName;
						if(tempPkg!=null&&tempPkg.equals(pkgName)){
							Log.d(TAG, "onReceive, equals remove: " + pkgName);
							// Removes only the first matching row; the break also stops the loop
							// at the index just removed.
							mItems.remove(index);
							break;
						}
					}
				}
				// The adapter holds the same list object after setItems, so this removal is
				// visible without calling setItems again.
				mAdapter.notifyDataSetChanged();//刷新一下数据

			}
		}
	};


	/**
	 * Builds one row per InstalledAppInfo, with the row's buttons and thumbnail sharing a single
	 * click listener that reads their tags.
	 */
	class InstalledAppAdapter extends BaseAdapter {
		private List<InstalledAppInfo> mItems = new ArrayList<InstalledAppInfo>();
		private LayoutInflater mLayoutInflater;
		private ImageDownloader mImageDownloader;
		private Context mContext;
	
		/**
		 * The mode argument is not stored; the image loader comes from MarketApplication, so the
		 * context must belong to that application.
		 */
		public InstalledAppAdapter(Context context, int mode) {
			 mLayoutInflater = (LayoutInflater) context
			 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			 MarketApplication application = (MarketApplication) context.getApplicationContext();
			 mImageDownloader =application.getImageDownloader();
		     mContext=context;
		}

		/**
		 * After this call the adapter holds the passed list itself, not a copy.
		 */
		public void setItems(List<InstalledAppInfo> items) {
			mItems.clear();
			mItems = items;
		}

	

		@Override
		public int getCount() {
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Always null; rows read mItems directly by position.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		class ViewHolder {
			public ImageView thumbnail;
			public TextView title;
			public TextView version;
			public TextView size;
			public TextView operationUninstall;
			public TextView operationMove;
			public RelativeLayout middleLayout;
		}

		/**
		 * >> 没有使用
		 */
		class TitleViewHolder {
			public TextView title;
		}

		/**
		 * Standard holder reuse: a new row is inflated and wired once, and recycled rows only get
		 * new data.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
		
				convertView = mLayoutInflater.inflate(R.layout.asset_list_snippet,
						parent, false);
				holder = new ViewHolder();

				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				holder.thumbnail.setOnClickListener(mClickListener);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.size = (TextView) convertView
						.findViewById(R.id.size);
				holder.version = (TextView) convertView
						.findViewById(R.id.id_brief);
				// Visibility and listeners set here persist across recycling, since the else
				// branch does not reset them.
				holder.version.setVisibility(View.VISIBLE);
				holder.size.setVisibility(View.VISIBLE);
			
				holder.operationMove = (TextView) convertView
						.findViewById(R.id.operation_left);
				holder.operationUninstall = (TextView) convertView
						.findViewById(R.id.operation);
				holder.operationUninstall.setText(R.string.uninstall);
				holder.middleLayout = (RelativeLayout) convertView.findViewById(R.id.id_horizontal_middle_layout);
				// Made visible for every new row, then hidden by each filled row below, so only
				// rows without name or size still show it.
				holder.operationMove.setVisibility(View.VISIBLE);
				holder.operationUninstall.setVisibility(View.VISIBLE);
		
				holder.operationMove.setOnClickListener(mClickListener);
				holder.operationUninstall.setOnClickListener(mClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				
				// Selector background is set every time, on new and recycled rows alike.
				convertView.setBackgroundResource(R.drawable.list_selector_white);
				InstalledAppInfo info = mItems.get(pos);
				Log.d("zzw","app:"+info.name+" /"+info.sizeStr);
				// A row's fields, tags and click target are set only when both name and sizeStr
				// are non-empty; else they are cleared.
				if (info != null && !TextUtils.isEmpty(info.name) && (!TextUtils.isEmpty(info.sizeStr))) {
					// 按钮的tag格式: 位置-包名
					holder.operationMove.setTag(pos + "-" + info.pkgName);
					// For position 3 and com.example.app the tag reads "3-com.example.app";
					// mClickListener splits it back apart.
					holder.operationUninstall.setTag(pos + "-" + info.pkgName);
					holder.title.setText(info.name);//>>设置标题
					holder.size.setText(info.sizeStr);
					holder.version.setText(getString(R.string.version)
							+ " V" +info.version);
					Log.d("zzw","app:"+info.name+" /"+info.mode);
					holder.operationMove.setVisibility(View.GONE);

					final String pkgName = info.pkgName;
					// A tap on the row body opens the app itself, while the thumbnail opens its
					// detail page.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.openApp(TYActivityInstalled.this, pkgName);
						}
						
					});
					
					// Icons are keyed by package name, not by a URL.
					mImageDownloader.load(info.pkgName, holder.thumbnail);//>>>设置Asset  icon 为获得的CacheKey
					holder.thumbnail.setTag(pos);
				} else {
					Log.d(TAG, "null info ");
					// A recycled row keeps nothing of the app it showed before.
					holder.title.setText("");
					holder.size.setText("");
					holder.version.setText("");
					// The icon is still loaded for incomplete rows, but a null tag makes thumbnail
					// taps ignore them.
					mImageDownloader.load(info.pkgName, holder.thumbnail);
					holder.thumbnail.setTag(null);
					holder.operationMove.setTag(null);
					holder.operationUninstall.setTag(null);
					convertView.setOnClickListener(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Tells the three kinds of view apart: the thumbnail by its id, and the two buttons by the
		 * id passed on to handleListItemBottomBtnClick.
		 */
		private View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.thumbnail){
					Log.v(TAG, "detail");
					// A row without name or size has no position to open.
					if (v.getTag() == null) {
						return;
					}
					// The tag is the row position stored by getView, used as an index into the
					// adapter's list.
					int position = (Integer) v.getTag();
					InstalledAppInfo appInfo =mItems.get(position);
					if (appInfo == null) {
						return;
					}
					
					// get assetModel
					Asset mAsset = new Asset();
					mAsset.pkgName = appInfo.pkgName;
					mAsset.name = appInfo.name;
					mAsset.sizeStr = appInfo.sizeStr;
					mAsset.version = appInfo.version;
				
					// The detail screen is opened only when online; otherwise a short toast is
					// shown.
					if (!NetworkUtil.isNetworkAvailable(mContext)) {
				       GlobalUtil.shortToast(mContext, R.string.retry_failed);
					}else{
			           GlobalUtil.startDetailActivity(mContext, mAsset,"InstalledManage",getActivityType());
					}
					
				}else{
					String tagVal=(String) v.getTag();//获取tagVal
					Log.v(TAG, "tagVal =" + tagVal);
					// Tags cleared to null on incomplete rows fail this test, so their buttons do
					// nothing.
					if(!TextUtils.isEmpty(tagVal)&&tagVal.indexOf("-")!=-1){
								
						// "3-com.example.app" splits into "3", giving position 3, and
						// "com.example.app" as the package.
						String[] vals=tagVal.split("-");
					    int position =NumberUtil.toInt(vals[0]);
					    String pkgName=vals[1];
					   
				        handleListItemBottomBtnClick(v.getId(), pkgName,position);
					}
				}
				
			}
		};

	}

	/**
	 * Errors from the provider are ignored so the receiver can still update the list.
	 */
	private void deleteOneLocalAppByPackageName(String pkgName) {
		try {
			LocalInstalledAppInfo.deleteOneLocalAppByPackageName(
					getContentResolver(), pkgName);
		} catch (Exception e) {
			//ignore
		}
	}
				
	/*
	 *  position 位置
	 *  pkgName 包名
	 */
	private void handleListItemBottomBtnClick(int viewId, String pkgName,int position) {
		
		Log.d(TAG, "handleListItemBottomBtnClick viewId=" + viewId);
		
		switch (viewId) {
		// The left button opens the app manager screen, but only while the SD card is mounted.
		case R.id.operation_left:
			if (!FileUtil.isSDCardMounted()) {
				GlobalUtil.shortToast(this, R.string.sd_unmounted);
			} else {
				GlobalUtil.startAppManagerActivity(this, pkgName);
			}
			break;
		case R.id.operation:// 卸载
			// Builds a package:name URI; ACTION_DELETE asks the system to uninstall that package.
			Uri uri = Uri.fromParts("package", pkgName, null);	
			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
			
			try {
				// The list is not changed here; a completed uninstall reaches
				// mApplicationsReceiver as a package-removed broadcast.
				startActivityForResult(intent, 0);
			} catch (ActivityNotFoundException ex) {
				//ignore
			}
			break;
		}
	}

	/**
	 * Only logs the result code; the list update depends on the broadcast, not on this result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult resultCode=" + resultCode);
	}

	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Without a data scheme, package broadcasts, which carry package: URIs, would not match
		// this filter.
		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);
	}
	
	private void unregisterIntentReceivers() {
			unregisterReceiver(mApplicationsReceiver);
	}

	/**
	 * Comparator that sorts apps by mode, highest first.
	 */
	public class ModeComparatorAsc implements Comparator<InstalledAppInfo> {
		@Override
		public int compare(InstalledAppInfo object1, InstalledAppInfo object2) {
			// For modes 1 and 3, compare returns 2, so mode 3 sorts ahead of mode 1.
			return object2.mode- object1.mode;
		}
	}

	@Override
	public String getActivityName() {
		return null;
	}
	
	@Override
	public String getActivityType() {
		// For a parent_type of "5" this returns "526"; without the extra, parentType is null and
		// the result is "null26".
		return parentType + "26";
	}


}
