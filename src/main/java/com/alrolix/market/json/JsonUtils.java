package com.alrolix.market.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.alrolix.market.activity.manage.InstalledAppInfo;
import com.alrolix.market.iu.model.CheckIUResult;
import com.alrolix.market.iu.model.IUInfo;
import com.alrolix.market.iu.util.IncrementUpdateUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.Category;
import com.alrolix.market.model.GiftBagBean;
import com.alrolix.market.model.GiftBagItemBean;
import com.alrolix.market.model.LogStateBean;
import com.alrolix.market.model.SessionBean;
import com.alrolix.market.model.TYActivityItem;
import com.alrolix.market.model.TYAppDetailRecommand;
import com.alrolix.market.model.TYBanner;
import com.alrolix.market.model.TYBannerList;
import com.alrolix.market.model.TYResult;
import com.alrolix.market.model.TYTopic;
import com.alrolix.market.model.TYTopicList;
import com.alrolix.market.model.account.AccountInfoResult;
import com.alrolix.market.model.account.MessageContent;
import com.alrolix.market.model.account.PersonalCenterMsgContent;
import com.alrolix.market.model.account.TYAccountInfo;
import com.alrolix.market.util.Log;

/**
 * Parses the market server's answers. A list answer is {total, start, list:[app]}; an app is the
 * object that getAsset reads. A failed answer carries errcode/errmsg.
 */
public class JsonUtils {
	private static final String TAG = "JsonUtils";

	private static Asset getAsset(JSONObject o) {
		Asset a = new Asset();
		a.id = o.optInt("id");
		a.name = o.optString("name");
		a.en_name = o.optString("enName");
		a.pkgName = o.optString("packageName");
		a.version = o.optString("version");
		a.versionCode = o.optInt("versionCode");
		a.size = o.optInt("size");
		a.sizeStr = o.optString("sizeStr");
		a.score = o.optInt("score");
		a.ratingCount = o.optInt("ratingCount");
		a.iconUrl = o.optString("iconUrl");
		a.description = o.optString("description");
		a.updateInfoMsg = o.optString("updateInfo");
		a.author = o.optString("author");
		a.categoryName = o.optString("categoryName");
		a.lastUpdate = o.optString("lastUpdate");
		a.apkUrl = o.optString("apkUrl");
		a.hasGiftBag = o.optBoolean("hasGiftBag");
		a.markUrl = o.optString("markUrl");
		a.downloadCountMin = o.optInt("downloadCountMin");
		a.downloadCountMax = o.optInt("downloadCountMax");
		a.appType = o.optInt("appType");
		a.incrementUpdateSize = o.optLong("incrementUpdateSize");
		a.permissions = getStrings(o.optJSONArray("permissions"));
		a.snapshotUrls = getStrings(o.optJSONArray("screenshots"));
		a.topicId = o.optInt("topicId");
		a.topicName = o.optString("topicName", null);
		a.topicNextIndex = o.optInt("topicNextIndex");
		return a;
	}

	private static String[] getStrings(JSONArray array) {
		String[] strings = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.optString(i);
		}
		return strings;
	}

	private static ArrayList<Asset> getAssets(JSONArray list) {
		ArrayList<Asset> assets = new ArrayList<Asset>();
		for (int i = 0; list != null && i < list.length(); i++) {
			assets.add(getAsset(list.optJSONObject(i)));
		}
		return assets;
	}

	/** [0] start, [1] ArrayList&lt;Asset&gt;, [2] the page's size, [3] total; null when unreadable. */
	public static Object[] getAssetShowList(Context context, String json) {
		try {
			JSONObject o = new JSONObject(json);
			ArrayList<Asset> assets = getAssets(o.getJSONArray("list"));
			return new Object[] { o.optInt("start"), assets, assets.size(), o.optInt("total") };
		} catch (Exception e) {
			Log.e(TAG, "getAssetShowList", e);
			return null;
		}
	}

	public static Object[] getAssetList(Context context, String json) {
		return getAssetShowList(context, json);
	}

	/** [0] count, [1] the topic rows to splice into a list (topicId, topicName, topicNextIndex). */
	public static Object[] getInnerTopicAssetList(Context context, String json) {
		Object[] objects = getAssetShowList(context, json);
		return objects == null ? null : new Object[] { objects[2], objects[1] };
	}

	public static Object[] getGameTopicAssetList(Context context, String json) {
		return getInnerTopicAssetList(context, json);
	}

	/** Six slots: [0] total, [1] ArrayList&lt;Asset&gt;, [2] start, [3] the page's size; null when unreadable. */
	public static Object[] getResultListForSearchKeywords(Context context, String json) {
		Object[] objects = getAssetShowList(context, json);
		return objects == null ? null : new Object[] { objects[3], objects[1], objects[0], objects[2], null, null };
	}

	public static Object[] getResultListForGameSearchKeywords(Context context, String json) {
		return getResultListForSearchKeywords(context, json);
	}

	public static Object[] getResultListForAnZhiSearchKeywords(Context context, String json) {
		return getResultListForSearchKeywords(context, json);
	}

	/** The categories of group index (0 games, 1 apps). */
	public static ArrayList<Category> getTYCategoryList(String json, int index) {
		ArrayList<Category> categories = new ArrayList<Category>();
		try {
			JSONArray list = new JSONObject(json).getJSONArray("groups").getJSONObject(index).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Category c = new Category();
				c.id = o.optInt("id");
				c.name = o.optString("name");
				c.iconUrl = o.optString("iconUrl");
				c.type = o.optInt("type");
				categories.add(c);
			}
		} catch (Exception e) {
			Log.e(TAG, "getTYCategoryList", e);
		}
		return categories;
	}

	public static TYBannerList getTYBanner(String json) {
		TYBannerList banners = new TYBannerList();
		try {
			JSONArray list = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				TYBanner b = new TYBanner();
				b.id = o.optInt("id");
				b.type = o.optInt("type");
				b.name = o.optString("name");
				b.imgUrl = o.optString("imgUrl");
				b.bigiconUrl = o.optString("bigiconUrl");
				b.pkgeName = o.optString("packageName");
				b.apkUrl = o.optString("apkUrl");
				b.hasGiftBag = o.optBoolean("hasGiftBag");
				banners.bannerList.add(b);
			}
		} catch (Exception e) {
			Log.e(TAG, "getTYBanner", e);
		}
		banners.listSize = banners.bannerList.size();
		return banners;
	}

	public static TYBannerList getTYGameBanner(String json) {
		return getTYBanner(json);
	}

	public static TYTopicList getTYTopicList(String json) {
		TYTopicList topics = new TYTopicList();
		try {
			JSONObject o = new JSONObject(json);
			topics.cushotAppsId = o.optInt("cushotAppsId");
			JSONArray list = o.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject t = list.getJSONObject(i);
				TYTopic topic = new TYTopic();
				topic.id = t.optInt("id");
				topic.name = t.optString("name");
				topic.newimgiconUrl = t.optString("imgUrl");
				topics.topicList.add(topic);
			}
		} catch (Exception e) {
			Log.e(TAG, "getTYTopicList", e);
		}
		topics.total = topics.topicList.size();
		return topics;
	}

	public static SessionBean getSession(Context context, String json) {
		try {
			JSONObject o = new JSONObject(json);
			SessionBean session = new SessionBean();
			session.loadingImgUrl = o.optString("loadingImgUrl");
			session.iconUrl = o.optString("iconUrl");
			session.tyactivityimgUrl = o.optString("tyactivityimgUrl");
			session.ringurl = o.optString("ringurl");
			session.detailsurl = o.optString("detailsurl");
			return session;
		} catch (Exception e) {
			Log.e(TAG, "getSession", e);
			return null;
		}
	}

	private static TYActivityItem getActivity(JSONObject o) {
		return new TYActivityItem(o.optInt("id", -1), o.optString("title"), o.optString("content"),
				o.optString("imgUrl"), o.optLong("endDate"), o.optInt("num"), o.optInt("buttonState"));
	}

	/** The newest activity, or null when there is none. */
	public static TYActivityItem getTYActivityItem(String json) {
		try {
			return getActivity(new JSONObject(json).getJSONObject("activity"));
		} catch (Exception e) {
			Log.e(TAG, "getTYActivityItem", e);
			return null;
		}
	}

	public static ArrayList<TYActivityItem> getTYActivityList(String json) {
		ArrayList<TYActivityItem> items = new ArrayList<TYActivityItem>();
		try {
			JSONArray list = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				items.add(getActivity(list.getJSONObject(i)));
			}
		} catch (Exception e) {
			Log.e(TAG, "getTYActivityList", e);
		}
		return items;
	}

	/** [1] package name to the id of the activity it takes part in. */
	public static Object[] getTYActivityAppInfo(String json) {
		HashMap<String, StringBuilder> map = new HashMap<String, StringBuilder>();
		try {
			JSONArray list = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				if (!map.containsKey(o.optString("packageName"))) {
					map.put(o.optString("packageName"), new StringBuilder(o.optString("id")));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getTYActivityAppInfo", e);
		}
		return new Object[] { map.size(), map };
	}

	/** [0] rows of four hot words, [1] search hints. */
	public static Object[] getTYKeywordList(String json) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		ArrayList<String> hints = new ArrayList<String>();
		try {
			JSONObject o = new JSONObject(json);
			String[] words = getStrings(o.getJSONArray("list"));
			for (int i = 0; i < words.length; i += 4) {
				String[] row = new String[Math.min(4, words.length - i)];
				System.arraycopy(words, i, row, 0, row.length);
				rows.add(row);
			}
			for (String hint : getStrings(o.optJSONArray("hints"))) {
				hints.add(hint);
			}
		} catch (Exception e) {
			Log.e(TAG, "getTYKeywordList", e);
		}
		return new Object[] { rows, hints };
	}

	/** The app of a detail answer, or null when it failed. */
	public static Asset getDetailedAsset(Context context, String json, String pkg) {
		try {
			Asset asset = getAsset(new JSONObject(json).getJSONObject("app"));
			// an installed app's patch, from its update row
			IncrementUpdateUtils.checkIUAsset(asset, context);
			return asset;
		} catch (Exception e) {
			Log.e(TAG, "getDetailedAsset " + pkg, e);
			return null;
		}
	}

	public static Asset getYingYongHuiDetailedAsset(Context context, String json, String pkg) {
		return getDetailedAsset(context, json, pkg);
	}

	public static Asset getAnzhiDetailedAsset(Context context, String json, String pkg) {
		return getDetailedAsset(context, json, pkg);
	}

	public static String[] getAnzhiDetailedPermission(Context context, String json) {
		Asset asset = getDetailedAsset(context, json, null);
		return asset == null ? null : asset.permissions;
	}

	public static String getApkUrlFromDetailedAsset(Context context, String json) {
		Asset asset = getDetailedAsset(context, json, null);
		return asset == null ? null : asset.apkUrl;
	}

	public static TYAppDetailRecommand getTYAppDetailRecommand(Context context, String json) {
		TYAppDetailRecommand recommand = new TYAppDetailRecommand();
		Object[] objects = getAssetShowList(context, json);
		if (objects != null) {
			recommand.list = (ArrayList<Asset>) objects[1];
			recommand.total = recommand.list.size();
		}
		return recommand;
	}

	private static TYResult getResult(String json) {
		TYResult result = new TYResult();
		try {
			JSONObject o = new JSONObject(json);
			result.result = o.optInt("result", -1);
			result.message = o.has("errmsg") ? o.optString("errmsg") : o.optString("message", null);
		} catch (Exception e) {
			Log.e(TAG, "getResult", e);
			result.result = -1;
		}
		return result;
	}

	public static TYResult getTYCommentResult(String json) {
		return getResult(json);
	}

	public static LogStateBean getLogState(String json) {
		TYResult result = getResult(json);
		LogStateBean bean = new LogStateBean();
		bean.state = result.result;
		bean.message = result.message;
		return bean;
	}

	/** [0] result (1 done; -801/-1002 the login has expired), [1] message. */
	public static Object[] getReqLikeResult(String json) {
		TYResult result = getResult(json);
		return new Object[] { result.result, result.message };
	}

	public static AccountInfoResult getAccountInfoResult(String json) {
		TYResult result = getResult(json);
		AccountInfoResult info = new AccountInfoResult();
		info.result = result.result;
		info.message = result.message;
		return info;
	}

	/** The signed-in account, or null when the login failed. */
	public static TYAccountInfo getTYAccountInfoResult(String json) {
		try {
			JSONObject o = new JSONObject(json);
			if (o.has("errcode")) {
				return null;
			}
			TYAccountInfo info = new TYAccountInfo();
			info.token = o.getString("token");
			info.tyid = o.optString("tyid");
			info.nickname = o.optString("nickname");
			info.accountNumber = o.optString("accountNumber");
			info.logindate = o.optString("logindate");
			info.email = o.optString("email");
			return info;
		} catch (Exception e) {
			Log.e(TAG, "getTYAccountInfoResult", e);
			return null;
		}
	}

	/** How many system notices (scount) and personal messages (pcount) are past the sent cursors. */
	public static PersonalCenterMsgContent getTYNewsCount(String json) {
		PersonalCenterMsgContent count = new PersonalCenterMsgContent();
		try {
			JSONObject o = new JSONObject(json);
			count.inboxMessageCount = o.getInt("scount");
			count.personalMessageCount = o.getInt("pcount");
		} catch (Exception e) {
			Log.e(TAG, "getTYNewsCount", e);
			count.sucessful = false;
		}
		return count;
	}

	/** The messages of a notice list. */
	public static MessageContent getTYMessageContent(String json) {
		MessageContent content = new MessageContent();
		try {
			JSONArray list = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				MessageContent.SubInboxMessageContent m = content.createSubNews();
				m.id = o.getInt("id");
				m.type = o.getInt("type");
				m.title = o.optString("title");
				m.start = o.optString("start");
				m.end = o.optString("end");
				m.details = o.optString("details");
				content.addSubNews(m);
			}
		} catch (Exception e) {
			Log.e(TAG, "getTYMessageContent", e);
			content.sucessful = false;
		}
		content.total = content.getSubNewsList().size();
		return content;
	}

	private static GiftBagItemBean getGiftBagItem(JSONObject o) {
		GiftBagItemBean item = new GiftBagItemBean();
		item.mAsset = getAsset(o.optJSONObject("app") == null ? new JSONObject() : o.optJSONObject("app"));
		JSONArray gifts = o.optJSONArray("gifts");
		for (int i = 0; gifts != null && i < gifts.length(); i++) {
			JSONObject g = gifts.optJSONObject(i);
			GiftBagBean bag = new GiftBagBean();
			bag.id = g.optString("id");
			bag.code = g.optString("code", null);
			bag.desc = g.optString("desc");
			bag.duration = g.optString("duration");
			bag.endtime = g.optString("endtime");
			bag.num = g.optInt("num");
			bag.drawstate = g.optInt("drawstate");
			item.listdata.add(bag);
		}
		return item;
	}

	/** [0] result, [1] the app's GiftBagItemBean, [2] whether the login is still valid. */
	public static Object[] getGiftBag(Context context, String json) {
		try {
			JSONObject o = new JSONObject(json);
			return new Object[] { o.optInt("result"), getGiftBagItem(o.getJSONObject("item")), !o.optBoolean("loginExpired") };
		} catch (Exception e) {
			Log.e(TAG, "getGiftBag", e);
			return null;
		}
	}

	/** [0] result, [1] ArrayList&lt;GiftBagItemBean&gt;, [2] ok (false: failed or login expired), [3] total. */
	public static Object[] getGiftBagsList(Context context, String json) {
		ArrayList<GiftBagItemBean> items = new ArrayList<GiftBagItemBean>();
		try {
			JSONObject o = new JSONObject(json);
			JSONArray list = o.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				items.add(getGiftBagItem(list.getJSONObject(i)));
			}
			return new Object[] { o.optInt("result"), items, !o.has("errcode"), o.optInt("total") };
		} catch (Exception e) {
			Log.e(TAG, "getGiftBagsList", e);
			return new Object[] { -1, items, false, 0 };
		}
	}

	/**
	 * [0] result, [1] success, [2] the code (null when the account was refused), [3] error text,
	 * [4] package, [5] gift id.
	 */
	public static Object[] drawGiftBag(Context context, String json) {
		try {
			JSONObject o = new JSONObject(json);
			boolean ok = o.optInt("result") == 1;
			return new Object[] { o.optInt("result"), ok, o.optString("code", o.optInt("result") == -801 ? null : ""),
					o.optString("errmsg", null), o.optString("packageName"), o.optInt("giftid") };
		} catch (Exception e) {
			Log.e(TAG, "drawGiftBag", e);
			return new Object[] { -1, false, "", null, null, 0 };
		}
	}

	/** The packages of the request that the server knows. */
	public static List<InstalledAppInfo> getInstall(String json) {
		List<InstalledAppInfo> infos = new ArrayList<InstalledAppInfo>();
		try {
			JSONArray list = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				InstalledAppInfo info = new InstalledAppInfo();
				info.pkgName = o.optString("packageName");
				info.name = o.optString("name");
				info.sizeStr = o.optString("sizeStr");
				info.version = o.optString("version");
				info.mode = o.optInt("mode");
				info.canMove = o.optBoolean("canMove");
				infos.add(info);
			}
		} catch (Exception e) {
			Log.e(TAG, "getInstall", e);
		}
		return infos;
	}

	public static CheckIUResult getIUCheckResult(String json) {
		CheckIUResult result = new CheckIUResult();
		try {
			JSONObject o = new JSONObject(json);
			result.resultCode = o.optInt("resultCode", -1);
			result.sendCrc = o.optBoolean("sendCrc");
			JSONArray list = o.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject p = list.getJSONObject(i);
				IUInfo info = new IUInfo();
				info.pkgName = p.optString("pkgName");
				info.appId = p.optInt("appId");
				info.size = p.optInt("size");
				info.downloadUrl = p.optString("downloadUrl");
				info.to_md5 = p.optString("to_md5");
				result.list.add(info);
			}
		} catch (Exception e) {
			Log.e(TAG, "getIUCheckResult", e);
			result.resultCode = -1;
		}
		return result;
	}
}
