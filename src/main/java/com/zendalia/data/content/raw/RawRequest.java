package com.zendalia.data.content.raw;

import com.zendalia.data.net.HttpTask;

import org.apache.http.HttpResponse;

/**
 * One request to the game-resource service: its task fetches the answer and reports it here,
 * on the task's thread.
 */
public abstract class RawRequest<T> {

	protected RawParser<T> parser;

	protected abstract HttpTask createHttpTask();

	protected abstract RawParser<T> createParser();

	public abstract void onSuccess(HttpResponse response);

	public abstract void onError(HttpResponse response);

	public abstract void onNetworkError();

	/**
	 * The task to submit: it reports its answer to this request.
	 */
	public HttpTask prepare() {
		parser = createParser();
		HttpTask task = createHttpTask();
		task.setRequest(this);
		return task;
	}
}
