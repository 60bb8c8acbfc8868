/*
 * Turns a resource-status HTTP response into an HjGameResStatus holding the strategy, video and
 * news counts taken from the first element of the JSON "info" array.
 */
package com.zendalia.data.content.raw.utility;

import android.text.TextUtils;

import com.zendalia.data.common.HttpUtils;
import com.zendalia.data.content.raw.RawParser;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameResStatusParser extends RawParser<HjGameResStatus>{

	@Override
	public HjGameResStatus parse(HttpResponse response) {

		String strResponse = HttpUtils.getResponseString(response);
		// An empty body, a body without "info" or malformed JSON all yield null, which
		// GameResStatusRequest reports as a parse failure.
		if (!TextUtils.isEmpty(strResponse)) {
			try {
				JSONObject obj = new JSONObject(strResponse);
				if (obj.has("info")) {
					return parseStatus(obj);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static HjGameResStatus parseStatus(JSONObject obj) {
		HjGameResStatus status = new HjGameResStatus();
		try {
			JSONArray arrinfo = obj.getJSONArray("info");
			// This never returns null: an empty array or a missing count leaves the remaining
			// counts as constructed, and the caller still reports success.
			if (arrinfo.length() > 0) {
				JSONObject subobj = arrinfo.getJSONObject(0);
				status.strategy_cnt = subobj.getInt("strategy_cnt");
				status.video_cnt = subobj.getInt("video_cnt");
				status.news_cnt = subobj.getInt("news_cnt");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
}
