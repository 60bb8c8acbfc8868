/*
 * Runs on the executor thread. It builds the request from getUrl, lets the subclass adjust it, and
 * executes it with a fresh client. It then routes the answer to the RawRequest given by
 * setRequest.
 */
package com.zendalia.data.net;

import android.content.Context;

import com.zendalia.data.content.raw.RawRequest;
import com.zendalia.data.task.Task;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * Fetches one URL and reports the answer to its request: 200 as success, any other status as an
 * error, no answer as a network error.
 */
@SuppressWarnings("deprecation")
public abstract class HttpTask extends Task {

	protected Context mContext;
	private HttpMethod mMethod;
	private RawRequest<?> mRequest;

	public HttpTask(Context context, HttpMethod method) {
		mContext = context;
		mMethod = method;
	}

	protected abstract String getUrl();

	protected abstract void prepareRequest(HttpUriRequest request);

	protected abstract HttpEntity getEntity();

	protected abstract TaskMode getTaskMode();

	/**
	 * Must be called before run; RawRequest.prepare does this.
	 */
	public void setRequest(RawRequest<?> request) {
		mRequest = request;
	}

	@Override
	public void run() {
		HttpUriRequest request = new HttpGet(getUrl());
		prepareRequest(request);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			// Only 200 counts as success; a 204 or a 301, for example, goes to onError.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				mRequest.onSuccess(response);
			} else {
				mRequest.onError(response);
			}
		} catch (IOException e) {
			// Only an IOException from execute becomes a network error.
			mRequest.onNetworkError();
		} finally {
			// Each run makes its own client, so its connections are shut down here whichever
			// branch ran.
			client.getConnectionManager().shutdown();
		}
	}
}
