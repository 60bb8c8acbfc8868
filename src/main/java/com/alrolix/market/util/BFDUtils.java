/*
 * Sends feedback for a package and id through BfdAgent, passing the account UID when either login
 * check holds and an empty uid otherwise.
 */
package com.alrolix.market.util;

import android.content.Context;

import com.brarizo.mobile.BfdAgent;
import com.alrolix.market.model.account.Account;

import java.util.HashMap;
import java.util.Map;

public class BFDUtils {

	public static void feedBack(Context context, String bfdID, String pkgName) {
		Log.i("dev log", "pkgName:" + pkgName + "rid:" + bfdID);
		Account account = Account.getInstance(context);
		String uid = "";
		if (account.isAccountLogin() || account.isWhichLogin()) {
			uid = account.getUID();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		BfdAgent.onFeedback(context, bfdID, pkgName, params);
	}
}
