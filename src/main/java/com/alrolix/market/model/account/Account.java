/*
 * Keeps the signed-in user's account state in key-value preferences through PreferenceUtil, behind
 * one lazily created Account per process. login writes the profile fields, logout overwrites the
 * account keys with empty strings, zeros or false, and the getters read them back with "" or 0 as
 * the default, so before any login or after logout they give "" or 0 rather than null. Being
 * logged in rests only on a non-empty stored nickname. The TY id and token are written separately
 * by loginTY, and logout clears them as well.
 */
package com.alrolix.market.model.account;

import android.content.Context;
import android.util.Log;

import com.brarizo.mobile.BfdAgent;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class Account {
	public static final String TAG = Account.class.getSimpleName();

	/**
	 * Holds the single instance. It is volatile so that a thread doing the unlocked first check in
	 * getInstance sees a fully built object.
	 */
	private static volatile Account accountInstance;
	/**
	 * Set once, from whichever context reaches getInstance first. Every preference read and write
	 * in this class goes through it.
	 */
	private Context context;

	// 用户id
	private static final String ACCOUNT_UID = "account_uid";
	// 用户昵称
	private static final String ACCOUNT_NICK_NAME = "account_nick_name";
	// 用户头像Url
	private static final String ACCOUNT_AVATAR_URL = "account_avatar_url";
	// token
	private static final String ACCOUNT_TICKET = "account_ticket";
	// 用户的天翼账户ID
	private static final String TY_ID = "ty_id";
	//用户的天翼账户token
	private static final String TY_TOKEN = "ty_token";
	//用户的一键登录token
	private static final String TOKEN = "TOKEN";

	// 帐号类型：weixin, onekey, weibo, qq, tyaccount, accounthavepwd
	public static final String ACCOUNT_TYPE = "account_type";
	// 天翼帐号
	public static final String TYPE_TY = "tyaccount";
	// 新浪微博
	public static final String TYPE_SINA = "weibo";
	// qq
	public static final String TYPE_QQ = "qq";

	// 微信
	public static final String TYPE_WX = "weixin";

	/**
	 * One-key login type. accountWhichTypeValid checks for it together with TYPE_HAVEACC, and
	 * accountTypeValid does not accept it.
	 */
	public static final String TYPE_ONEKYE ="onekey";

	// 其他帐号
	public static final String TYPE_HAVEACC = "accounthavepwd";
	// 标记帐号绑定状态
	public static final String FLAG_ACCOUNT = "account_flag";
	/**
	 * These three unbind flags, like FLAG_ACCOUNT, are reset to "" by logout.
	 */
	public static final String FLAG_UNBIND_QQ = "flag_unbind_qq";
	public static final String FLAG_UNBIND_WEIXIN = "flag_unbind_weixin";
	public static final String FLAG_UNBIND_WEIBO = "flag_unbind_weibo";
	private static final String FEEDBACK_CONTACTINFO = "feedback_contactInfo";

	private Account(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each building one. A context passed
	 * after the first call is ignored.
	 */
	public static Account getInstance(Context context) {
		if (accountInstance == null) {
			synchronized (Account.class) {
				if (accountInstance == null)
					accountInstance = new Account(context);
			}
		}
		return accountInstance;
	}

	/**
	 * 登录账号
	 */
	public void login(AccountInfo accountInfo) {
		// Each call overwrites the values left by the previous login. Nothing is cleared first, so
		// any key this method does not write keeps its old value.
		Log.d(TAG, "-------login");
		PreferenceUtil.putString(context, ACCOUNT_NICK_NAME, accountInfo.nickName);
		// 维护登陆后的头像URL
		if (null != accountInfo.avatarUrl
				&& accountInfo.avatarUrl
						.contains("/50/"))
			accountInfo.avatarUrl = accountInfo.avatarUrl
					.replace("/50/",
							"/180/");
		// avatarUrl was rewritten just above, with every "/50/" turned into "/180/" (for example
		// "a/50/p.png" becomes "a/180/p.png"). The caller's accountInfo object is changed too, not
		// just the stored value.
		PreferenceUtil.putString(context, ACCOUNT_AVATAR_URL, accountInfo.avatarUrl);
		PreferenceUtil.putString(context, ACCOUNT_UID, accountInfo.uid);
		PreferenceUtil.putString(context, ACCOUNT_TYPE, accountInfo.accountType);
		// Stored under the same key that getAccountInfo reads into openIdType and that logout
		// resets to 0.
		PreferenceUtil.putInt(context, "bound_open_id_type", accountInfo.openIdType);
		PreferenceUtil.putString(context, ACCOUNT_TICKET, accountInfo.ticket);

		Log.d(TAG, "-------login name=" + accountInfo.nickName);
		// Only a SinaAccount gets the extra weibo step. QQAccount and plain AccountInfo stop after
		// the common writes.
		if (accountInfo instanceof SinaAccount) {
			loginWeibo((SinaAccount) accountInfo);
		}
		// Passes the uid to BfdAgent.onAddUser, with a map holding the nickname under "name" and
		// an empty string under "cp".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", accountInfo.nickName);
		params.put("cp", "");
		BfdAgent.onAddUser(context, accountInfo.uid, params);

		Log.d(TAG, "login accountInfo =accountType=" + accountInfo.accountType + " nickName=" + accountInfo.nickName + " uid=" + accountInfo.uid);
	}

	/**
	 * Writes only the TY token and id. The main account keys are left alone, so this call by
	 * itself does not make isAccountLogin true.
	 */
	public void loginTY(TYAccountInfo tyaccountInfo ){
		Log.i(TAG, "accountInfo");
		Log.i(TAG, "accountInfo"+tyaccountInfo.tyid);
		PreferenceUtil.putString(context, TY_TOKEN, tyaccountInfo.token);
		PreferenceUtil.putString(context, TY_ID, tyaccountInfo.tyid);
		Log.i(TAG, "getTYToken");
		Log.i(TAG, "getTYID" + getTYID());
	}
	public String getTYToken(){
		return PreferenceUtil.getString(context,TY_TOKEN,"");
	}
	/**
	 * Reads the "TOKEN" key that isWhichLogin also checks. Within this class, the only write to
	 * that key is the empty string in logout.
	 */
	public  String getOneKeyToken(){
		return PreferenceUtil.getString(context,TOKEN,"");
	}
	public String getTYID(){
		return PreferenceUtil.getString(context,TY_ID,"");
	}
	public String getUID(){
		return PreferenceUtil.getString(context,ACCOUNT_UID,"");
	}
	/**
	 * 注销账号
	 */
	public void logout() {
		// Overwrites keys rather than removing them, so the getters afterwards return "" or 0
		// through the stored values. The list covers the main profile, the TY keys, the one-key
		// keys, the bound open-id keys and flags, and the mTYProgressDialog boolean. The nickname
		// reset is what makes isAccountLogin false.
		PreferenceUtil.putString(context, ACCOUNT_UID, "");
		PreferenceUtil.putString(context, ACCOUNT_NICK_NAME, "");
		PreferenceUtil.putString(context, ACCOUNT_AVATAR_URL, "");
		PreferenceUtil.putString(context, ACCOUNT_TYPE, "");
		PreferenceUtil.putString(context, ACCOUNT_TICKET, "");
		PreferenceUtil.putString(context, TY_TOKEN,"");
		PreferenceUtil.putString(context, TY_ID, "");
		PreferenceUtil.putString(context, "photo_onekey_get", "");
		PreferenceUtil.putString(context, "TOKEN", "");
		PreferenceUtil.putString(context, "name_onekey_get", "");
		PreferenceUtil.putString(context, "photo_onekey_bendi", "");
		PreferenceUtil.putString(context, "AccountLogin", "");
		PreferenceUtil.putString(context, "PWD_JUMP", "");
		PreferenceUtil.putInt(context, "bound_open_id_type", 0);
		PreferenceUtil.putString(context, "bound_open_id", "");
		PreferenceUtil.putInt(context, "bound_open_userId", 0);
		PreferenceUtil.putString(context, "bound_open_id_qq", "");
		PreferenceUtil.putString(context, "bound_open_id_weibo", "");
		PreferenceUtil.putString(context, "bound_open_id_weixin", "");
		PreferenceUtil.putInt(context, "bound_open_id_type_qq", 0);
		PreferenceUtil.putInt(context, "bound_open_id_type_weibo", 0);
		PreferenceUtil.putInt(context, "bound_open_id_type_weixin", 0);
		PreferenceUtil.putString(context, FLAG_ACCOUNT, "");
		PreferenceUtil.putString(context, FLAG_UNBIND_QQ, "");
		PreferenceUtil.putString(context, FLAG_UNBIND_WEIXIN, "");
		PreferenceUtil.putString(context, FLAG_UNBIND_WEIBO, "");
		PreferenceUtil.putBoolean(context,"mTYProgressDialog",false);

	}

	/**
	 * Builds a new AccountInfo on every call and never returns null. When logged out, the string
	 * fields come back as "" and the ints as 0. Fields this class never stores, such as email or
	 * mobile, stay null or 0.
	 */
	public AccountInfo getAccountInfo() {
		AccountInfo accountInfo = new AccountInfo();

		accountInfo.uid = PreferenceUtil.getString(context, ACCOUNT_UID, "");
		accountInfo.nickName = PreferenceUtil.getString(context, ACCOUNT_NICK_NAME,
				"");
		accountInfo.avatarUrl = PreferenceUtil.getString(context, ACCOUNT_AVATAR_URL,
				"");
		accountInfo.ticket = PreferenceUtil.getString(context, ACCOUNT_TICKET,
				"");
		accountInfo.accountType = PreferenceUtil.getString(context, ACCOUNT_TYPE,
				"");

		// photo and name come from the one-key keys, not from the avatar URL and nickname keys.
		accountInfo.photo =PreferenceUtil.getString(context,"photo_onekey_get","");
		accountInfo.name =PreferenceUtil.getString(context,"name_onekey_get","");

		accountInfo.openId = PreferenceUtil.getString(context, "bound_open_id", "");
		accountInfo.openId_qq = PreferenceUtil.getString(context, "bound_open_id_qq", "");
		accountInfo.openId_weibo = PreferenceUtil.getString(context, "bound_open_id_weibo", "");
		accountInfo.openId_weixin = PreferenceUtil.getString(context, "bound_open_id_weixin", "");

		accountInfo.userId = PreferenceUtil.getInt(context, "bound_open_userId", 0);
		accountInfo.openIdType = PreferenceUtil.getInt(context, "bound_open_id_type", 0);
		accountInfo.openIdType_qq = PreferenceUtil.getInt(context, "bound_open_id_type_qq", 0);
		accountInfo.openIdType_weibo = PreferenceUtil.getInt(context, "bound_open_id_type_weibo", 0);
		accountInfo.openIdType_weixin = PreferenceUtil.getInt(context, "bound_open_id_type_weixin", 0);

		return accountInfo;
	}

	/**
	 * 账号是否登录验证
	 */
	public boolean isAccountLogin() {
		// Only the nickname is checked. A stored uid or ticket with an empty nickname still counts
		// as logged out, and setNickname alone can switch the result.
		return !StringUtil.isEmpty(PreferenceUtil.getString(context, ACCOUNT_NICK_NAME,""));
	}

	/**
	 * 判断帐号类型是否有值
	 */
	public boolean accountTypeValid() {
		// True only for the TY, weibo, qq and weixin types. "onekey" and "accounthavepwd" return
		// false here; they are covered by accountWhichTypeValid instead.
		return getAccountType().equals(TYPE_TY) || getAccountType().equals(TYPE_SINA) || getAccountType().equals(TYPE_QQ) || getAccountType().equals(TYPE_WX);
	}

	/**
	 * When not logged in, this returns a SinaAccount whose fields are all left null. When logged
	 * in, it fills only uid, nickname, avatar URL and ticket; expiresIn, token and location are
	 * not restored.
	 */
	public SinaAccount getSinaAccountInfo() {
		SinaAccount info = new SinaAccount();
		if (isAccountLogin()) {
			info.uid = PreferenceUtil.getString(context, ACCOUNT_UID, "");
			info.nickName = PreferenceUtil.getString(context, ACCOUNT_NICK_NAME,
					"");
			info.avatarUrl = PreferenceUtil.getString(context, ACCOUNT_AVATAR_URL,
					"");
			info.ticket = PreferenceUtil.getString(context, ACCOUNT_TICKET,
					"");
		}
		return info;
	}

	/**
	 * Like getSinaAccountInfo, but uid is not filled even when logged in.
	 */
	public QQAccount getQQAccountInfo() {
		QQAccount info = new QQAccount();
		if (isAccountLogin()) {
			info.avatarUrl = PreferenceUtil.getString(context, ACCOUNT_AVATAR_URL,
					"");
			info.ticket = PreferenceUtil.getString(context, ACCOUNT_TICKET,
					"");
			info.nickName = PreferenceUtil.getString(context, ACCOUNT_NICK_NAME,
					"");
		}
		return info;
	}

	public TYAccountInfo getTYAccountInfo() {
		return null;
	}

	/**
	 * Also drives isAccountLogin: an empty or null nickname makes it report logged out.
	 */
	public void setNickname(String nickname) {
		PreferenceUtil.putString(context, ACCOUNT_NICK_NAME, nickname);
	}

	public String getTicket() {
		return PreferenceUtil.getString(context, ACCOUNT_TICKET,
				"");
	}

	public String getAccountType() {
		return PreferenceUtil.getString(context, ACCOUNT_TYPE,
				"");
	}

	public void cleanWeiboPortraitUrl() {
	}

	/**
	 * Kept under its own key, which logout does not touch, so the contact info survives a logout.
	 */
	public String getFeedBackContactInfo() {
		return PreferenceUtil.getString(context, FEEDBACK_CONTACTINFO,
				"");
	}

	public void setFeedBackContactInfo(String contactinfo) {
		PreferenceUtil.putString(context, FEEDBACK_CONTACTINFO, contactinfo);
	}

	public void setAvatarUrl(String avatarUrl) {
		PreferenceUtil.putString(context, Account.ACCOUNT_AVATAR_URL, avatarUrl);
	}

	/**
	 * Stores url_s_png only when StringUtil.isEmpty says it is non-empty. A null or empty value
	 * leaves the stored avatar URL unchanged.
	 */
	public void putValueToAvatarUrl(String url_s_png, String url_l_png) {
		if (!StringUtil.isEmpty(url_s_png))
			PreferenceUtil.putString(context, Account.ACCOUNT_AVATAR_URL,
					url_s_png);
	}

	/**
	 * 微博登录处理
	 */
	private void loginWeibo(SinaAccount weiboaccount) {
	}


	/**
	 * qq登录处理
	 */
	private void loginQQ(QQAccount qqaccount) {
	}


	/**
	 * 一键获取昵称、头像登录判断
	 * */
	public  boolean  isWhichLogin(){
		// Needs both a non-empty "TOKEN" value and a stored type of "onekey" or "accounthavepwd".
		// After logout both are empty, so this returns false.
		return !StringUtil.isEmpty(PreferenceUtil.getString(context,"TOKEN",""))&&accountWhichTypeValid();
	}

	public boolean accountWhichTypeValid(){
		return getAccountType().equals(TYPE_ONEKYE)||getAccountType().equals(TYPE_HAVEACC);
	}
}
