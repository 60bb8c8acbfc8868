/*
 * Wraps the app's requests as one method each. Each method builds a body, mostly a JSON string
 * from JsonParams, picks the matching HttpManager entry point and passes on the caller's Handler
 * and requestId. A few requests send plain name/value pairs instead, and the head-image upload
 * sends a file. One shared instance, tied to the application context, holds that context and the
 * HttpManager; the methods keep no state of their own. The cache getters at the end read saved
 * answers from the files directory, parse them with JsonUtils, and return null when a file is
 * missing or unreadable.
 */
package com.alrolix.market.online;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;
import android.os.Handler;

import com.alrolix.market.MarketConstants;
import com.alrolix.market.activity.manage.InstalledAppInfo;
import com.alrolix.market.json.JsonParams;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.TYBannerList;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.util.Pair;

/**
 * The app's requests: each builds its JsonParams body, sends it as the form field "param"
 * through HttpManager, and the answer reaches the handler as HttpManager's message.
 */
public class HttpService {
	/**
	 * The form field name for every JSON body; pairs(String) is its only user.
	 */
	private static final String PARAM = "param";
	/**
	 * The shared instance; getInstance replaces it whenever a different context results.
	 */
	private static HttpService sInstance;
	/**
	 * The application context when one exists, so the shared instance does not keep an Activity
	 * alive. It is used to build JsonParams bodies and to find the files directory.
	 */
	private Context mContext;
	/**
	 * Fetched once, at construction, with the same context; every request goes through it.
	 */
	private HttpManager mHttpManager;

	/** One instance for the application. */
	public static synchronized HttpService getInstance(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		// Compared by identity. The application context stays the same within one process, so the
		// instance is normally built only once.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new HttpService(app);
		}
		return sInstance;
	}

	private HttpService(Context context) {
		mContext = context;
		mHttpManager = HttpManager.getInstance(context);
	}

	/**
	 * Wraps one JSON string as the only pair, under PARAM.
	 */
	private static List<NameValuePair> pairs(String json) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair(PARAM, json));
		return pairs;
	}

	/**
	 * Takes names and values in turn and needs an even count; an odd count throws
	 * ArrayIndexOutOfBoundsException at the last name. ("kw", "game") gives the single pair
	 * kw=game. A call with one string resolves to pairs(String) above, because Java prefers the
	 * fixed-arity method.
	 */
	private static List<NameValuePair> pairs(String... namesAndValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return pairs;
	}

	/**
	 * Passes a request that HttpManager queued earlier back to it unchanged.
	 */
	public void retryRequest(HttpManager.QueuedRequest qr) {
		mHttpManager.retryRequest(qr);
	}

	// ---- lists

	public void requestTYCategory(Handler handler, int requestId) {
		// The addTYApiReqest_* entries take the handler before requestId. addApiRequest,
		// addTYUpdateApiRequest, addAnzhiApiReqest and the Https entries take requestId first, and
		// a swap between the two shapes fails to compile.
		mHttpManager.addTYApiReqest_fenlei(pairs(JsonParams.getTYCategoryContent(mContext)), handler, requestId);
	}

	public void getTYCategoryAppList(int start, int size, Handler handler, int requestId, int cateId) {
		mHttpManager.addTYApiReqest_fenleiClicked(pairs(JsonParams.getTYCategoryAppList(mContext, start, size, cateId)),
				handler, requestId);
	}

	public void getTYRecommendAppShowList(int start, int size, int requestId, Handler handler) {
		// Recommend and game lists share addTYApiReqest_tuijian, and only their bodies differ.
		// This method takes requestId before handler, the reverse of the manager call.
		mHttpManager.addTYApiReqest_tuijian(pairs(JsonParams.getTYRecommendList(mContext, start, size)), handler, requestId);
	}

	public void getTYGameShowList(int start, int size, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_tuijian(pairs(JsonParams.getTYGameList(mContext, start, size)), handler, requestId);
	}

	public void getInnerTopicShowList(int requestId, Handler handler) {
		// Inner and game topic lists share addTYApiReqest_chuancha and differ only by body.
		mHttpManager.addTYApiReqest_chuancha(pairs(JsonParams.getInnerTopicList(mContext)), handler, requestId);
	}

	public void getGameTopicShowList(String type, int version, int requestId, Handler handler, boolean forCache) {
		mHttpManager.addTYApiReqest_chuancha(pairs(JsonParams.getGameTopicList(mContext)), handler, requestId);
	}

	public void getTYHotAppShowList(String showPlace, int distinctId, int version, int start, int size, int requestId,
			Handler handler, boolean forCache) {
		mHttpManager.addTYApiReqest_paihang(pairs(JsonParams.getTYHotAPPList(mContext, start, size)), handler, requestId);
	}

	public void getNewTYHotAppShowList(String showPlace, int distinctId, int version, int start, int size, int requestId,
			Handler handler, boolean forCache, String flag) {
		// Both hot lists go through addTYApiReqest_paihang; this one also puts flag into the body,
		// ahead of start and size.
		mHttpManager.addTYApiReqest_paihang(pairs(JsonParams.getNewTYHotAPPList(mContext, flag, start, size)), handler,
				requestId);
	}

	public void getAppShowList(String showPlace, int distinctId, int version, int start, int size, int requestId,
			Handler handler, boolean forCache) {
		// Uses the generic addApiRequest and puts forCache into the JSON body, which the TY list
		// methods do not.
		mHttpManager.addApiRequest(pairs(JsonParams.getAppShowListParams(mContext, showPlace, distinctId, version, start,
				size, forCache)), requestId, handler);
	}

	public void getAppList(String listType, int categoryId, int start, int size, String sort, int requestId,
			Handler handler, boolean forCache) {
		// JsonParams takes sort before start and size, while this method takes it after them.
		mHttpManager.addApiRequest(pairs(JsonParams.getAppListParams(mContext, listType, categoryId, sort, start, size,
				forCache)), requestId, handler);
	}

	public void getAppGuessList(ArrayList<Pair<String, Integer>> packages, int size, int requestId, Handler handler) {
		mHttpManager.addApiRequest(pairs(JsonParams.getAppGuessListParams(mContext, packages, size)), requestId, handler);
	}

	public void getTYTopicBanner(Handler handler, int requestId, int start, int size) {
		// Topic and game banners share addTYApiReqest_banner, and each body carries its own start
		// and size.
		mHttpManager.addTYApiReqest_banner(pairs(JsonParams.getTYTopicBannerList(mContext, start, size)), handler, requestId);
	}

	public void getTYGameBanner(Handler handler, int requestId, int start, int size) {
		mHttpManager.addTYApiReqest_banner(pairs(JsonParams.getTYGameBannerList(mContext, start, size)), handler, requestId);
	}

	public void getTYTopicList(int requestId, Handler handler) {
		// The topic list and topic detail share addTYApiReqest_zhuanti; the detail body is built
		// from topicId.
		mHttpManager.addTYApiReqest_zhuanti(pairs(JsonParams.getTYTopicList(mContext)), handler, requestId);
	}

	public void getAllTopicList(int start, int size, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_topicAll(pairs(JsonParams.getAllTopicList(mContext, start, size)), handler, requestId);
	}

	public void getTYTopicDetail(int topicId, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_zhuanti(pairs(JsonParams.getTYTopicDetail(mContext, topicId)), handler, requestId);
	}

	// ---- search

	public void getSearchAppList(String keyword, int sortType, int sizeFilter, int start, int size, int requestId,
			int searchType, Handler handler) {
		// JsonParams takes sortType and sizeFilter before keyword, the reverse of this method's
		// order. Both are ints, so swapping them would still compile.
		mHttpManager.addApiRequest(pairs(JsonParams.getSearchFilterParams(mContext, sortType, sizeFilter, keyword, start,
				size, searchType)), requestId, handler);
	}

	public void getGameSearchAppList(String keyword, int sizeFilter, int start, int size, int requestId, int searchType,
			Handler handler) {
		// JsonParams.getTYSearch takes start and size before keyword.
		mHttpManager.addTYApiReqest_sousuo(pairs(JsonParams.getTYSearch(mContext, start, size, keyword)), handler, requestId);
	}

	public void getAnzhiSearchAppList(String keyword, int sort, int sizeFilter, int page, int size, int requestId,
			int searchType, Handler handler) {
		// Sends plain form pairs, not a "param" JSON body. Ints become decimal strings, so sort 1,
		// page 2 and size 20 give sort=1, page=2 and size=20 next to type=search and the keyword.
		// Paging here counts pages, not a start offset.
		mHttpManager.addAnzhiApiReqest(pairs("type", "search", "keyword", keyword, "sort", String.valueOf(sort), "page",
				String.valueOf(page), "size", String.valueOf(size)), requestId, handler);
	}

	public void getQihuSearchAppList(String keyword, int requestId, Handler handler) {
		// The keyword goes as the single pair kw; the string "search" is passed to the manager
		// apart from the pairs.
		mHttpManager.addQihuApiReqest(pairs("kw", keyword), requestId, "search", handler);
	}

	public void getTYTopKeywords(int start, int size, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_reci(pairs(JsonParams.getTYSearchHotKeywords(mContext, start, size)), handler, requestId);
	}

	// ---- detail, comments, likes

	/** GET detail_url (or the default detail URL) + "?packageName=..&versionCode=..". */
	public void getTYAppDetails(String pkg, int versionCode, int requestId, Handler handler, boolean isUmengClick) {
		// Built by concatenation: pkg "a.b" with versionCode 3 gives
		// "?packageName=a.b&versionCode=3". Android package names hold only letters, digits,
		// underscores and dots, so they need no encoding.
		mHttpManager.addTYAppDetails("?packageName=" + pkg + "&versionCode=" + versionCode, handler, requestId, isUmengClick);
	}

	public void getAppDetails(int assetId, String pkg, int requestId, Handler handler) {
		// assetId goes into the body and also to the manager as its own argument.
		mHttpManager.addApiRequest_detail(pairs(JsonParams.getAppDetailParams(mContext, assetId, pkg)), requestId, assetId,
				handler);
	}

	public void getYingYongHuiAppDetails(int assetId, String pkg, int requestId, Handler handler) {
		// Same JSON body as getAppDetails, sent through a different manager entry.
		mHttpManager.addYingYongHuiApiReqest(pairs(JsonParams.getAppDetailParams(mContext, assetId, pkg)), requestId, assetId,
				handler);
	}

	public void getAnzhiAppDetails(int assetId, String pkg, int requestId, Handler handler) {
		// Detail and permission lookups differ only in the "type" pair; id is the asset id as a
		// decimal string.
		mHttpManager.addAnzhiApiReqest(pairs("type", "detail", "id", String.valueOf(assetId), "package", pkg), requestId,
				handler);
	}

	public void getAnzhiAppPermissionDetails(int assetId, String pkg, int requestId, Handler handler) {
		mHttpManager.addAnzhiApiReqest(pairs("type", "permission", "id", String.valueOf(assetId), "package", pkg), requestId,
				handler);
	}

	public void sendTYCommentForAPP(String pkg, String content, int score, String tyid, int versionCode, int requestId,
			Handler handler) {
		// Sending a comment and adding a comment or reply share addTYApiReqest_pinglun. Reading
		// comments and reading replies share addTYApiReqest_getPinglun.
		mHttpManager.addTYApiReqest_pinglun(pairs(JsonParams.SendTYCommentParams(mContext, pkg, content, score, tyid,
				versionCode)), handler, requestId);
	}

	public void getTYAPPCommentsForPackage(String pkg, int start, int size, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_getPinglun(pairs(JsonParams.getTYAPPCommentsForPackage(mContext, start, size, pkg)),
				handler, requestId);
	}

	public void getCommentV1Replys(int commentId, int start, int size, String type, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_getPinglun(pairs(JsonParams.getCommentV1ReplysParams(mContext, commentId, start, size,
				type)), handler, requestId);
	}

	public void sendCommentAddAndReply(int rating, String accountType, String ticket, int parentId, int appId,
			int versionCode, String versionName, String content, int requestId, Handler handler) {
		// One body builder serves both adding and replying, with parentId among its inputs.
		mHttpManager.addTYApiReqest_pinglun(pairs(JsonParams.getSendCommentAddAndReplyParams(mContext, rating, accountType,
				ticket, parentId, appId, versionCode, versionName, content)), handler, requestId);
	}

	public void checkLikeState(String ticket, String pkg, int requestId, Handler handler, String accountType) {
		// Both like calls use addApiRequest; only requestLike puts actionType into the body.
		mHttpManager.addApiRequest(pairs(JsonParams.checkLikeState(mContext, ticket, pkg, accountType)), requestId, handler);
	}

	public void requestLike(String ticket, String pkg, int actionType, int requestId, Handler handler, String accountType) {
		mHttpManager.addApiRequest(pairs(JsonParams.getReqLikeParams(mContext, ticket, pkg, actionType, accountType)),
				requestId, handler);
	}

	// ---- gift bags; bound: the account is a bound open-id account

	public void getGiftBagsByAccountAndPackageName(Account account, Asset asset, int requestId, Handler handler,
			boolean bound) {
		// The trailing 2 is passed on unchanged, as in the other gift bag, login and inbox calls.
		mHttpManager.addTYApiReqest_libao_all(pairs(JsonParams.getPackageGiftBagsList(mContext, account, asset)), handler,
				requestId, 2);
	}

	public void drawGiftBagRequst(Account account, String giftId, String pkg, int requestId, Handler handler,
			boolean bound) {
		// bound picks the JsonParams builder; both bodies go through the same
		// addTYApiReqest_libao_get entry.
		String json = bound ? JsonParams.drawGiftBagBound(mContext, account, giftId, pkg)
				: JsonParams.drawGiftBag(mContext, account, giftId, pkg);
		mHttpManager.addTYApiReqest_libao_get(pairs(json), handler, requestId, 2);
	}

	public void getAllGiftBags(Account account, int start, int size, int requestId, Handler handler, boolean forCache) {
		// Callers choose between this method and getAllGiftBagsBound; both use
		// addTYApiReqest_libao_all.
		mHttpManager.addTYApiReqest_libao_all(pairs(JsonParams.getAllGiftBagsList(mContext, account, start, size)), handler,
				requestId, 2);
	}

	public void getAllGiftBagsBound(Account account, int start, int size, int requestId, Handler handler,
			boolean forCache) {
		mHttpManager.addTYApiReqest_libao_all(pairs(JsonParams.getAllGiftBagsListBound(mContext, account, start, size)),
				handler, requestId, 2);
	}

	public void getMyGiftBags(Account account, int start, int size, int requestId, Handler handler, boolean forCache) {
		mHttpManager.addTYApiReqest_myGift(pairs(JsonParams.getMyGiftBagsList(mContext, account, start, size)), handler,
				requestId, 2);
	}

	public void getMyGiftBagsBound(Account account, int start, int size, int requestId, Handler handler,
			boolean forCache) {
		// Unlike the all-bags pair, the bound variant of my gift bags has its own manager entry.
		mHttpManager.addTYApiReqest_myGiftBound(pairs(JsonParams.getMyGiftBagsListBound(mContext, account, start, size)),
				handler, requestId, 2);
	}

	// ---- activities, session, installed, feedback, incremental update

	public void getTYActivityInfo(int requestId, Handler handler, String uid) {
		// The info and detail bodies carry uid; the apps body does not.
		mHttpManager.addTYApiReqest_activity_last(pairs(JsonParams.getTYActivityInfoParam(mContext, uid)), handler, requestId);
	}

	public void getTYActivityApps(int requestId, Handler handler) {
		// getTYActivityApps and getTYActivityAll share addTYApiReqest_activity_all and differ only
		// by body.
		mHttpManager.addTYApiReqest_activity_all(pairs(JsonParams.getTYActivityAppsParam(mContext)), handler, requestId);
	}

	public void getTYActivityDetail(int tyactivityId, String uid, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_activity_detail(pairs(JsonParams.getTYActivityDetailParam(mContext, tyactivityId, uid)),
				handler, requestId);
	}

	public void getTYActivityAll(String uid, int start, int size, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_activity_all(pairs(JsonParams.getTYActivityAllParam(mContext, uid, start, size)), handler,
				requestId);
	}

	public void getCreateTYSession(int requestId, Handler handler) {
		// Session creation and the feedback log share addTYUpdateApiRequest.
		mHttpManager.addTYUpdateApiRequest(pairs(JsonParams.getTYSessionParam(mContext)), requestId, handler);
	}

	public void getFeedbackLog(boolean selfUpdate, long serverVersion, int requestId, Handler handler) {
		mHttpManager.addTYUpdateApiRequest(pairs(JsonParams.getFeedBackLogParams(mContext, selfUpdate, serverVersion)),
				requestId, handler);
	}

	public void getInstalled(List<InstalledAppInfo> infos, int requestId, Handler handler) {
		mHttpManager.addApiRequest_installed(pairs(JsonParams.getInstalled(mContext, infos)), requestId, handler);
	}

	public void addFankui(String email, String content, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_fankui(pairs(JsonParams.getFankui(mContext, email, content)), handler, requestId);
	}

	/** type 0: patch check, 1: an entry's MD5, 2: a failed merge. */
	public void sendIUMessages(String params, int type, int requestId, Handler handler) {
		// params is already a finished string, so it is wrapped as "param" without JsonParams;
		// type goes to the manager as its own argument.
		mHttpManager.addIURequest(pairs(params), type, requestId, handler);
	}

	// ---- accounts

	public void accountTyLogin(String token, String loginType, String uid, String nickName, int requestId,
			Handler handler) {
		// Token, login type, uid and nick name all go into one body.
		mHttpManager.addTYApiReqest_login(pairs(JsonParams.getTYLoginParams(mContext, token, loginType, uid, nickName)),
				handler, requestId, 2);
	}

	public void GUGU_accountLogin(String platform, String name, int requestId, Handler handler) {
		mHttpManager.addApiRequest(pairs(JsonParams.getLoginParams(mContext, name, platform)), requestId, handler);
	}

	public void getCaptcha(String captchaType, String account, String nickname, int requestId, Handler handler) {
		mHttpManager.addApiRequest(pairs(JsonParams.getCaptchaparams(mContext, captchaType, account, nickname)), requestId,
				handler);
	}

	public void register(String captchaType, String account, String nickname, String password, String captcha,
			int requestId, Handler handler) {
		mHttpManager.addApiRequest(pairs(JsonParams.getRegisterParams(mContext, captchaType, account, nickname, password,
				captcha)), requestId, handler);
	}

	public void registerNewAccountOneKey(String type, int requestId, Handler handler) {
		// One-key and normal registration build the same body and differ only in the manager
		// entry.
		mHttpManager.addHttpsApiRequestNewOneKey(pairs(JsonParams.getRegisterParamsNew(mContext, type)), requestId, handler);
	}

	public void registerNewAccount(String type, int requestId, Handler handler) {
		mHttpManager.addHttpsApiRequestNew(pairs(JsonParams.getRegisterParamsNew(mContext, type)), requestId, handler);
	}

	public void checkAccOneKey(String type, int requestId, Handler handler) {
		mHttpManager.addHttpsApiRequestCheckAccOneKey(pairs(JsonParams.getLoginParamscheckAcc(mContext, type)), requestId,
				handler);
	}

	public void accountLoginNewOneKey(String type, String account, int requestId, Handler handler) {
		// One-key login, password login and open-id login all go through
		// addHttpsApiRequestNewToLogin; only their bodies differ.
		mHttpManager.addHttpsApiRequestNewToLogin(pairs(JsonParams.getLoginParamsNew(mContext, type, account)), requestId,
				handler);
	}

	public void accountLoginHaveAcc(String type, String account, String password, int requestId, Handler handler) {
		mHttpManager.addHttpsApiRequestNewToLogin(pairs(JsonParams.getLoginParamsHaveAcc(mContext, type, account, password)),
				requestId, handler);
	}

	public void accountDownUserInfo(String type, int requestId, Handler handler) {
		mHttpManager.addHttpsApiRequestNew(pairs(JsonParams.getLoginParamsInfo(mContext, type)), requestId, handler);
	}

	/** Multipart: the JSON body as part "param", the image as part "photo". */
	public void accountUpHeadImage(File file, String type, int requestId, Handler handler) {
		// Passes null for the pairs and hands the file and the raw JSON string to the manager
		// separately, since the upload is multipart.
		mHttpManager.addHttpsApiRequestHeadImage(null, file, JsonParams.getLoginParamsHeadImage(mContext, type), requestId,
				handler);
	}

	public void accountChangeUserInfo(String sex, int requestId, Handler handler) {
		mHttpManager.addHttpsApiRequestNew(pairs(JsonParams.getLoginParamsSex(mContext, sex)), requestId, handler);
	}

	public void checkPsw(String type, String password, int requestId, Handler handler) {
		// Uses its own manager entry, checkPwdIsCorrect, rather than a generic Https call.
		mHttpManager.checkPwdIsCorrect(pairs(JsonParams.getLoginParamscheckPsw(mContext, type, password)), requestId, handler);
	}

	public void reSetPwd(String type, String oldPassword, String newPassword, Handler handler) {
		// Takes no requestId and passes none to the manager, unlike the other account calls.
		mHttpManager.addHttpsApiRequestCheckAcc(pairs(JsonParams.getLoginParamsResetPwd(mContext, type, oldPassword,
				newPassword)), handler);
	}

	public void accountLoginSetPswToken(String type, String oldPassword, String newPassword, int requestId,
			Handler handler) {
		mHttpManager.addHttpsApiRequestNew(pairs(JsonParams.getLoginParamsSetPswToken(mContext, type, oldPassword,
				newPassword)), requestId, handler);
	}

	public void checkOpenIdAccountLogin(String openId, int openIdType, int requestId, Handler handler) {
		mHttpManager.addHttpsApiRequestNewToLogin(pairs(JsonParams.getOpenIdAccountLogin(mContext, openId, openIdType)),
				requestId, handler);
	}

	public void checkOpenIdAccount(String openId, int openIdType, int requestId, Handler handler) {
		// Sends the same openId and type as checkOpenIdAccountLogin, but through
		// checkOpenIdAccountIsHave.
		mHttpManager.checkOpenIdAccountIsHave(pairs(JsonParams.getCheckOpenIdAccount(mContext, openId, openIdType)),
				requestId, handler);
	}

	public void UnBoundAccount(int openIdType, int requestId, Handler handler) {
		mHttpManager.addHttpsApiRequestNew(pairs(JsonParams.UnBoundAccount(mContext, openIdType)), requestId, handler);
	}

	// ---- messages: system notices and personal messages past MessageUtil's cursors

	public void getTYNewsCount(String token, String uid, String tyid, int requestId, Handler handler) {
		// Count, inbox and personal-message requests share addTYApiReqest_inbox. The count and
		// personal bodies carry token, uid and tyid; the inbox body is built from the context
		// alone.
		mHttpManager.addTYApiReqest_inbox(pairs(JsonParams.getTYNewsCountParams(mContext, token, uid, tyid)), handler,
				requestId, 2);
	}

	public void getTYInbox(int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_inbox(pairs(JsonParams.getTYInboxParams(mContext)), handler, requestId, 2);
	}

	public void getTYPersonalMsg(String token, String uid, String tyid, int requestId, Handler handler) {
		mHttpManager.addTYApiReqest_inbox(pairs(JsonParams.getTYPersonalMsgParams(mContext, token, uid, tyid)), handler,
				requestId, 2);
	}

	// ---- caches: the raw answers SyncCacheService keeps in the files dir

	private String readCache(String name) {
		// name is resolved inside getFilesDir(), so cache names are plain file names.
		File file = new File(mContext.getFilesDir(), name);
		// A missing file or a directory gives null, which every cache getter below returns as
		// null.
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// Sized to the file's length, so the loop below fills it exactly.
			byte[] bytes = new byte[(int) file.length()];
			int n = 0;
			// Loops because a single read may return fewer bytes than asked for.
			while (n < bytes.length) {
				n += in.read(bytes, n, bytes.length - n);
			}
			in.close();
			// The bytes are decoded as UTF-8.
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public Object[] getFeatureAppListCache(Context context, String file) {
		String json = readCache(file);
		// A missing cache stays null; otherwise the raw answer is parsed, here as an asset show
		// list.
		return json == null ? null : JsonUtils.getAssetShowList(context, json);
	}

	public Object[] getAppListCache(Context context, String file) {
		String json = readCache(file);
		return json == null ? null : JsonUtils.getAssetList(context, json);
	}

	public Object[] getInnerTopicListCache(Context context, String file) {
		String json = readCache(file);
		return json == null ? null : JsonUtils.getInnerTopicAssetList(context, json);
	}

	public Object[] getGameTopicListCache(Context context, String file) {
		String json = readCache(file);
		return json == null ? null : JsonUtils.getGameTopicAssetList(context, json);
	}

	public TYBannerList getBannerListCache(String file) {
		String json = readCache(file);
		// Returns a TYBannerList, not an Object[] like the list caches.
		return json == null ? null : JsonUtils.getTYBanner(json);
	}

	public String getNewsListCache(String file) {
		// Returns the raw JSON text unparsed, so the caller must parse it.
		return readCache(file);
	}

	public Object[] getTYActivityAppsCache() {
		// Reads a fixed file named by MarketConstants instead of a name the caller passes.
		String json = readCache(MarketConstants.CACHE_TYACTIVITY_APPINFO);
		return json == null ? null : JsonUtils.getTYActivityAppInfo(json);
	}
}
