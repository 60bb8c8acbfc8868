/*
 * Shows the one third-party account picked by the THIRD_PART_LOGIN extra (QQ, WEIBO or WEIXIN),
 * with the avatar and nickname from the cached AccountInfo, and lets the user unbind it. Tapping
 * the unbind row sends UnBoundAccount with request id 3001 and the shared mHttpHandler, which
 * passes error and response messages to processHttpError and processHttpResponse. A successful
 * reply starts ActinvityAcoutBound and finishes this screen, and so do the back button and the
 * back key. The extra must be present before onCreate reads it, and it is read again on every tap.
 */
package com.alrolix.market.activity.account.newlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.model.account.AccountInfo;
import com.alrolix.market.model.account.SinaAccount;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.view.CornerImageView;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUnwrap extends Activity {
	private CornerImageView id_profile_thumbnail;
	private TextView id_unlogin__btn,appli_title,info_account;
	private Account account;
	private SinaAccount sinaAccount;
	private HttpService mHttpService;
	private Handler mHttpHandler;
	private RelativeLayout id_unwape;
	private Bundle bundle;
	private ImageDownloader loaDownloader;
	/**
	 * Sent with the unbind request and set from the login-type extra just before each call: QQ
	 * gives 1, WEIXIN gives 2 and WEIBO gives 3.
	 */
	private int openIdType;
	private ImageButton id_back_btn;
	private SearchImageButton banner_start_search;
	private ManagementImageButton download_tips;
	private LinearLayout layout_photo;
	private AccountInfo accountInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_wape_gezhong_info);
		
		//用来初始化状态栏
		FullScreenTheme.initBar(this);
		
		mHttpService = HttpService.getInstance(this);
		account = Account.getInstance(this);
		accountInfo = account.getAccountInfo();
		sinaAccount = account.getSinaAccountInfo();
		
		// Built on the main thread in onCreate, so handleMessage runs there and can show toasts
		// and start activities directly; a message whose what matches neither HttpManager code is
		// dropped.
		mHttpHandler=new Handler(){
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
		
		// Resets the three unbind flags to empty strings each time this screen is created, before
		// any unbind request can be sent from it.
		PreferenceUtil.putString(ActivityUnwrap.this, "flag_unbind_qq", "");
		PreferenceUtil.putString(ActivityUnwrap.this, "flag_unbind_weixin", "");
		PreferenceUtil.putString(ActivityUnwrap.this, "flag_unbind_weibo", "");
		loaDownloader = new ImageDownloader(ActivityUnwrap.this);
	
		 // Hides the search, download and photo parts of the shared header layout and shows only
		 // the back button.
		 banner_start_search = (SearchImageButton)findViewById(R.id.banner_start_search);
		 banner_start_search.setVisibility(View.GONE);
		 download_tips = (ManagementImageButton)findViewById(R.id.download_tips);
		 download_tips.setVisibility(View.GONE);
		 layout_photo =(LinearLayout)findViewById(R.id.layout_photo);
		 layout_photo.setVisibility(View.GONE);
		 id_back_btn =(ImageButton)findViewById(R.id.id_back_btn);
		 id_back_btn.setVisibility(View.VISIBLE);
		 
		 // Returns to the bound-accounts screen by starting it anew and finishing this one, the
		 // same path a successful unbind and the back key take.
		 id_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityUnwrap.this,ActinvityAcoutBound.class);
				startActivity(intent);
				finish();
			}
		});
		 
		appli_title = (TextView)findViewById(R.id.appli_title);
		// Only the left padding changes to zero.
		appli_title.setPadding(0, appli_title.getPaddingTop(), appli_title.getPaddingRight(), appli_title.getPaddingBottom());
		id_profile_thumbnail =(CornerImageView)findViewById(R.id.id_profile_thumbnail);
		id_unlogin__btn =(TextView)findViewById(R.id.id_unlogin__btn);
		info_account = (TextView)findViewById(R.id.info_account);
		
		Intent intent = this.getIntent();
		bundle = intent.getExtras();
		
		// Each branch sets the title and hint for one platform, but all three show the same avatar
		// and nickname from AccountInfo; any other extra value leaves these views as the layout
		// defines them.
		if (bundle.getString("THIRD_PART_LOGIN").equals("QQ")) {
			Log.i("heh", "QQ");
			appli_title.setText(R.string.bound_qq);
			loaDownloader.download(accountInfo.avatarUrl, id_profile_thumbnail, 4);
			id_unlogin__btn.setText(accountInfo.nickName);
			info_account.setText(R.string.hint_info_qq);
			
		}else if (bundle.getString("THIRD_PART_LOGIN").equals("WEIBO")) {
			Log.i("heh", "WEIBO");
			appli_title.setText(R.string.bound_sina_weibo);
			loaDownloader.download(accountInfo.avatarUrl, id_profile_thumbnail, 4);
			id_unlogin__btn.setText(accountInfo.nickName);
			info_account.setText(R.string.hint_info_weibo);
			
		}else if (bundle.getString("THIRD_PART_LOGIN").equals("WEIXIN")) {
			Log.i("heh", "WEIXIN");
			appli_title.setText(R.string.bind_weixin);
			loaDownloader.download(accountInfo.avatarUrl, id_profile_thumbnail, 4);
			id_unlogin__btn.setText(accountInfo.nickName);
			info_account.setText(R.string.hint_info_weixin);
		}
		//第三方绑定是否解绑
		id_unwape =(RelativeLayout)findViewById(R.id.id_unwape);
		// The login type is read from the bundle again on each tap, and 3001 is the id
		// processHttpResponse checks, so the two must change together.
		id_unwape.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bundle.getString("THIRD_PART_LOGIN").equals("QQ")) {
					openIdType = 1;
					mHttpService.UnBoundAccount(openIdType,3001,mHttpHandler);
					
				}else if (bundle.getString("THIRD_PART_LOGIN").equals("WEIBO")) {
					openIdType = 3;
					mHttpService.UnBoundAccount(openIdType,3001,mHttpHandler);
					
				}else if (bundle.getString("THIRD_PART_LOGIN").equals("WEIXIN")) {
					openIdType = 2;
					mHttpService.UnBoundAccount(openIdType,3001,mHttpHandler);
				}
			}

		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent in matching pairs.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Handles only replies to request 3001; replies to any other id are ignored here.
	 */
	protected void processHttpResponse(Message msg) {
		JSONObject json = null;
		
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest)msg.obj;
		if(qr.requestId == 3001) {
			try {
				json = new JSONObject((String) qr.result);
				// Searches the whole serialized body, so "errcode" appearing in any key or value
				// sends the reply down the error branch and toasts its errmsg field.
				if (json.toString().indexOf("errcode") != -1) {
					String errmsg = json.getString("errmsg");
					GlobalUtil.shortToast(this, errmsg);
				} else {
					// These reads only check that both keys hold ints. A missing or non-numeric
					// value throws JSONException, as does a body that is not JSON, and the catch
					// skips the toast and navigation.
					json.getInt("userId");
					json.getInt("openIdType");
					
					GlobalUtil.longToast(this, R.string.unwrape_succeed);
					Intent intent = new Intent(ActivityUnwrap.this, ActinvityAcoutBound.class);
					startActivity(intent);
					finish();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Every network failure gets the same short toast, and the screen stays open so the user can
	 * tap again.
	 */
	protected void processHttpError(Message msg) {
		GlobalUtil.shortToast(this, R.string.account_network_error);
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ActivityUnwrap.this, ActinvityAcoutBound.class);
		startActivity(intent);
		finish(); 
		super.onBackPressed();
	}
}
