/*
 * The code and message parsed from the service's error answer.
 */
package com.zendalia.data.content.raw;

public class HjErrorResponseModel {
	public int errorCode;
	public String errorMessage;
}
