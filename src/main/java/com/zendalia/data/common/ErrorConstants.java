package com.zendalia.data.common;

/**
 * Error codes and messages the requests report when the server gives no usable answer.
 */
public class ErrorConstants {
	public static final int PARSE_ERROR_CODE = -2;
	public static final String PARSE_ERROR_MESSAGE = "parse error";
	public static final int REQUEST_ERROR_CODE = -1;
	public static final String REQUEST_ERROR_MESSAGE = "request error";
}
