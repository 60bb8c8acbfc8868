/*
 * Checks installed apps for incremental updates with the server and can then send entry MD5s one
 * at a time. Without a network, onCreate stops the service at once. Otherwise sendData builds the
 * package-list parameters on a background thread and posts them, and each reply returns through
 * mHttpHandler to processHttpResponse. updateIUInfoList stores the returned list and, depending on
 * the static reachEnd flag, sends another check round or moves on to sendEntryMD5, which repeats
 * once per reply until sendEntryMD5End is set or Wi-Fi is gone.
 */
package com.alrolix.market.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alrolix.market.iu.model.CheckIUResult;
import com.alrolix.market.iu.model.IUInfo;
import com.alrolix.market.iu.util.IncrementUpdateUtils;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.provider.PackageInfoProvider;
import com.alrolix.market.util.NetworkUtil;

public class IncrementUpdateService extends Service {
	
	private Handler mHttpHandler;
	private HttpService mHttpService;
	
	/** 
	 * 调用接口发送MD5
	 */
	private static final int SEND_ENTRY_MD5_LIST_ACTION = 101;
	/**
	 * 接口判断要更新的App列表
	 */
	private static final int SEND_UPDATE_CHECK_LIST = 102;
	/**
	 * 判断md5请求是否结束
	 */
	public static boolean sendEntryMD5End;
	public static boolean reachEnd;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Without a network no handler is made and nothing is sent; the service ends after
		// onCreate returns.
		if(!NetworkUtil.isNetworkAvailable(this)){
			stopSelf();
			return;
		}
		
		mHttpService = HttpService.getInstance(this);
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
				}
			}
		};
		
		sendData();
	}
	
	private void sendData(){
		AsyncTask<Void, Void, Void> sendDataTask = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				String sendParams = IncrementUpdateUtils.CheckIUPackageList(IncrementUpdateService.this);
				// If the parameters are empty, nothing is sent and the service stops.
				if(!TextUtils.isEmpty(sendParams)){
					// The reply is routed by SEND_UPDATE_CHECK_LIST to updateIUInfoList.
					mHttpService.sendIUMessages(sendParams, 0, SEND_UPDATE_CHECK_LIST, mHttpHandler);
				} else {
					stopSelf();
				}
				return null;
			}
		};
		sendDataTask.execute();
	}
	
	private void sendEntryMD5(){
		AsyncTask<Void, Void, Void> sendDataTask = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				IUInfo info = IncrementUpdateUtils.getSendEntryMD5(IncrementUpdateService.this);
				// A null info sends nothing this round, but the stop check below still runs.
				if(info != null){
					String sendParams = IncrementUpdateUtils.toParseParams(info);
					mHttpService.sendIUMessages(sendParams, 1 ,SEND_ENTRY_MD5_LIST_ACTION, mHttpHandler);
					// The local entry is updated right after the request is queued, not when the
					// server replies.
					IncrementUpdateUtils.updateIUInfoByAppId(info, IncrementUpdateService.this);
				}
				
				// Each reply to an MD5 request calls sendEntryMD5 again, so entries go out one per
				// round trip until this check stops the loop; leaving Wi-Fi ends it too.
				if(sendEntryMD5End || !NetworkUtil.isWifiNetworkAvailable(IncrementUpdateService.this)){
					stopSelf();
				}
				return null;
			}
		};
		sendDataTask.execute();
	}

	protected void processHttpError(Message msg) {
	}

	protected void processHttpResponse(Message msg) {
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		
		// Each reply triggers the next step: an MD5 reply sends the next entry, and a check-list
		// reply is stored and then decides what follows.
		switch (qr.requestId) {
		case SEND_ENTRY_MD5_LIST_ACTION:
			sendEntryMD5();
			break;
		case SEND_UPDATE_CHECK_LIST:
			updateIUInfoList(qr, this);
			break;
		}
	}
	
	/**
	 * Parses the answer and updates the ignored table off the main thread, then, back on it, asks
	 * for the next page or the entry MD5s, or stops the service.
	 */
	private void updateIUInfoList(final HttpManager.QueuedRequest qr, final Context context){
		AsyncTask<Void, Void, CheckIUResult> iuInfoListTask = new AsyncTask<Void, Void, CheckIUResult>() {
			@Override
			protected CheckIUResult doInBackground(Void... args) {
				CheckIUResult result = JsonUtils.getIUCheckResult((String) qr.result);
				if(result.hasData()){
					PackageInfoProvider.bulkUpdateIngoredTable(result.list, context);
				}
				return result;
			}

			@Override
			protected void onPostExecute(CheckIUResult result) {
				// Read on the main thread after the table update. While reachEnd is false another
				// check round is sent; once it is true, MD5s follow only for resultCode 0 with
				// sendCrc set, and otherwise the service stops.
				if(!reachEnd){
					sendData();
				} else {
					if(result != null && result.resultCode == 0 && result.sendCrc){
						sendEntryMD5();
					} else {
						stopSelf();
					}
				}
			}
		};
		iuInfoListTask.execute();
	}

}
