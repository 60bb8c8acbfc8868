/*
 * The HTTP methods an HttpTask can be built with; Get is the only one.
 */
package com.zendalia.data.net;

public enum HttpMethod {
	Get
}
