/*
 * Shows the permissions an app requests before its download and, on confirmation, queues that
 * download. onCreate builds an Asset from the intent extras and finishes at once when the download
 * URL is empty; otherwise it lays out the screen and renders the EXTRA_PERMISSIONS strings with
 * AppSecurityPermissions. OK starts an install first if the package is already in an installable
 * state, then schedules the download and returns RESULT_OK. Cancel returns RESULT_CANCELED.
 */
package com.alrolix.market.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.game.R;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.StringUtil;
import com.alrolix.market.widget.AppSecurityPermissions;

public class ActivityAppPermissions extends Activity implements View.OnClickListener{
	
	public static final String EXTRA_DOWNLOAD_URL 		= "download_url";
	public static final String EXTRA_DOWNLOAD_TYPE 		= "download_type";
	/**
	 * A String array of permission names handed to AppSecurityPermissions; when the extra is
	 * absent, getStringArrayExtra gives null and that null is handed on.
	 */
	public static final String EXTRA_PERMISSIONS 		= "permissions"; //String[]
	
	private Button 		mOkButton;
	private Button 		mCancelButton;
	
	private Asset 		mAsset;
	
	private String[] mPermissionRequestList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalUtil.setStartFromActivity();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置主题,系统的Theme.Holo.Wallpaper.NoTitleBar有灰色背景,Theme.Holo.NoTitleBar;Theme.Light.NoTitleBar等为白色背景
		//Theme.Black,Theme.Light,Theme.Holo,Theme.Holo.Light,Theme.Holo.Wallpaper,Theme.Holo.Wallpaper.NoTitleBar
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);//全屏
		Intent intent 	= getIntent();
		mAsset			= new Asset();
		mAsset.id		= intent.getIntExtra("app_id", 0);
		mAsset.apkUrl 	= intent.getStringExtra(EXTRA_DOWNLOAD_URL);
		mAsset.pkgName 	= intent.getStringExtra("package_name");
		mAsset.name		= intent.getStringExtra("asset_title");
		mPermissionRequestList	= intent.getStringArrayExtra(EXTRA_PERMISSIONS);
		String downloadType	=	intent.getStringExtra(EXTRA_DOWNLOAD_TYPE);
		// installed is 2 for an update and 0 otherwise, so any other type, including a missing
		// extra, counts as a fresh install.
		if(StringUtil.equals(downloadType, "type_update")){
			//为更新
			mAsset.installed = 2;
		}else{
			mAsset.installed = 0;
		}
		// Checked after the extras are read but before any layout, so with no URL the activity
		// closes without setupViews running.
		if(TextUtils.isEmpty(mAsset.apkUrl)){
			finish();
		}else{
			setContentView(R.layout.activity_app_permissions);
			setupViews();
		}
	}

	@Override
	protected void onResume() {
		GlobalUtil.setScreenOrientation(this);
		super.onResume();
	}
	
	private void setupViews(){
		mOkButton 		= (Button)findViewById(R.id.ok_button);
		mCancelButton 	= (Button)findViewById(R.id.cancel_button);
		mOkButton.setVisibility(View.VISIBLE);
		mOkButton.setOnClickListener(this);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setOnClickListener(this);
		
		final TextView titleTextView = (TextView)findViewById(R.id.header_title_tv);
		titleTextView.setText(mAsset.name);
		RelativeLayout backButton 	= (RelativeLayout)findViewById(R.id.header_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		initPermissionViews();
	}

	private void initPermissionViews() {
		LinearLayout permsView 			=  (LinearLayout)findViewById(R.id.permissions_section);
		AppSecurityPermissions asp 		= new AppSecurityPermissions(this, mPermissionRequestList, null);
		LinearLayout securityList 		= (LinearLayout)permsView.findViewById(R.id.security_settings_list);
		securityList.addView(asp.getPermissionsView());
	}

	private void addDownloadAndInstallRequest() {
		// A package with no PackageInfos record is treated as INITIAL.
		PackageInfos packageInfo 	= PackageInfos.getPackageInfo(getContentResolver(),mAsset.pkgName);
		PackageState packageState 	= null;
		if(packageInfo == null){
			packageState 		= PackageState.INITIAL;
		}else{
			packageState 		= packageInfo.getState();
		}
		//处于可安装状态时先启动安装
		if(PackageInfos.isStatusCanInstall(packageState)) {
			GlobalUtil.startInstall(this,mAsset.pkgName);
		}
		// scheduleDownload runs whether or not an install was started just above.
		DownloadManager.getInstance(this).scheduleDownload(mAsset);
	}

	public void onClick(View v) {
		// The result is set before finish so the caller receives it.
		if(v == mOkButton){
			addDownloadAndInstallRequest();
			setResult(RESULT_OK);
			finish();
		}else if(v == mCancelButton){
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
