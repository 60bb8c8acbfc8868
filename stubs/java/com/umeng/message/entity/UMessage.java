package com.umeng.message.entity;

import org.json.JSONObject;

/** Stand-in for a umeng push message: holds the raw JSON it was made from. */
public class UMessage {

	private final JSONObject mRaw;

	public UMessage(JSONObject raw) {
		mRaw = raw;
	}
}
