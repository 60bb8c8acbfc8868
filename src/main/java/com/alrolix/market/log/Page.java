package com.alrolix.market.log;

import java.util.LinkedHashMap;
import java.util.Map;

/** Where an action happened, for the client logs: a page name and its extras, e.g. "Detail?assetId=3". */
public class Page {

	private final String mName;
	private final LinkedHashMap<String, Object> mExtras = new LinkedHashMap<String, Object>();

	public Page() {
		this("");
	}

	public Page(String name) {
		mName = name;
	}

	/** A copy of this page with one more extra. */
	public Page putExtra(String key, Object value) {
		Page page = new Page(mName);
		page.mExtras.putAll(mExtras);
		page.mExtras.put(key, value);
		return page;
	}

	public String getPage() {
		StringBuilder sb = new StringBuilder(mName);
		char sep = '?';
		for (Map.Entry<String, Object> e : mExtras.entrySet()) {
			sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
			sep = '&';
		}
		return sb.toString();
	}

	/** The page of the item at index. */
	public static Page getPageItem(Page page, int index) {
		return page.putExtra("index", index);
	}

	/** What a download started from the item at index records as its origin. */
	public static String getDownloadPage(Page page, int index) {
		return getPageItem(page, index).getPage();
	}
}
