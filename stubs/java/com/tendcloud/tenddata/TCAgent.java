package com.tendcloud.tenddata;

import android.content.Context;

/** Stand-in for the TalkingData analytics agent: the service is not rebuilt, nothing is recorded. */
public class TCAgent {

	public static void init(Context context) {
	}
}
