/*
 * Records user behaviour as JSON events in this instance's EventQueue, POSTed to the base URL plus
 * "event" under ConfigurationBre's policy, and fetches recommendations by GET from the base URL
 * plus "rec". Each behaviour method names an action and hands name/value pairs to add, which
 * builds the event and reads the policy, interval and cache limit at that moment. The
 * recommendation methods differ only in the kind they send; ask runs each request on a new thread
 * and posts the outcome to the caller's Handler.
 */
package com.brarizo.mobile;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * The recommendation-engine (BRE) side of BfdAgent: user behaviour, queued and reported to the
 * collector by ConfigurationBre's policy, and recommendations asked of the recommender and
 * handed to the caller's Handler as a RecommendResult. Both URLs are the setting "bfd.bre.url"
 * (a system property), which points at the local server unless set otherwise.
 */
public class MobileBREHelper {
	/**
	 * Read once when the class loads; both endpoints append their suffix directly, so a value set
	 * here needs its trailing slash.
	 */
	static final String URL = System.getProperty("bfd.bre.url", "http://127.0.0.1:18765/bfd/bre/");

	/** A recommender's answer: its request id and the recommended items. */
	public static class RecommendResult {
		/**
		 * Empty when the answer has no requestId, null when the request failed.
		 */
		public String recommendRequestId;
		/**
		 * Null when the answer has no result array or the request failed.
		 */
		public JSONArray result;
	}

	private final EventQueue mQueue = new EventQueue();
	private long mLastPause;

	public static MobileBREHelper createInstance() {
		return new MobileBREHelper();
	}

	/**
	 * fields alternate name and value; EventQueue.event turns maps into JSON objects and arrays
	 * into JSON arrays.
	 */
	private void add(String action, Object... fields) {
		ConfigurationBre c = ConfigurationBre.getInstance();
		mQueue.add(EventQueue.event(action, fields), URL + "event", c.getReportPolicy(), c.getReportIntervalMillis(),
				c.getCachedRequestLimit());
	}

	public void onResume(Context context) {
		// There is no per-instance session time here; mLastPause starts at 0, so the first resume
		// always queues a launch.
		if (System.currentTimeMillis() - mLastPause > ConfigurationBre.getInstance().getSessionTimeoutMillis()) {
			add("launch");
			if (ConfigurationBre.getInstance().getReportPolicy() == ReportPolicy.AT_LAUNCH) {
				mQueue.report(URL + "event");
			}
		}
	}

	public void onPause(Context context) {
		mLastPause = System.currentTimeMillis();
	}

	public void onVisit(Context context, String iid, Map<String, String> params) {
		add("visit", "iid", iid, "params", params);
	}

	public void onAddCart(Context context, String iid, double price, int num, Map<String, String> params) {
		add("add_cart", "iid", iid, "price", price, "num", num, "params", params);
	}

	public void onRmCart(Context context, String iid, Map<String, String> params) {
		add("rm_cart", "iid", iid, "params", params);
	}

	public void onOrder(Context context, String orderId, String[] itemIds, double[] prices, int[] nums,
			double totalMoney, Map<String, String> params) {
		// The item, price and count arrays go as three separate JSON arrays exactly as given,
		// matched only by position.
		add("order", "order_id", orderId, "iids", itemIds, "prices", prices, "nums", nums, "total", totalMoney,
				"params", params);
	}

	public void onPay(Context context, String userId, String orderId, String[] itemIds, double[] prices, int[] nums,
			double totalMoney, Map<String, String> params) {
		add("pay", "uid", userId, "order_id", orderId, "iids", itemIds, "prices", prices, "nums", nums,
				"total", totalMoney, "params", params);
	}

	public void onSearch(Context context, String queryString, Map<String, String> params) {
		add("search", "query", queryString, "params", params);
	}

	public void onEvent(Context context, String action, String iid, Map<String, String> params) {
		add("event", "event", action, "iid", iid, "params", params);
	}

	public void onPosition(Context context, double latitude, double longitude, Map<String, String> params) {
		add("position", "lat", latitude, "lng", longitude, "params", params);
	}

	public void onFeedback(Context context, String recRequestId, String iid, Map<String, String> params) {
		add("feedback", "rid", recRequestId, "iid", iid, "params", params);
	}

	public void onDFeedback(Context context, String[] recRequestIds, Map<String, String> params) {
		add("dfeedback", "rids", recRequestIds, "params", params);
	}

	public void onAddItem(Context context, String iid, Map<String, Object> propertyParams) {
		add("add_item", "iid", iid, "params", propertyParams);
	}

	public void onRmItem(Context context, String iid, Map<String, Object> propertyParams) {
		add("rm_item", "iid", iid, "params", propertyParams);
	}

	public void onAddUser(Context context, String uid, Map<String, Object> propertyParams) {
		add("add_user", "uid", uid, "params", propertyParams);
	}

	/**
	 * The array goes into the event as it is.
	 */
	public void onInStalledApp(Context context, JSONArray installed) {
		add("installed_app", "apps", installed);
	}

	public void onPageStart(Context context, String pageName) {
		add("page_start", "name", pageName);
	}

	public void onPageEnd(Context context, String pageName) {
		add("page_end", "name", pageName);
	}

	public void recommend(Context context, String columnId, Map<String, String> contexts, Handler handler) {
		ask("recommend", columnId, contexts, handler);
	}

	public void recommendX(Context context, String columnId, Map<String, String> contexts, Handler handler) {
		ask("recommendX", columnId, contexts, handler);
	}

	public void recommendSearch(Context context, String columnId, Map<String, String> contexts, Handler handler) {
		// Sends the kind "search" to the recommender; the behaviour event of that name comes from
		// onSearch.
		ask("search", columnId, contexts, handler);
	}

	public void recommendP(Context context, String[] columnIds, Map<String, String> contexts, Handler handler) {
		// Column ids are joined with commas, e.g. {a, b} gives column=a,b.
		ask("recommendP", TextUtils.join(",", columnIds), contexts, handler);
	}

	/** Asks the recommender on a thread of its own; a failed request hands on a null result. */
	private void ask(final String kind, final String columns, final Map<String, String> contexts, final Handler handler) {
		// Uri.Builder encodes each query value, so contexts may hold characters that are special
		// in a URL.
		Uri.Builder uri = Uri.parse(URL + "rec").buildUpon().appendQueryParameter("kind", kind)
				.appendQueryParameter("column", columns);
		if (contexts != null) {
			for (Map.Entry<String, String> e : contexts.entrySet()) {
				uri.appendQueryParameter(e.getKey(), e.getValue());
			}
		}
		final String url = uri.build().toString();
		// A new thread per request, so the caller never waits on the network.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RecommendResult result = new RecommendResult();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole body as one token; an empty body throws and ends like a failed
					// request.
					JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					result.recommendRequestId = answer.optString("requestId");
					result.result = answer.optJSONArray("result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A message with what 0 and the result is sent in every case, so the handler gets
				// a result with null fields after a failure, on the handler's own thread.
				handler.sendMessage(handler.obtainMessage(0, result));
			}
		}).start();
	}
}
