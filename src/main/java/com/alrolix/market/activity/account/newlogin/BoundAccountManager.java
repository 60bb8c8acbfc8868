/*
 * Holds an Activity, and optionally a Handler, for account requests made through HttpService.
 */
package com.alrolix.market.activity.account.newlogin;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alrolix.market.iu.util.MD5Util;
import com.alrolix.market.model.account.AccountInfo;
import com.alrolix.market.online.HttpService;

public class BoundAccountManager {
	private static final String TAG = "CDY";
	private Activity mActivityContext;
	private Handler mHttpHandler;
	
	public BoundAccountManager(Activity activity){
		mActivityContext = activity;
		
		init();
	}
	public BoundAccountManager(Activity activity,Handler iHandler){
		mActivityContext = activity;
		mHttpHandler = iHandler;
		
		init();
	}
	private void init(){
		
	}

	/**
	 * A null or empty tyToken is replaced by the first-login MD5 token built from the activity.
	 * The account type, uid and nickname come from accountInfo, and the reply goes to aHandler
	 * with notifyId, not to mHttpHandler.
	 */
	private void accountTyLogin(AccountInfo accountInfo, String tyToken, int notifyId, Handler aHandler){
		if (TextUtils.isEmpty(tyToken)) {
			tyToken = MD5Util.getFirstLoginMD5Token(mActivityContext);
		}		
		HttpService.getInstance(mActivityContext).accountTyLogin(tyToken, accountInfo.accountType, accountInfo.uid,
				accountInfo.nickName, notifyId , aHandler);	
	}
}
