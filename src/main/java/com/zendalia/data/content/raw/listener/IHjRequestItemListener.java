/*
 * Callback for one item, with a failure given only as text.
 */
package com.zendalia.data.content.raw.listener;

public interface IHjRequestItemListener<T> {
	void onSuccess(T item);

	void onFailed(String message);
}
