/*
 * Public mutable fields with no logic; a field that is never set stays null.
 */
package com.alrolix.market.model;

/** The launch session's urls. */
public class SessionBean {
	public String loadingImgUrl;
	public String iconUrl;
	public String tyactivityimgUrl;
	public String ringurl;
	public String detailsurl;
}
