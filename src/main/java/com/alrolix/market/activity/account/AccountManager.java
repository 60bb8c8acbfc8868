package com.alrolix.market.activity.account;

import android.app.Activity;
import android.os.Handler;

/**
 * Keeps the screen and the handler that its account requests answer on.
 */
public class AccountManager {
	private Activity mActivity;
	private Handler mHandler;

	public AccountManager(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}
}
