package com.alrolix.market.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alrolix.market.iu.util.MessageUtil;
import com.alrolix.market.online.HttpService;

/**
 * 查询未读提醒, 把有无 (arg1 1/0) 以what发给handler
 */
public class WarningRunnable implements Runnable {

	private Handler mHandler;
	private int mWhat;
	private Context mContext;

	public WarningRunnable(Handler handler, int what, Context context, HttpService httpService) {
		mHandler = handler;
		mWhat = what;
		mContext = context;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage(mWhat);
		try {
			msg.arg1 = MessageUtil.queryWarningContent(mContext) > 0 ? 1 : 0;
		} catch (Exception e) {
			msg.arg1 = 0;
		}
		mHandler.sendMessage(msg);
	}
}
