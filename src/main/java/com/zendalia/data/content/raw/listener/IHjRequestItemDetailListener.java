/*
 * Callback for a request that yields one item or fails.
 */
package com.zendalia.data.content.raw.listener;

public interface IHjRequestItemDetailListener<T> {
	void onSuccess(T item);

	void onFailed(int statusCode, int errorCode, String message);
}
