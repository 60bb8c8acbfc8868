package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account server (Host_CS_URI, one URL, dispatched on "type") and the market login
 * ("account.login", "account.getCaptcha", "account.phoneEmailRegister"): accounts, device
 * accounts, session tokens, MD5 passwords, bound open ids and head images, kept while it runs.
 * A captcha is not mailed: captcha(login) hands it out. The market's messages ("account.notice.*"):
 * the system notices of data.json and the personal messages that message(tyid, ..) sends.
 */
public class AccountApi {
	static class Account {
		int userId;
		String name;
		String nick;
		String pwd;
		String device;
		String sex = "保密";
		String photo = "";
		Map<Integer, String> openIds = new HashMap<Integer, String>();
		/** the login tokens it logged in with */
		List<String> logins = new ArrayList<String>();
	}

	/** the accounts of the server that runs now */
	private static AccountApi sCurrent;

	private final List<Account> mAccounts = new ArrayList<Account>();
	private final Map<String, Account> mTokens = new HashMap<String, Account>();
	/** the tyids that account.login gave, by their tokens */
	private final Map<String, String> mTyIds = new HashMap<String, String>();
	private final Map<String, byte[]> mHeads = new HashMap<String, byte[]>();
	private final Map<String, String> mCaptchas = new HashMap<String, String>();
	private final Map<String, JSONArray> mMessages = new HashMap<String, JSONArray>();
	private JSONArray mNotices;
	private final Random mRandom = new Random();

	public static void register(MarketServer s) {
		final AccountApi api = new AccountApi();
		sCurrent = api;
		api.mNotices = s.data.optJSONArray("notices");
		for (final String type : new String[] { "deviceacc", "reg", "login", "info", "regex", "head", "/cs/head/", "chkpwd",
				"changepwd", "bindopenid", "unbindopenid", "getaccbyopenid", "loginbyopenid", "account.getCaptcha",
				"account.phoneEmailRegister", "account.login", "account.notice.systemnew", "account.notice.private",
				"account.notice.count" }) {
			s.route(type, r -> {
				synchronized (api) {
					return api.answer(type, r);
				}
			});
		}
	}

	/** The captcha last given out for login. */
	public static String captcha(String login) {
		synchronized (sCurrent) {
			return sCurrent.mCaptchas.get(login);
		}
	}

	/** A personal message to the market account tyid, as the back office sends one. */
	public static void message(String tyid, String title, String details) throws Exception {
		synchronized (sCurrent) {
			JSONArray list = sCurrent.messages(tyid);
			list.put(new JSONObject().put("id", list.length() + 1).put("title", title).put("details", details));
		}
	}

	/** The tyid that account.login gave with this token, else null. */
	public static String tyid(String token) {
		synchronized (sCurrent) {
			return sCurrent.mTyIds.get(token);
		}
	}

	private Object answer(String type, MarketServer.Request r) throws Exception {
		Account a = mTokens.get(r.get("token"));
		int openIdType = r.getInt("openIdType", 0);
		switch (type) {
		case "deviceacc":
			JSONArray list = new JSONArray();
			for (Account each : mAccounts) {
				if (r.get("token").equals(each.device)) {
					list.put(new JSONObject().put("UserId", each.userId).put("Name", each.name));
				}
			}
			return new JSONObject().put("deviceAcc", list);
		case "reg":
			a = create(null, "", r.get("token"));
			return new JSONObject().put("name", a.name).put("userId", a.userId);
		case "login":
			a = byName(r.get("acc"));
			if (a == null) {
				return MarketServer.error(1001, "账号不存在");
			}
			String pwd = r.get("pwd");
			// without a password only the device that made a password-less account logs in
			if (pwd.isEmpty() ? !a.pwd.isEmpty() || !r.get("token").equals(a.device) : !pwd.equals(a.pwd)) {
				return MarketServer.error(1002, "账号或密码错误");
			}
			return session(a, r.get("token"));
		case "/cs/head/":
			return mHeads.get(r.path.substring(type.length()));
		case "getaccbyopenid":
		case "loginbyopenid":
			for (Account each : mAccounts) {
				if (r.get("openId").equals(each.openIds.get(openIdType))) {
					return type.equals("loginbyopenid") ? session(each, r.get("token"))
							: new JSONObject().put("name", each.name).put("userId", each.userId);
				}
			}
			return MarketServer.error(1001, "账号不存在");
		case "account.notice.systemnew":
			return new JSONObject().put("list", past(mNotices, r.getInt("maxid", 0), 1));
		case "account.notice.private":
			return new JSONObject().put("list", past(messages(r.get("tyid")), r.getInt("maxid", 0), 2));
		case "account.notice.count":
			return new JSONObject().put("scount", past(mNotices, r.getInt("smaxid", 0), 1).length()).put("pcount",
					past(messages(r.get("tyid")), r.getInt("pmaxid", 0), 2).length());
		case "account.getCaptcha":
			mCaptchas.put(r.get("login"), String.valueOf(100000 + mRandom.nextInt(900000)));
			return new JSONObject().put("result", 0).put("message", "验证码已发送");
		case "account.phoneEmailRegister":
			String login = r.get("login");
			if (!r.get("captcha").equals(mCaptchas.get(login))) {
				return new JSONObject().put("result", 1).put("message", "验证码错误");
			}
			if (byName(login) != null) {
				return new JSONObject().put("result", 2).put("message", "账号已存在");
			}
			mCaptchas.remove(login);
			create(login, r.get("password"), null).nick = r.get("nickname");
			return new JSONObject().put("result", 0).put("message", "注册成功");
		case "account.login":
			return tyLogin(r);
		}
		// the rest act on the account of the session token
		if (a == null) {
			return MarketServer.error(1003, "登录已失效");
		}
		switch (type) {
		case "info":
			return new JSONObject().put("photo", a.photo).put("userId", String.valueOf(a.userId)).put("name", a.name)
					.put("nick", a.nick).put("mobile", "").put("email", "").put("sex", a.sex).put("actMobile", "0")
					.put("actEmail", "0");
		case "regex":
			a.sex = r.param.getJSONObject("info").getString("sex");
			return new JSONObject().put("sex", a.sex);
		case "head":
			if (!r.parts.containsKey("photo")) {
				return MarketServer.error(1005, "没有图片");
			}
			String name = a.userId + "-" + (mHeads.size() + 1) + ".jpg";
			mHeads.put(name, r.parts.get("photo"));
			a.photo = MarketServer.url("/cs/head/" + name);
			return new JSONObject().put("photo", a.photo);
		case "chkpwd":
			return r.get("pwd").equals(a.pwd) ? new JSONObject().put("userId", a.userId) : MarketServer.error(1002, "密码错误");
		case "changepwd":
			if (!r.get("oldpwd").equals(a.pwd) || r.get("newpwd").isEmpty()) {
				return MarketServer.error(1002, "原密码错误");
			}
			a.pwd = r.get("newpwd");
			return new JSONObject().put("pwd", a.pwd);
		case "bindopenid":
			a.openIds.put(openIdType, r.get("openId"));
			return new JSONObject().put("userId", a.userId).put("openIdType", openIdType);
		default: // unbindopenid
			if (a.openIds.remove(openIdType) == null) {
				return MarketServer.error(1004, "没有绑定该账号");
			}
			return new JSONObject().put("userId", a.userId).put("openIdType", openIdType);
		}
	}

	private Account create(String name, String pwd, String device) {
		Account a = new Account();
		a.userId = 10001 + mAccounts.size();
		a.name = name != null ? name : "yx" + a.userId;
		a.nick = a.name;
		a.pwd = pwd;
		a.device = device;
		mAccounts.add(a);
		return a;
	}

	private JSONArray messages(String tyid) {
		if (!mMessages.containsKey(tyid)) {
			mMessages.put(tyid, new JSONArray());
		}
		return mMessages.get(tyid);
	}

	/** The messages of a list past maxid, marked with their type (1 system, 2 personal). */
	private static JSONArray past(JSONArray list, int maxid, int type) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") > maxid) {
				out.put(new JSONObject(list.getJSONObject(i).toString()).put("type", type));
			}
		}
		return out;
	}

	private Account byName(String name) {
		for (Account a : mAccounts) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The market login: a one-key or password account (uid: its userId) only with a login token it
	 * logged in with here, a third-party account by its open id.
	 */
	private JSONObject tyLogin(MarketServer.Request r) throws Exception {
		String type = r.get("logintype"), tyid = type + "-" + r.get("uid");
		if ("onekey".equals(type) || "accounthavepwd".equals(type)) {
			Account a = null;
			for (Account each : mAccounts) {
				if (String.valueOf(each.userId).equals(r.get("uid"))) {
					a = each;
				}
			}
			if (a == null || !a.logins.contains(r.get("token"))) {
				return MarketServer.error(1003, "登录已失效");
			}
			tyid = "ty" + a.userId;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		mTyIds.put(token, tyid);
		return new JSONObject().put("token", token).put("tyid", tyid).put("nickname", r.get("nickName"));
	}

	private JSONObject session(Account a, String login) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, a);
		a.logins.add(login);
		return new JSONObject().put("token", token).put("userId", a.userId);
	}
}
