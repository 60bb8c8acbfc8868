/*
 * Turns a response body into a T, as each subclass defines, and reads the service's error answer.
 */
package com.zendalia.data.content.raw;

import com.zendalia.data.common.HttpUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public abstract class RawParser<T> {

	public abstract T parse(HttpResponse response);

	/**
	 * The server's error answer {"errorCode":…, "errorMessage":…}, or null when the body holds none.
	 */
	public HjErrorResponseModel parseError(HttpResponse response) {
		try {
			JSONObject obj = new JSONObject(HttpUtils.getResponseString(response));
			HjErrorResponseModel error = new HjErrorResponseModel();
			// getInt throws when errorCode is missing, so a body without it yields null.
			error.errorCode = obj.getInt("errorCode");
			error.errorMessage = obj.optString("errorMessage");
			return error;
		} catch (Exception e) {
			return null;
		}
	}
}
