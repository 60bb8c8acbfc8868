/*
 * An HTTP client whose connection timeout and socket-read timeout are both set on its own
 * parameters, to the same value.
 */
package com.alrolix.market.online;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import android.content.Context;

/** The HTTP(S) client each HttpManager worker owns. */
@SuppressWarnings("deprecation")
public class IWHttpsClient extends DefaultHttpClient {
	/**
	 * In milliseconds: 20 * 1000 = 20000, so 20 seconds.
	 */
	private static final int TIMEOUT = 20 * 1000;

	public IWHttpsClient(Context context) {
		HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT);
	}
}
