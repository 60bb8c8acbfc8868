/*
 * Queues HTTP requests from the app and runs them on six background worker threads, reporting each
 * outcome to a Handler that the caller supplies. Each add or check method fills a QueuedRequest
 * with a URL (mostly read from string resources), form pairs, a request type and an id, then posts
 * it to the dispatcher thread's handler. The dispatcher hands the request to a worker whose bit in
 * busyWorkingThreadBits is clear and marks that worker busy; when all six are busy, it reposts the
 * request after one second. The worker builds a form POST, a multipart POST or a GET according to
 * requestType, reads the reply, and then either sends MSGCODE_HTTP_RESPONSE, or requeues the
 * request through the dispatcher until its retries run out and then sends MSGCODE_HTTP_ERROR.
 * getInstance must run before any request, because the constructor loads the host URLs and starts
 * the threads.
 */
package com.alrolix.market.online;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alrolix.game.R;
import com.alrolix.market.util.Log;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreProtocolPNames;

public class HttpManager {
	/**
	 * These are the "what" codes of messages sent to the caller's handler. In both cases obj is
	 * the QueuedRequest itself, so the caller reads result, responseHttpCode, requestId and
	 * requestType from it.
	 */
	public static final int MSGCODE_HTTP_ERROR = 0;
	public static final int MSGCODE_HTTP_RESPONSE = 1;

	/**
	 * This must match the bit count of allWorkingThreadBits: six workers give the mask 0x3f,
	 * binary 111111. If the two disagree, the dispatcher can fail to see the all-busy state, and
	 * its search for a free bit can find none.
	 */
	private static final int numWorkingThreads = 6;
	/**
	 * This is the number of retries after the first attempt. A request that keeps failing is
	 * therefore sent at most six times, about one second apart, before its handler receives
	 * MSGCODE_HTTP_ERROR.
	 */
	private static final int MAX_RETRY_TIMES = 5;
	private static final int allWorkingThreadBits = 0x0000003f;
	/**
	 * This is the number of characters read per chunk when a response body is copied into the
	 * result string.
	 */
	private static final int BUFSIZE = 1024;
	/**
	 * The host fields are static, but the private constructor overwrites them from string
	 * resources. They hold resource values only after the first getInstance call, and that
	 * includes the fields that start with literal values.
	 */
	public static String HOST_API_URI;
	private static String HOST_ANZHI_URI;
	private static String HOST_GAME_URI;
	private static String HOST_CS_URI;
	public static String HOST_API_YINGYONGHUI = "http://mobile.appchina.com/market/api";
	public static String HOST_API_URL_HTTPS = "https://mobile.appchina.com/market/api";
	public static String ICU_REPORT_FAILED_API_URL = "http://www.appchina.com/icu/report/mergefailed.json";
	public static String ICU_API_URL = "http://www.appchina.com/icu/patchfiles.json";
	public static String ICU_MD5_ENTRY_URL = "http://www.appchina.com/icu/record/entrymd5.json";
	private static HttpManager httpManager;
	private Handler mHandler;
	/**
	 * A set bit means the worker with that index is busy. The dispatcher sets the bit when it
	 * hands a request to that worker, and the worker clears it when its handler returns. When
	 * every bit is set, the value equals allWorkingThreadBits.
	 */
	private volatile int busyWorkingThreadBits = 0;
	/**
	 * This is the Context from the first getInstance call. It is used to read resources and
	 * preferences on the calling thread, and to build each worker's HTTP client.
	 */
	private Context mContext;
	/**
	 * This holds one Handler per worker, indexed by worker id. Every slot is filled by
	 * Downloader.init before the dispatcher is created, so the dispatcher never reads an empty
	 * slot.
	 */
	private Handler[] threadHandlers = new Handler[numWorkingThreads];
	private static String HOST_TY_UPDATE_URI;
	private static String HOST_QIHU_URI;

	/**
	 * The constructor assigns HOST_ANZHI_URI from resources, so a value set here before the first
	 * getInstance is overwritten. A value only sticks when this is called afterwards.
	 */
	public static void setHostAnZhiUrl(String url) {
		HOST_ANZHI_URI = url;
	}

	/**
	 * The class-level lock makes sure only one instance is built, even when several threads make
	 * the first call at the same time. Later calls ignore their context argument and return the
	 * existing instance.
	 */
	public static HttpManager getInstance(Context context) {
		synchronized (HttpManager.class) {
			if (httpManager == null) {
				httpManager = new HttpManager(context);

			}
		}
		return httpManager;
	}

	private HttpManager(Context context) {
		this.mContext = context;
		HOST_TY_UPDATE_URI = mContext.getResources().getString(R.string.HOST_TY_UPDATE);
		HOST_API_URI = mContext.getResources().getString(R.string.HOST_TY_URI);
		HOST_ANZHI_URI = mContext.getResources().getString(R.string.HOST_ANZHI_URI);
		HOST_GAME_URI = mContext.getResources().getString(R.string.HOST_GAME_URI);
		HOST_CS_URI = mContext.getResources().getString(R.string.Host_CS_URI);
		HOST_QIHU_URI = mContext.getResources().getString(R.string.HOST_QIHU_URI);
		HOST_API_YINGYONGHUI = mContext.getResources().getString(R.string.HOST_API_URL);
		HOST_API_URL_HTTPS = mContext.getResources().getString(R.string.HOST_API_URL_HTTPS);
		ICU_REPORT_FAILED_API_URL = mContext.getResources().getString(R.string.ICU_REPORT_FAILED_API_URL);
		ICU_API_URL = mContext.getResources().getString(R.string.ICU_API_URL);
		ICU_MD5_ENTRY_URL = mContext.getResources().getString(R.string.ICU_MD5_ENTRY_URL);
		// The workers are started and given handlers first. init calls getLooper, which waits
		// until that thread's looper exists, so once this loop ends every worker handler slot is
		// set.
		for (int i = 0; i < numWorkingThreads; i++) {
			Downloader worker = new Downloader(i);
			worker.setDaemon(true);
			worker.start();
			worker.init();
		}

		// The dispatcher is created last. When init returns, mHandler is set, and since this
		// happens inside the constructor, any caller holding the instance can post requests
		// safely.
		Dispatcher managerThread = new Dispatcher();
		managerThread.setDaemon(true);
		managerThread.start();
		managerThread.init();
	}

	/**
	 * Every add method ends here. The request is posted to the dispatcher thread rather than run,
	 * so the caller's thread never waits on the network.
	 */
	private void download(QueuedRequest qr) {
		Log.v("liushan", "download");
		Message msg = Message.obtain();
		msg.obj = qr;
		mHandler.sendMessage(msg);
	}

	/**
	 * The retry path uses this form. The dispatcher receives the request again after millisec and
	 * then competes for a free worker like any new request.
	 */
	private void download(QueuedRequest qr, int millisec) {
		Message msg = Message.obtain();
		msg.obj = qr;
		mHandler.sendMessageDelayed(msg, millisec);
	}

	/**
	 * Without a handler, the outcome is written only to the log on success and on failure alike.
	 * requestId keeps its default of 0.
	 */
	public void addApiRequest(List<NameValuePair> nameValuePairs) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.url = HOST_API_URI;
		qr.nameValuePairs = nameValuePairs;
		download(qr);
	}

	/**
	 * This works like the three-argument addApiRequest but posts to the HTTPS host URL read from
	 * resources.
	 */
	public void addHttpsApiRequest(List<NameValuePair> nameValuePairs, int requestId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = HOST_API_URL_HTTPS;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addApiRequest(List<NameValuePair> nameValuePairs, int requestId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = HOST_API_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	/**
	 * The URL is read from resources on every call instead of from a cached static field.
	 */
	public void addApiRequest_firstOpen(List<NameValuePair> nameValuePairs, int requestId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_FIRST_OPEN);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addApiRequest_reci(List<NameValuePair> nameValuePairs, int requestId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = HOST_API_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	/**
	 * type picks the endpoint: 0 for the patch file list, 1 for the entry MD5 record, 2 for the
	 * merge-failure report. Any other value leaves url null.
	 */
	public void addIURequest(List<NameValuePair> nameValuePairs, int type, int requestId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		switch (type) {
		case 0:
			qr.url = ICU_API_URL;
			break;
		case 1:
			qr.url = ICU_MD5_ENTRY_URL;
			break;
		case 2:
			qr.url = ICU_REPORT_FAILED_API_URL;
			break;
		}

		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	/**
	 * This overload posts to the partner host. applicationId travels with the request and comes
	 * back to the handler inside msg.obj.
	 */
	public void addApiRequest(List<NameValuePair> nameValuePairs, int requestId,
			int applicationId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.applicationId = applicationId;
		qr.url = mContext.getResources().getString(R.string.HOST_PARTNER_URI);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addApiRequest_detail(List<NameValuePair> nameValuePairs, int requestId,
			int applicationId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.applicationId = applicationId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_DETAIL);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addApiRequest_installed(List<NameValuePair> nameValuePairs, int requestId,
			 Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_INSTALLED);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	/**
	 * Detail requests are sent as GETs, and sb is appended unchanged to the base, so it must
	 * already hold any query string in encoded form. When the flag is true, the base comes from a
	 * resource. Otherwise the "detail_url" preference is used, or the default detail resource if
	 * that preference is empty or missing. For example, an empty preference with sb "?id=5" gives
	 * the default base followed by "?id=5".
	 */
	public void addTYAppDetails(String sb, Handler handler, int requestId, boolean isUmengClick) {
		Log.i("CDY", "addTYAppDetails");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeDeatil;
		qr.requestId = requestId;
		if (isUmengClick) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_UMENG_URI);
		} else {
			String url = PreferenceUtil.getString(mContext, "detail_url", "");
			Log.i("CDY", "addTYAppDetails url=" + url);
			if (!TextUtils.isEmpty(url)) {
				qr.url = url;
			} else {
				qr.url = mContext.getResources().getString(R.string.HOST_DEFAULT_DETAIL_URI);
			}
		}
		// Java string concatenation turns a null sb into the literal text "null" at the end of the
		// URL.
		qr.url += sb;
		qr.handler = handler;
		download(qr);

	}
	
	/**
	 * This differs from addTYAppDetails only in where the base comes from when the flag is false:
	 * a fixed resource string, not a preference. An empty resource falls back to the default
	 * detail URL.
	 */
	public void addTYAppDetails_chuancha(String sb, Handler handler, int requestId, boolean isUmengClick) {
		Log.i("CDY", "addTYAppDetails");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeDeatil;
		qr.requestId = requestId;
		if (isUmengClick) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_UMENG_URI);
		} else {
			String url = mContext.getResources().getString(R.string.HOST_TY_CHUANCHA_DETAIL);
			if (!TextUtils.isEmpty(url)) {
				qr.url = url;
			} else {
				qr.url = mContext.getResources().getString(R.string.HOST_DEFAULT_DETAIL_URI);
			}
		}
		qr.url += sb;
		qr.handler = handler;
		download(qr);

	}

	/**
	 * This method and the TY methods after it share one pattern: a form POST that accepts gzip,
	 * sent to an endpoint chosen by the method, with requestId returned in the reply message.
	 */
	public void addTYApiReqest(List<NameValuePair> nameValuePairs, Handler handler, int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_URI_2);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_activity_detail(List<NameValuePair> nameValuePairs,
			Handler handler, int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_ACTIVITY_DETAIL);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_activity_last(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_ACTIVITY_LAST);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_activity_all(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_ACTIVITY_ALL);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_topicAll(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_TOPIC_ALL);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_getPinglun(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_SEND_GETPINGLUN);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_pinglun(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_SEND_PINGLUN);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_reci(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_RECI);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_fenleiClicked(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_FENLEICLICKED);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_fenlei(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_FENLEI);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_banner(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_BINNER);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_zhuanti(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_ZHUANTI);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_tuijian(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_URI);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_paihang(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_PAIHANG);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_chuancha(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		Log.v("liushan", "addTYApiReqest");

		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_CHUANCHA);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_sousuo(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_SOUSUO);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_fankui(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_FANKUI);
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	/**
	 * type 1 posts to the log URL and type 2 to the account URL. Any other value leaves url null.
	 * The methods that follow use the same switch, each with its own type-2 endpoint.
	 */
	public void addTYApiReqest(List<NameValuePair> nameValuePairs, Handler handler, int requestId,
			int type) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		if (1 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LOG_URI);
		} else if (2 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_ACCOUNT_URI);
		}
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	
	public void addTYApiReqest_myGift(List<NameValuePair> nameValuePairs, Handler handler, int requestId,
			int type) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		if (1 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LOG_URI);
		} else if (2 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LIBAO_ME);
		}
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	public void addTYApiReqest_myGiftBound(List<NameValuePair> nameValuePairs, Handler handler, int requestId,
			int type) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		if (1 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LOG_URI);
		} else if (2 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LIBAO_ME);
		}
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	
	
	public void addTYApiReqest_download(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId, int type) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		if (1 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_DOWNLOAD);
		} else if (2 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_ACCOUNT_URI);
		}
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addTYApiReqest_login(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId, int type) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		if (1 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LOG_URI);
		} else if (2 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LOGIN);
		}
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	public void addTYApiReqest_libao_get(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId, int type) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		if (1 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LOG_URI);
		} else if (2 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LIBAO_GET);
		}
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	public void addTYApiReqest_libao_all(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId, int type) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		if (1 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LOG_URI);
		} else if (2 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LIBAO_ALL);
		}
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	
	public void addTYApiReqest_inbox(List<NameValuePair> nameValuePairs, Handler handler,
			int requestId, int type) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		if (1 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_LOG_URI);
		} else if (2 == type) {
			qr.url = mContext.getResources().getString(R.string.HOST_TY_ACCOUNT_URI);
		}
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	/**
	 * The pairs go into the query string, and requestTypeAnZhi makes doDownload send a GET. The
	 * pairs kept in nameValuePairs therefore do not become a request body.
	 */
	public void addAnzhiApiReqest(List<NameValuePair> nameValuePairs, int requestId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeAnZhi;
		qr.requestId = requestId;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		StringBuffer sb = new StringBuffer(HOST_ANZHI_URI);
		// Values are URL-encoded and appended, so the base URI must already end in a query
		// separator. For example, a base ending in "?" with pairs a=1 and b=2 gives "...?a=1&b=2".
		// An empty list leaves the base URI unchanged, and a null list throws here.
		for (NameValuePair vp : nameValuePairs) {
			sb.append(vp.getName()).append("=").append(Uri.encode(vp.getValue())).append("&");
		}
		// This drops the separator left after the last pair, so "...?a=1&b=2&" becomes
		// "...?a=1&b=2". With an empty list nothing was added, so a base URI that itself ends in
		// "&" loses that character.
		if (sb.toString().endsWith("&")) {
			sb = sb.deleteCharAt(sb.length() - 1);
		}
		qr.url = sb.toString();
		download(qr);
	}

	/**
	 * The query string is built the same way, but requestTypeApi makes doDownload send a POST to
	 * that URL with the same pairs again as a form body.
	 */
	public void addGameApiReqest(List<NameValuePair> nameValuePairs, int requestId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		StringBuffer sb = new StringBuffer(HOST_GAME_URI);
		for (NameValuePair vp : nameValuePairs) {
			sb.append(vp.getName()).append("=").append(Uri.encode(vp.getValue())).append("&");
		}
		if (sb.toString().endsWith("&")) {
			sb = sb.deleteCharAt(sb.length() - 1);
		}
		qr.url = sb.toString();
		Log.i("zzw", "search url " + qr.url);
		download(qr);
	}

	/**
	 * This is the same as addGameApiReqest, except that the base URL comes from the HOST_TY_SOUSUO
	 * resource on each call.
	 */
	public void addGameApiReqest_sousuo(List<NameValuePair> nameValuePairs, int requestId,
			Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		StringBuffer sb = new StringBuffer(mContext.getResources().getString(R.string.HOST_TY_SOUSUO));
		for (NameValuePair vp : nameValuePairs) {
			sb.append(vp.getName()).append("=").append(Uri.encode(vp.getValue())).append("&");
		}
		if (sb.toString().endsWith("&")) {
			sb = sb.deleteCharAt(sb.length() - 1);
		}
		qr.url = sb.toString();
		Log.e("TAG", "search url " + qr.url);
		download(qr);

	}

	/**
	 * The pairs are posted as a form to HOST_QIHU_URI followed by "/search/". Type 2 is built like
	 * the API type: a POST that accepts gzip.
	 */
	public void addQihuApiReqest(List<NameValuePair> nameValuePairs, int requestId, String action,
			Handler handler) {
		Log.v("CDY", "addQihuApiReqest");
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeQihu;
		qr.requestId = requestId;
		qr.url = HOST_QIHU_URI + "/search/";
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);

	}

	/**
	 * 添加日志上传请求
	 * 
	 * @param nameValuePairs
	 * @param data
	 * @param logName
	 * @param handler
	 */
	public void addLogRequest(List<NameValuePair> nameValuePairs, byte[] data, String logName,
			Handler handler) {
		// Log uploads are posted as a form of nameValuePairs without the gzip header. The reply
		// body is never read, and the handler gets result as Integer 1 for HTTP 200 and 0 for any
		// other status.
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeLog;
		qr.url = mContext.getResources().getString(R.string.HOST_TY_URI);
		qr.nameValuePairs = nameValuePairs;
		qr.logContent = data;
		qr.logName = logName;
		qr.handler = handler;
		download(qr);
	}

	/**
	 * Nothing on the request is reset: the retry count, result and responseHttpCode keep their
	 * values. A request that has already used all its retries therefore gets one attempt and then
	 * fails straight to MSGCODE_HTTP_ERROR.
	 */
	public void retryRequest(QueuedRequest qr) {
		download(qr);
	}

	/**
	 * This posts a form to the host loaded from the HOST_API_URL resource and carries
	 * applicationId back to the handler.
	 */
	public void addYingYongHuiApiReqest(List<NameValuePair> nameValuePairs, int requestId,
			int applicationId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.applicationId = applicationId;
		qr.url = HOST_API_YINGYONGHUI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
/**
 * 升级检测
 * @param nameValuePairs
 * @param requestId
 * @param handler
 */
	public void addTYUpdateApiRequest(List<NameValuePair> nameValuePairs, int requestId,
			Handler handler) {
		// This is an update check, sent as a form POST to HOST_TY_UPDATE_URI.
		// addTYUpdateApiRequest_gengxin below builds an identical request.
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = HOST_TY_UPDATE_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	public void addTYUpdateApiRequest_gengxin(List<NameValuePair> nameValuePairs, int requestId,
			Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = HOST_TY_UPDATE_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addHttpsApiRequestNew(List<NameValuePair> nameValuePairs, int requestId,
			Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		// doDownload treats requestOneKeyRes exactly like requestTypeApi, as a form POST that
		// accepts gzip. The separate type only reaches the handler through msg.obj.
		qr.requestType = QueuedRequest.requestOneKeyRes;
		qr.requestId = requestId;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addHttpsApiRequestNewOneKey(List<NameValuePair> nameValuePairs, int requestId,
			Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestOneKeyRes;
		qr.requestId = requestId;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addHttpsApiRequestNewToLogin(List<NameValuePair> nameValuePairs, int requestId,
			Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestOneKeyLogin;
		qr.requestId = requestId;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	/**
	 * 上传头像
	 * 
	 * @param nameValuePairs
	 * @param bitmapFile
	 * @param paramsjson
	 * @param requestId
	 * @param handler
	 */
	public void addHttpsApiRequestHeadImage(List<NameValuePair> nameValuePairs, File bitmapFile,
			String paramsjson, int requestId, Handler handler) {
		// This is sent as a multipart POST with two parts: "param" holds paramsjson and "photo"
		// holds the file. Only those two fields form the body.
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestHeadImage;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.file = bitmapFile;
		qr.paramsjson = paramsjson;
		qr.requestId = requestId;
		qr.handler = handler;
		download(qr);

	}

	/**
	 * No requestId is set, so the handler sees requestId 0 together with requestType
	 * requestCheckAcc.
	 */
	public void addHttpsApiRequestCheckAcc(List<NameValuePair> nameValuePairs, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestCheckAcc;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addHttpsApiRequestCheckAccOneKey(List<NameValuePair> nameValuePairs, int requestId, Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestCheckAcc;
		qr.requestId = requestId;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	/**
	 * 校验密码是否正确
	 */
	public void checkPwdIsCorrect(List<NameValuePair> nameValuePairs,
			int requestId, Handler handler) {
		// This uses requestTypeApi but the CS host, so it is a plain form POST that accepts gzip.
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestTypeApi;
		qr.requestId = requestId;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}

	public void addHttpsApiRequestNewTo(List<NameValuePair> nameValuePairs, int requestId,
			Handler handler) {
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestOneKeyLogin;
		qr.requestId = requestId;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	/**
	 * openid账号是否存在
	 * 
	 * @param nameValuePairs
	 * @param requestId
	 * @param handler
	 */
	public void checkOpenIdAccountIsHave(List<NameValuePair> nameValuePairs, int requestId,
			Handler handler) {
		// This is a form POST to the CS host, typed requestCheckAcc and carrying requestId back to
		// the handler.
		QueuedRequest qr = new QueuedRequest();
		qr.requestType = QueuedRequest.requestCheckAcc;
		qr.requestId = requestId;
		qr.url = HOST_CS_URI;
		qr.nameValuePairs = nameValuePairs;
		qr.handler = handler;
		download(qr);
	}
	/**
	 * This mutable carrier passes from the caller to the dispatcher, to a worker, and back to the
	 * handler. The same object is reused across retries, so a field written by a failed attempt,
	 * such as responseHttpCode, stays visible on later attempts.
	 */
	public static class QueuedRequest {
		/**
		 * doDownload groups these codes as follows. Types 1, 2, 7, 8 and 10 become form POSTs that
		 * accept gzip, type 3 becomes a form POST without it, types 4 and 5 become GETs, and type
		 * 9 becomes a multipart POST. Any other value fails on every attempt until its retries run
		 * out.
		 */
		public static final int requestTypeApi = 1;
		public static final int requestTypeQihu = 2;
		public static final int requestTypeLog = 3;
		public static final int requestTypeAnZhi = 4;
		public static final int requestTypeDeatil = 5;
		public static final int requestOneKeyRes = 7;
		public static final int requestOneKeyLogin = 8;
		public static final int requestHeadImage = 9;
		public static final int requestCheckAcc = 10;

		/**
		 * This travels with the request unchanged and comes back to the handler in msg.obj.
		 */
		public int applicationId;
		public String logName;
		public List<NameValuePair> nameValuePairs;
		public String url;
		/**
		 * This counts the remaining retries. Each failed attempt lowers it by one before the
		 * request is requeued.
		 */
		public int retry = MAX_RETRY_TIMES;
		public String packageName;
		public int requestType;
		/**
		 * This holds the body as a String for every type except log uploads, where it holds
		 * Integer 1 or 0. After a failed attempt it keeps whatever it held before.
		 */
		public Object result;
		public Handler handler;
		public int requestId;
		/**
		 * This is set whenever a response with a status line arrives. A success message can
		 * therefore carry a non-200 code, such as 404 or 500, together with its body.
		 */
		public int responseHttpCode;
		/**
		 * doDownload neither reads nor changes this, so it stays true.
		 */
		public boolean checkAvailable = true;
		public byte[] logContent;
		public File file;
		public String paramsjson;
	}

	private class Dispatcher extends HandlerThread {
		public Dispatcher() {
			super("dispatcher");
		}

		/**
		 * mHandler is bound to this thread's looper, so every request from any caller is
		 * dispatched one at a time on this single thread.
		 */
		public void init() {
			mHandler = new Handler(getLooper()) {
				public void handleMessage(Message msg) {
					processMessage(msg);
				}
			};
		}

		/**
		 * Only this thread sets bits, and the workers only clear them. A bit found clear here
		 * therefore stays clear until it is set below, so the unlocked read is enough. A stale
		 * read can only show a worker as still busy, which delays dispatch but never double-books
		 * a worker.
		 */
		private void processMessage(Message msg) {
			// When all six bits are set (0x3f), the request is reposted one second later instead
			// of waiting, which keeps this thread free. A new Message is needed because the looper
			// recycles msg after handleMessage returns. A reposted request can be overtaken by
			// requests posted after it.
			if (busyWorkingThreadBits == allWorkingThreadBits) {
				Message repost = Message.obtain();
				repost.obj = msg.obj;
				mHandler.sendMessageDelayed(repost, 1000);
				return;
			}

			// The lowest free index wins. For example, bits 000101 (workers 0 and 2 busy) give
			// threadid 1. Since the all-busy case has already returned, the loop always finds a
			// free worker.
			int threadid = -1;
			for (int i = 0; i < numWorkingThreads; i++) {
				if ((busyWorkingThreadBits & (1 << i)) == 0) {
					threadid = i;
					break;
				}
			}
			// The dispatcher and the six workers change the mask: each change is atomic.
			synchronized (HttpManager.this) {
				busyWorkingThreadBits |= (1 << threadid);
			}

			// A fresh Message is posted for the same reason as above: msg belongs to the
			// dispatcher's looper until this method returns.
			Message send = Message.obtain();
			send.obj = msg.obj;
			threadHandlers[threadid].sendMessage(send);
		}
	}

	/**
	 * 负责下载的线程，
	 */
	private class Downloader extends HandlerThread {
		/**
		 * This is both the index into threadHandlers and the bit position in
		 * busyWorkingThreadBits.
		 */
		private int id;
		/**
		 * Each worker owns its own client and uses it only on its own thread, so no client is
		 * shared between workers.
		 */
		HttpClient httpClient;

		public Downloader(int id) {
			super("worker" + id);
			this.id = id;
		}

		/**
		 * This is called from the constructor's thread, after start. getLooper waits until this
		 * thread has prepared its looper, so the handler is always bound to the worker's own
		 * thread.
		 */
		public void init() {
			httpClient = new IWHttpsClient(mContext);
			threadHandlers[id] = new Handler(getLooper()) {
				public void handleMessage(Message msg) {
					// An exception that escapes doDownload skips that method's retry and reporting
					// steps, so such a request ends with only a log entry. The busy bit is still
					// cleared below.
					try {
						if (msg != null && msg.obj != null) {
							Log.v("liushan", "QueuedRequest=" + ((QueuedRequest) msg.obj).toString());
							doDownload((QueuedRequest) msg.obj);
						}
					} catch (Exception e) {
						Log.i("http_result", "Exception! " + e.getMessage());
						e.printStackTrace();
					}
					// release
					synchronized (HttpManager.this) {
						busyWorkingThreadBits &= ~(1 << id);
					}
				}
			};
		}

		/**
		 * This works in two phases: first build a request that fits requestType, then execute it
		 * and turn the outcome into a reply message or a retry. error carries failure from the
		 * first phase into the second.
		 */
		private void doDownload(QueuedRequest r) {
			boolean error = false;

			HttpUriRequest request = null;

			if (r.requestType == QueuedRequest.requestTypeApi
					|| r.requestType == QueuedRequest.requestTypeQihu
					|| r.requestType == QueuedRequest.requestOneKeyRes
					|| r.requestType == QueuedRequest.requestOneKeyLogin
					|| r.requestType == QueuedRequest.requestCheckAcc) {
				// Turning off Expect: 100-continue makes the client send the body right after the
				// headers, instead of waiting for an interim reply from the server first.
				HttpPost postRequest = new HttpPost(r.url);
				postRequest.addHeader("Accept-Encoding", "gzip");
				postRequest.getParams().setBooleanParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				try {
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(r.nameValuePairs,
							"utf-8");
					postRequest.setEntity(formEntity);

				} catch (UnsupportedEncodingException e) {
					error = true;
					Log.e("HttpManager", e.getMessage(), e);
				}
				request = postRequest;
			} else if (r.requestType == QueuedRequest.requestTypeLog) {
				HttpPost postRequest = new HttpPost(r.url);
				postRequest.getParams().setBooleanParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				try {
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(r.nameValuePairs,
							"utf-8");
					postRequest.setEntity(formEntity);

				} catch (UnsupportedEncodingException e) {
					error = true;
					Log.e("HttpManager", e.getMessage(), e);
				}
				request = postRequest;
			} else if (r.requestType == QueuedRequest.requestTypeAnZhi
					|| r.requestType == QueuedRequest.requestTypeDeatil) {
				// A GET has no body, so the URL must already carry the full query string built by
				// the add method.
				request = new HttpGet(r.url);
			} else if (r.requestType == QueuedRequest.requestHeadImage) {
				HttpPost postRequest = new HttpPost(r.url);
				postRequest.addHeader("Accept-Encoding", "gzip");
				postRequest.getParams().setBooleanParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				try {
					// The StringBody constructor can throw UnsupportedEncodingException, which is
					// caught below as a failed attempt.
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("param", new StringBody(r.paramsjson));
					entity.addPart("photo", new FileBody(r.file));
					postRequest.setEntity(entity);

				} catch (UnsupportedEncodingException e) {
					error = true;
					Log.e("HttpManager", e.getMessage(), e);
				}
				request = postRequest;
			}

			Log.v("HttpManager", "r.url=" + r.url + " error=" + error);
			NetworkUtil.resetHttpClientWap(mContext, httpClient);

			// This branch covers the types whose reply body is read into result. The log type
			// follows in its own branch, and any other type ends in the final else.
			if (!error
					&& (r.requestType == QueuedRequest.requestTypeApi
							|| r.requestType == QueuedRequest.requestTypeAnZhi
							|| r.requestType == QueuedRequest.requestTypeQihu || r.requestType == QueuedRequest.requestTypeDeatil
							|| r.requestType == QueuedRequest.requestOneKeyRes
							|| r.requestType == QueuedRequest.requestOneKeyLogin
							|| r.requestType == QueuedRequest.requestHeadImage
							|| r.requestType == QueuedRequest.requestCheckAcc)) {
				try {
					StringBuffer sb = new StringBuffer();
					HttpResponse response = httpClient.execute(request);
					
					Log.v("HttpManager", "request=" + request);

					StatusLine status = response.getStatusLine();

					if (status != null) {
						// The status code is stored before the body is read, so even a failed read
						// leaves the code on the request for the next attempt.
						r.responseHttpCode = status.getStatusCode();
					}

					String encoding = "";
					Header contentEncodeing = response.getFirstHeader("Content-Encoding");
					if (contentEncodeing != null) {
						encoding = contentEncodeing.getValue();
					}

					InputStreamReader reader = null;
					// The match is exact, so a header such as "GZIP" or "x-gzip" takes the plain
					// path. The gzip path decodes with the default charset, while the plain path
					// uses UTF-8.
					if (encoding.equals("gzip")) {
						reader = new InputStreamReader(new GZIPInputStream(response.getEntity()
								.getContent()));
					} else {
						reader = new InputStreamReader(response.getEntity().getContent(), "utf-8");
					}

					// For example, a body of 2500 characters is read as 1024, 1024 and 452
					// characters, and then -1 ends the loop.
					char[] buffer = new char[BUFSIZE];
					while (true) {
						int len = reader.read(buffer, 0, buffer.length);
						if (len == -1) {
							break;
						}
						sb.append(buffer, 0, len);
					}
					// result is set before close. If close throws, the attempt still counts as
					// failed and is retried, even though result already holds the body.
					r.result = sb.toString();
					reader.close();
				} catch (ClientProtocolException e) {
					error = true;
					Log.w("HttpManager", e.getMessage(), e);
				} catch (IOException e) {
					error = true;
					Log.w("HttpManager", e.getMessage(), e);
					// releases the connection that a failed read of the body still holds
					request.abort();
				} catch (Throwable e) {
					// Any other throwable, errors included, also counts as a failed attempt and is
					// retried, but it is not logged.
					error = true;
				}
			} else if (!error && r.requestType == QueuedRequest.requestTypeLog) {
				{
					try {
						HttpResponse response = httpClient.execute(request);
						// For log uploads the response body is not read: the request is aborted,
						// which frees the worker's connection for its next request. result is 1 on
						// HTTP 200 and 0 otherwise. A non-200 status still counts as a successful
						// attempt, so it is not retried.
						r.result = 0;
						if (response != null) {
							StatusLine status = response.getStatusLine();
							if (status != null) {
								int responseHttpCode = status.getStatusCode();
								android.util.Log.e("log", "status is " + status);
								if (responseHttpCode == HttpStatus.SC_OK) {
									r.result = 1;
								}
								r.responseHttpCode = responseHttpCode;
							}
						}
						request.abort();

					} catch (ClientProtocolException e) {
						error = true;
						Log.w("HttpManager", e.getMessage(), e);
					} catch (IOException e) {
						error = true;
						Log.w("HttpManager", e.getMessage(), e);
					} catch (Throwable e) {
						error = true;
					}
				}
			} else {
				// This is reached for an unknown type, or when building the request failed. Either
				// way the attempt fails and goes to the retry logic below.
				error = true;
				Log.w("HttpManager", "Not defined requestType: " + r.requestType);
			}

			// Success means no exception occurred, not that the status was 200. The reply reaches
			// the caller's handler thread while this worker moves on.
			if (!error) {
				if (r.handler == null) {
					// No message
					Log.i("http_result", "Success with no response");
				} else {
					r.handler.sendMessage(r.handler.obtainMessage(MSGCODE_HTTP_RESPONSE, r));
					Log.i("http_result", "Success with response");
				}

			} else if (r.retry > 0) {
				// Retry again
				r.retry--;
				// The request goes back through the dispatcher after 1000 ms, so the retry may run
				// on a different worker. With the default retry of 5, the sixth consecutive
				// failure reaches the branch below.
				download(r, 1000);
			} else {
				// Once the retries are used up, a request without a handler fails silently apart
				// from the log. Otherwise MSGCODE_HTTP_ERROR is sent with the request, including
				// any responseHttpCode from the last attempt.
				if (r.handler == null) {
					Log.i("http_result", "Failed with no response");
				} else {
					Log.i("http_result", "Failed");
					r.handler.sendMessage(r.handler.obtainMessage(MSGCODE_HTTP_ERROR, r));
				}
			}
		}
	}

}
