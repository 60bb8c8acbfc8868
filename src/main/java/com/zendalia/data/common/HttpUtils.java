package com.zendalia.data.common;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * The body as UTF-8 text, or null when there is none or it can't be read.
	 */
	public static String getResponseString(HttpResponse response) {
		try {
			return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
