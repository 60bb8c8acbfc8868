/*
 * AccountInfo subtype with no fields of its own, returned by Account.getQQAccountInfo.
 */
package com.alrolix.market.model.account;

public class QQAccount extends AccountInfo {

	private static final long serialVersionUID = 2L;

}
