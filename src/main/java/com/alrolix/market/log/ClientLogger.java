package com.alrolix.market.log;

import java.util.List;

import android.content.Context;

import com.alrolix.market.model.Asset;
import com.alrolix.market.util.Log;

/** The client's action and display log: one line per event in the device log. */
public class ClientLogger {

	private static final String TAG = "ClientLogger";

	private static void log(String action, String detail) {
		Log.i(TAG, action + " " + detail);
	}

	private static String page(Page page) {
		return page == null ? "" : page.getPage();
	}

	private static String ids(List<Asset> assets) {
		StringBuilder sb = new StringBuilder("[");
		if (assets != null) {
			for (Asset asset : assets) {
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
		log("downloadClick", page(page) + " pos=" + position + " id=" + assetId + " " + action + " " + extra);
	}

	public static void addDisplayListLog(Context context, Page page, int start, int count, List<Asset> assets,
			String listType) {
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

	public static void addInfoAPIResponseTimeLog(Context context, long responseMillis, long serverTime) {
		log("responseTime", responseMillis + "ms server=" + serverTime);
	}
}
