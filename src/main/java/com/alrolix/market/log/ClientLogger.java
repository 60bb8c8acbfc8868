/*
 * Turns client events such as launches, tab and list clicks, list displays, detail actions,
 * comments, errors and response times into one info line each in the device log. Each event goes
 * through the private log helper, which puts the action name first. page() flattens Page objects
 * and ids() flattens asset lists. Only the download-state method does more: it builds a JSON body
 * from the Account and the package, hands it to HttpManager with the caller's Handler and
 * requestId, then writes its own line. No method keeps state between calls.
 */
package com.alrolix.market.log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;
import android.os.Handler;

import com.alrolix.market.MarketApplication;
import com.alrolix.market.json.JsonParams;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.util.Log;

/** The client's action and display log: one line per event in the device log. */
public class ClientLogger {

	/**
	 * Every line goes under this one tag, so all client events can be filtered together.
	 */
	private static final String TAG = "ClientLogger";

	/**
	 * Joins action and detail with one space: action "tab" and detail "home tab=2" give "tab home
	 * tab=2".
	 */
	private static void log(String action, String detail) {
		Log.i(TAG, action + " " + detail);
	}

	/**
	 * A null page becomes an empty string, so callers may pass null.
	 */
	private static String page(Page page) {
		return page == null ? "" : page.getPage();
	}

	/**
	 * Writes asset ids as a bracketed comma list: ids 4 and 7 give "[4,7]", and a null or empty
	 * list gives "[]". A null element in the list throws a NullPointerException.
	 */
	private static String ids(List<Asset> assets) {
		StringBuilder sb = new StringBuilder("[");
		if (assets != null) {
			for (Asset asset : assets) {
				// A length above 1 means an id already follows the opening bracket, so a comma
				// goes before the next one.
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(asset.id);
			}
		}
		return sb.append(']').toString();
	}

	public static void addActionLaunchLog(Context context, String fromPage) {
		log("launch", "from=" + fromPage);
	}

	public static void addActionTab2ClickLog(Context context, String page, int tabId) {
		log("tab", page + " tab=" + tabId);
	}

	public static void addActionListClickLog(Context context, Page page, String extra, int position, int assetId) {
		log("listClick", page(page) + " pos=" + position + " id=" + assetId + " " + extra);
	}

	public static void addActionListDLClickLog(Context context, Page page, String extra, int position, int assetId,
			String action) {
		// The action string sits between the id and the extra, so a line reads "downloadClick
		// <page> pos=3 id=12 <action> <extra>".
		log("downloadClick", page(page) + " pos=" + position + " id=" + assetId + " " + action + " " + extra);
	}

	public static void addDisplayListLog(Context context, Page page, int start, int count, List<Asset> assets,
			String listType) {
		// Records the window shown: start 20, count 10 and assets with ids 5 and 9 log "display
		// <page> <listType> start=20 count=10 [5,9]".
		log("display", page(page) + " " + listType + " start=" + start + " count=" + count + " " + ids(assets));
	}

	public static void addDisplayListDetailLog(Context context, Page page, int start, int count, List<Asset> assets) {
		log("displayDetail", page(page) + " start=" + start + " count=" + count + " " + ids(assets));
	}

	public static void addActionDetailLaunchLog(Context context, Page page) {
		log("detailOpenApp", page(page));
	}

	public static void addActionDetailMoreDescriptionLog(Context context, Page page) {
		log("detailMore", page(page));
	}

	public static void addActionDetailScreenshotLog(Context context, Page page) {
		log("detailScreenshot", page(page));
	}

	public static void addActionAddCommentLog(Context context, int assetId) {
		log("comment", "id=" + assetId);
	}

	public static void addActionAddReplyLog(Context context, int commentId, int assetId) {
		log("reply", "comment=" + commentId + " id=" + assetId);
	}

	public static void addActionErrorLog(Context context, String error) {
		log("error", error);
	}

	/**
	 * responseMillis gets an "ms" suffix, while serverTime is printed raw.
	 */
	public static void addInfoAPIResponseTimeLog(Context context, long responseMillis, long serverTime) {
		log("responseTime", responseMillis + "ms server=" + serverTime);
	}

	/** Tells the market server that a package was downloaded, opened or updated; the answer goes to handler. */
	public static void addDownloadStateLogToTY(Context context, String pkgName, String versionCode,
			String versionName, int state, int requestId, Handler handler, String actionCode, String actionId) {
		// The account supplies the UID and TYID that go into the body, next to the package, state,
		// action fields and the activity id found for the package.
		Account account = Account.getInstance(context);
		String json = JsonParams.getDownloadStateLog(context, pkgName, versionCode, account.getUID(),
				account.getTYID(), state, actionCode, actionId, MarketApplication.getTYActivityIdByPackageName(pkgName));
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("param", json));
		// The body goes out as the single form field "param", the same shape HttpService uses for
		// its JSON requests.
		HttpManager.getInstance(context).addTYApiReqest_download(pairs, handler, requestId, 1);
		// The local line holds only the package, version code and state, not the account ids or
		// action fields.
		log("downloadState", pkgName + " " + versionCode + " state=" + state);
	}
}
