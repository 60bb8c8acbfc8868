/*
 * Builds the JSON request bodies for the client's server calls, one public static method per
 * request kind, each returning the text of a fresh JSONObject. Most builders first write a shared
 * header with one of five private helpers. The helpers are appendBasicParamater and its V2 and V3
 * variants (apiVer as "1", "2" or "3" plus guid), appendBasePair (numeric apiVer plus guid) and
 * appendBasicParamaterNew (numeric apiVer, sid, enc, zip). The builder then sets the type key and
 * its own fields. Device, network, preference and package values are read at call time; the class
 * keeps no mutable state. Each builder catches JSONException and prints it, so a failed put yields
 * the partial object rather than an exception, while other runtime exceptions still propagate. A
 * few builders skip the header and produce fragments that other builders embed.
 */
package com.alrolix.market.json;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.alrolix.market.activity.manage.InstalledAppInfo;
import com.alrolix.market.iu.util.IncrementUpdateUtils;
import com.alrolix.market.iu.util.MD5Util;
import com.alrolix.market.iu.util.MessageUtil;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.util.DeviceUtil;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.util.Pair;
import com.alrolix.market.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and no field changes after class initialization. Each result
 * therefore depends only on the arguments and on what the utility calls return at that moment.
 */
public class JsonParams {

    /**
     * Public type strings. Builders that take the request type as a parameter, such as
     * getLoginParamsNew, put that parameter verbatim under the type key, so a value like these
     * reaches the server unchanged.
     */
    public final static String TYPE_ONEKYE = "onekey";
    public final static String TYPE_HAVEACC = "accounthavepwd";

    /**
     * Header keys shared by every helper. Renaming one changes the body of every request that uses
     * that helper. Only appendBasicParamaterNew writes enc and zip, and it always writes empty
     * strings.
     */
    private final static String LABEL_ENC = "enc";
    private final static String LABEL_ZIP = "zip";
    private final static String LABEL_API_VERSION = "apiVer";
    private final static String LABEL_GUID = "guid";
    private final static String LABEL_SID = "sid";
    /**
     * The key under which nearly every builder names its request kind. getAutoCompleteParams
     * writes the literal "type", which is the same key.
     */
    private final static String LABEL_TYPE = "type";

    /**
     * Version-1 header used by most older builders. It writes apiVer as the JSON string "1"
     * (quoted in the output) and guid from GlobalUtil.getUUIDString. Builders call it before their
     * own puts, so a later put of apiVer or guid would replace these values.
     */
    private static void appendBasicParamater(Context context, JSONObject jsonObject) throws JSONException {
        jsonObject.put(LABEL_API_VERSION, "1");
        jsonObject.put(LABEL_GUID, GlobalUtil.getUUIDString(context));
    }

    /**
     * Header for the token-based account builders. apiVer is the number 1, serialized without
     * quotes, unlike the "1" string in appendBasicParamater. No guid key is written; sid
     * identifies the device instead.
     */
    private static void appendBasicParamaterNew(Context context, JSONObject jsonObject) throws JSONException {

        jsonObject.put(LABEL_API_VERSION, 1);
        // Picks the sid source. A device id that is empty or shorter than 8 characters falls back
        // to the UUID string. For example, a 6-character id sends the UUID, while a 15-character
        // id is sent as is. The login builders repeat this exact test to choose the token variant,
        // so a UUID sid pairs with the UUID-based token.
        if (TextUtils.isEmpty(DeviceUtil.getDeviceId(context)) || DeviceUtil.getDeviceId(context).length() < 8) {
            jsonObject.put(LABEL_SID, GlobalUtil.getUUIDString(context));
        } else {
            jsonObject.put(LABEL_SID, DeviceUtil.getDeviceId(context));
        }
        // enc and zip are always present and always empty strings in this header.
        jsonObject.put(LABEL_ENC, "");
        jsonObject.put(LABEL_ZIP, "");
    }

    /**
     * Same as appendBasicParamater except that apiVer is the string "2". The news list, comment
     * lists, search, detail and show-list builders use it.
     */
    private static void appendBasicParamaterV2(Context context, JSONObject jsonObject) throws JSONException {
        jsonObject.put(LABEL_API_VERSION, "2");
        jsonObject.put(LABEL_GUID, GlobalUtil.getUUIDString(context));
    }

    /**
     * apiVer "3" with guid. Only getNewsContentParams uses this header.
     */
    private static void appendBasicParamaterV3(Context context, JSONObject jsonObject) throws JSONException {
        jsonObject.put(LABEL_API_VERSION, "3");
        jsonObject.put(LABEL_GUID, GlobalUtil.getUUIDString(context));
    }

    /**
     * Category list request. isNew and ver are fixed values. forCache is written as a JSON
     * boolean, not a string.
     */
    public static String getAppCategoryParams(Context context, String subType, boolean forCache) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "category.list");
            jsonObject.put("subType", subType);
            jsonObject.put("isNew", "y");
            jsonObject.put("ver", 1);
            jsonObject.put("forCache", forCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Generic list request where the caller chooses the type, so one builder serves several list
     * kinds. cat is a string, and start and size are numeric paging values.
     */
    public static String getAppListParams(Context context, String type, String cat, int start, int size, boolean forCache) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("cat", cat);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("forCache", forCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Autocomplete request. The caller supplies the type string, the maximum number of suggestions
     * and the query text.
     */
    public static String getAutoCompleteParams(Context context, String type, int size, String query) {
        JSONObject jsonObj = new JSONObject();
        try {
            appendBasicParamater(context, jsonObj);
            jsonObj.put("type", type);
            jsonObj.put("size", size);
            jsonObj.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Overload that lists by numeric id with a sort string. Java picks the overload by argument
     * types: (ctx, "t", 3, "hot", 0, 20, true) resolves here because a String sits in the fourth
     * position.
     */
    public static String getAppListParams(Context context, String type, int id, String sort, int start, int size, boolean forCache) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("id", id);
            jsonObject.put("sort", sort);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("forCache", forCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Id-based overload without sort or forCache. A call like (ctx, "t", 5, 0, 20) lands here; the
     * four-argument (ctx, "t", 0, 20) goes to the next overload instead.
     */
    public static String getAppListParams(Context context, String type, int id, int start, int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("id", id);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Smallest list overload: only type, start and size after the header.
     */
    public static String getAppListParams(Context context, String type, int start, int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Random app list. It sends only a size; there is no start offset, so results cannot be paged.
     */
    public static String getRandAppListParams(Context context, int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "app.list.randapp");
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Apps related to one package, identified by package name under the key "package", with
     * start/size paging.
     */
    public static String getAppRelativeListParams(Context context, String pkg, int start, int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "app.list.relative");
            jsonObject.put("package", pkg);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * News list uses the V2 header, so apiVer is "2" here while most other list requests send "1".
     */
    public static String getNewsListParams(Context context, int start, int size, boolean forCache) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV2(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "news.list");
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("forCache", forCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Subscribed-news list for the logged-in user, identified by the accountType and ticket pair.
     */
    public static String getSubscribeNewsListParams(Context context, String accountType, String ticket, int start,
                                                    int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "news.get.subscribe.news");
            jsonObject.put("accountType", accountType);
            jsonObject.put("ticket", ticket);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * News for a given user. userid is the owner and myuserid the viewer; both are sent as strings
     * exactly as passed.
     */
    public static String getSubscribeNewsListByUseridParams(Context context, String userid, String myuserid,
                                                    int start,
                                                    int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "news.get.news.byuserid");
            jsonObject.put("userid", userid);
            jsonObject.put("myuserid", myuserid);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Note the argument order: the small image comes first in the signature. The big image goes
     * under "picture" and the small one under "small_picture". Both are expected to be Base64 text
     * and are embedded as plain strings.
     */
    public static String getParamsForHeadPictureUpload(Context context, String smallHeaderB64, String bigHeaderB64, String ticket) {
        JSONObject obj = new JSONObject();
        try {
            appendBasicParamater(context, obj);
            obj.put(LABEL_TYPE, "account.changePicture");
            obj.put("ticket", ticket);
            obj.put("picture", bigHeaderB64);
            obj.put("small_picture", smallHeaderB64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Hot search words with a fixed version of 1, start/size paging and the forCache flag.
     */
    public static String getTopKeywordsParams(Context context, int start, int size, boolean forCache) {
        JSONObject jsonObject = new JSONObject();
        try {

            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "app.hotSearchWords");
            jsonObject.put("version", 1);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("forCache", forCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Session-start request that snapshots device, client and network details at call time. Every
     * value is gathered synchronously, so the cost of each utility call falls on the caller's
     * thread.
     */
    public static String getCreateSessionParams(Context context, String isFirst) {
        JSONObject jsonObject = new JSONObject();
        Log.e("TAG", "position22222222");
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "client.launch");
            jsonObject.put("hardware", DeviceUtil.getDeviceModel());
            // Resolution comes from getResolution as "WIDTHxHEIGHT", built from the screen Rect.
            jsonObject.put("resolution", getResolution(context));
            jsonObject.put("deviceId", DeviceUtil.getIMEI(context));
            jsonObject.put("sdkVersion", DeviceUtil.getSDKVersionInt());
            jsonObject.put("IMSI", DeviceUtil.getIMSI(context));
            jsonObject.put("clientVersionCode", PackageInfoUtil.getSelfVersionCode(context));
            jsonObject.put("channel", GlobalUtil.getChannel(context));
            jsonObject.put("dpi", DeviceUtil.getScreenDensityDpi(context));
            jsonObject.put("androidId", DeviceUtil.getAndroidId(context));
            jsonObject.put("serialNumber", DeviceUtil.getSerialNumber());


            jsonObject.put("ipAddress", NetworkUtil.getLocalIpAddress());
            jsonObject.put("isFirst", isFirst);
            // Only an array of exactly three entries is used, mapped in order to type, extra info
            // and subtype. A null result or any other length sends three empty strings, so all
            // three keys are always present.
            String[] networkInfo = NetworkUtil.getNetWorkInfo(context);
            if (networkInfo != null && networkInfo.length == 3) {
                jsonObject.put("networkType", networkInfo[0]);
                jsonObject.put("networkExtraInfo", networkInfo[1]);
                jsonObject.put("networkSubType", networkInfo[2]);
            } else {
                jsonObject.put("networkType", "");
                jsonObject.put("networkExtraInfo", "");
                jsonObject.put("networkSubType", "");
            }
            jsonObject.put("abi", DeviceUtil.getABI());
            jsonObject.put("abi2", DeviceUtil.getABI2());

            jsonObject.put("macAddress", DeviceUtil.getLocalMacAddress(context));
            // Adds an MD5 for this app's own package, obtained from IncrementUpdateUtils using
            // context.getPackageName(). Only the launch request carries it.
            jsonObject.put("md5", IncrementUpdateUtils.getMD5ByPkgName(context, context.getPackageName()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same device and network fields as getCreateSessionParams under type client.dumb, but without
     * isFirst and md5.
     */
    public static String getDumbParams(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "client.dumb");
            jsonObject.put("hardware", DeviceUtil.getDeviceModel());
            jsonObject.put("resolution", getResolution(context));
            jsonObject.put("deviceId", DeviceUtil.getIMEI(context));
            jsonObject.put("sdkVersion", DeviceUtil.getSDKVersionInt());
            jsonObject.put("IMSI", DeviceUtil.getIMSI(context));
            jsonObject.put("clientVersionCode", PackageInfoUtil.getSelfVersionCode(context));
            jsonObject.put("channel", GlobalUtil.getChannel(context));
            jsonObject.put("dpi", DeviceUtil.getScreenDensityDpi(context));
            jsonObject.put("androidId", DeviceUtil.getAndroidId(context));
            jsonObject.put("serialNumber", DeviceUtil.getSerialNumber());

            jsonObject.put("ipAddress", NetworkUtil.getLocalIpAddress());
            // Same three-entry rule as in getCreateSessionParams: anything other than a length-3
            // array becomes three empty strings.
            String[] networkInfo = NetworkUtil.getNetWorkInfo(context);
            if (networkInfo != null && networkInfo.length == 3) {
                jsonObject.put("networkType", networkInfo[0]);
                jsonObject.put("networkExtraInfo", networkInfo[1]);
                jsonObject.put("networkSubType", networkInfo[2]);
            } else {
                jsonObject.put("networkType", "");
                jsonObject.put("networkExtraInfo", "");
                jsonObject.put("networkSubType", "");
            }
            jsonObject.put("abi", DeviceUtil.getABI());
            jsonObject.put("abi2", DeviceUtil.getABI2());

            jsonObject.put("macAddress", DeviceUtil.getLocalMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Task request carrying the task type, id and notify id as numbers.
     */
    public static String getTaskParams(Context context, int taskType, int taskId, int taskNotifyId,
                                       boolean isCheckUpdate) {

        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "client.task");
            jsonObject.put("taskType", taskType);
            jsonObject.put("id", taskId);
            jsonObject.put("notifyid", taskNotifyId);


            // The installed-package list is attached only for update checks. When isCheckUpdate is
            // false the packages key is absent entirely, not an empty array.
            if (isCheckUpdate) {
                ArrayList<Pair<String, Integer>> packageInfos = PackageInfoUtil.getCheckUpdatePackages(context, true, true);
                // addJsonPackages always writes "packages", so during an update check an empty
                // package list still sends [].
                addJsonPackages(jsonObject, packageInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Debug feedback log. It pairs the boolean self-update flag with this app's version code and
     * the server version passed in as a long.
     */
    public static String getFeedBackLogParams(Context context, boolean selfUpdate, long serverVersion) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "log.debugfeedback");
            jsonObject.put("mSelfUpdate", selfUpdate);
            jsonObject.put("clientVersionCode", PackageInfoUtil.getSelfVersionCode(context));
            jsonObject.put("serverVersionCode", serverVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Install report for one package and version code. getAppUninstallParams builds the same shape
     * with only the type value changed.
     */
    public static String getAppInstallParams(Context context, String packageName, int versionCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "client.installApk");
            jsonObject.put("package", packageName);
            jsonObject.put("versionCode", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Mirror of getAppInstallParams under type client.uninstallApk.
     */
    public static String getAppUninstallParams(Context context, String packageName, int versionCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "client.uninstallApk");
            jsonObject.put("package", packageName);
            jsonObject.put("versionCode", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Featured list request with only start and size after the header; the type is fixed to
     * app.list.featured.
     */
    public static String getAppListParams(Context context, int category, int start, int size, int sortType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "app.list.featured");
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Ranking list. The caller chooses the type, and periodType is sent as a string under "period"
     * alongside cat, paging and forCache.
     */
    public static String getAppRankingListParams(Context context, String type, String cat, String periodType, int start, int size, boolean forCache) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("cat", cat);
            jsonObject.put("period", periodType);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("forCache", forCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Fetches news content by URL. It is the only builder using the V3 header, so apiVer is "3".
     */
    public static String getNewsContentParams(Context context, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV3(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "news.content");
            jsonObject.put("newsUrl", url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * App comment list keyed by numeric app id under "appid", with the V2 header.
     */
    public static String getAppCommentV1Params(Context context, int id, int start, int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV2(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "accountcomment.list");
            jsonObject.put("appid", id);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reply list for one comment. Paging uses replyStart and replySize instead of start and size,
     * and the caller supplies the type.
     */
    public static String getCommentV1ReplysParams(Context context, int parentId, int start, int size, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV2(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("commentid", parentId);
            jsonObject.put("replyStart", start);
            jsonObject.put("replySize", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Like/dislike on a comment. Unlike the V2 comment list builders it uses the version-1 header.
     * attitude is sent as the integer given.
     */
    public static String getCommentAttitudeParams(Context context, int id, int attitude, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("attitude", attitude);
            jsonObject.put("commentid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * News comment list keyed by news id under "newsid", V2 header.
     */
    public static String getNewsCommentParams(Context context, int id, int start, int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV2(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "news.accountcomment.list");
            jsonObject.put("newsid", id);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Activity list with start/size paging.
     */
    public static String getNewEventsParams(Context context, int start, int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "activity.list");
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Bug report request. downloadInfo must hold at least four entries (indexes 0 to 3). A shorter
     * array throws ArrayIndexOutOfBoundsException, which is not a JSONException and so escapes
     * this method.
     */
    public static String getReportErrorParams(Context context, int applicationId, int errorTypeId, long reportTime, String contactInfo,
                                              String feedbackInfo, String[] downloadInfo, String[] networkInfo, String[] deviceInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "app.reportBugs");
            jsonObject.put("id", applicationId);
            jsonObject.put("errorType", errorTypeId);
            jsonObject.put("reportTime", reportTime);
            jsonObject.put("contactInfo", contactInfo);
            jsonObject.put("feedbackInfo", feedbackInfo);

            // The download details go into a nested object under "downloadInfo", with each value
            // kept as the string given: start time, pending time, last-modify time and percent, in
            // that order.
            JSONObject downJson = new JSONObject();
            downJson.put("downloadStartTime", downloadInfo[0]);
            downJson.put("downloadPendingTime",
                    downloadInfo[1]);
            downJson.put("downloadLastModifyTime",
                    downloadInfo[2]);
            downJson.put("downloadPercent", downloadInfo[3]);
            jsonObject.put("downloadInfo", downJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Plain search. The offset goes under "indexStart" rather than "start", and gpuType from
     * GlobalUtil is added so results can vary by device GPU.
     */
    public static String getSearchParams(Context context, String query, int offset, int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV2(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "app.list.search");
            jsonObject.put("query", query);
            jsonObject.put("size", size);
            jsonObject.put("indexStart", offset);
            jsonObject.put("gpuType", GlobalUtil.getGpuType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Filtered search. It builds the same base fields as getSearchParams plus sortType and a
     * nested "filter" object that is always present.
     */
    public static String getSearchFilterParams(Context context, int sortType, int fileSize, String query, int offset,
                                               int size, int filterType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV2(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "app.list.search");
            jsonObject.put("query", query);
            jsonObject.put("size", size);
            jsonObject.put("indexStart", offset);
            jsonObject.put("sortType", sortType);
            jsonObject.put("gpuType", GlobalUtil.getGpuType(context));

            //filter
            JSONObject filterJson = new JSONObject();
            // Size buckets apply only when fileSize is positive. For zero or negative values the
            // filter carries no minSize or maxSize, only markets.
            if (fileSize > 0) {
                int minSize = 0;
                int maxSize = 0;
                // Maps the bucket number to byte bounds. For example, fileSize 2 gives minSize
                // 3,145,728 (3 MiB) and maxSize 10,485,760 (10 MiB). A positive value outside 1 to
                // 4 matches no case and sends 0 and 0.
                switch (fileSize) {
                    case 1: {
                        minSize = 0;
                        maxSize = 3 * 1024 * 1024;
                        break;
                    }
                    case 2: {
                        minSize = 3 * 1024 * 1024;
                        maxSize = 10 * 1024 * 1024;
                        break;
                    }
                    case 3: {
                        minSize = 10 * 1024 * 1024;
                        maxSize = 50 * 1024 * 1024;
                        break;
                    }
                    // The top bucket starts at 52,428,800 bytes (50 MiB) and uses
                    // Integer.MAX_VALUE, 2,147,483,647, as an open upper bound that still fits the
                    // int fields.
                    case 4: {
                        minSize = 50 * 1024 * 1024;
                        maxSize = Integer.MAX_VALUE;
                        break;
                    }
                }
                filterJson.put("minSize", minSize);
                filterJson.put("maxSize", maxSize);
            }
            // markets is always a one-element array: "market" when filterType is 0 and "spider"
            // for any other value.
            JSONArray jsonArray = new JSONArray();
            if (filterType == 0) {
                jsonArray.put("market");
            } else {
                jsonArray.put("spider");
            }
            filterJson.put("markets", jsonArray);
            jsonObject.put("filter", filterJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * App detail lookup that sends exactly one identifier, never both.
     */
    public static String getAppDetailParams(Context context, int id, String packageName) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV2(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "app.detail");
            // An id of 0 means look up by package name. Any other id, including negative values,
            // is sent as "id" and the package name is dropped.
            if (id == 0) {
                jsonObject.put("packagename", packageName);
            } else {
                jsonObject.put("id", id);
            }
            jsonObject.put("gpuType", GlobalUtil.getGpuType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reports installed packages as {package, versionCode} pairs via addJsonPackages. A null or
     * empty list still sends "packages": [].
     */
    public static String getInstalledAppDetailParams(Context context, ArrayList<Pair<String, Integer>> packageinfos) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "client.currentApk");
            addJsonPackages(jsonObject, packageinfos);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Full installed-app listing under type install.list, the same type value that
     * getInstallRecordListParams uses with different fields. packageinfos must not be null, since
     * size() is called on it outside the JSONException handler.
     */
    public static String getInstalled(Context context, List<InstalledAppInfo> packageinfos) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "install.list");


            JSONArray packagesJson = new JSONArray();
            // Each InstalledAppInfo becomes one object with pkgName, name, sizeStr, version, mode
            // and canMove, in list order.
            for (int i = 0; i < packageinfos.size(); i++) {
                JSONObject infoJson = new JSONObject();
                infoJson.put("pkgName", packageinfos.get(i).pkgName);
                infoJson.put("name", packageinfos.get(i).name);
                infoJson.put("sizeStr", packageinfos.get(i).sizeStr);
                infoJson.put("version", packageinfos.get(i).version);
                infoJson.put("mode",packageinfos.get(i).mode);
                infoJson.put("canMove",packageinfos.get(i).canMove);

                packagesJson.put(infoJson);
            }
            jsonObject.put("packList", packagesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Adds an app comment, or a reply when parentId names a parent comment. User identity comes
     * from accountType and ticket.
     */
    public static String getSendCommentAddAndReplyParams(Context context
            , int appRating
            , String accountType
            , String ticket
            , int parentId
            , int appId
            , int versionCode
            , String versionName
            , String commentContent) {
        JSONObject jsonObject = new JSONObject();

        try {
            appendBasicParamater(context, jsonObject);

            jsonObject.put(LABEL_TYPE, "accountcomment.add");
            jsonObject.put("accountType", accountType);
            jsonObject.put("ticket", ticket);
            jsonObject.put("parentId", parentId);
            jsonObject.put("appid", appId);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("commentContent", commentContent);
            // isPostWeibo is always the string "false" here, whereas
            // getSendNewsCommentAddAndReplyParams sends a real boolean.
            jsonObject.put("isPostWeibo", "false");
            // Rating is included only when positive, so 0 or a negative value sends a comment or
            // reply without a rating key.
            if (appRating > 0) {
                jsonObject.put("rating", appRating);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * News comment add or reply. The ticket goes under "yyhTicket" rather than "ticket", and
     * deviceName is sent as passed.
     */
    public static String getSendNewsCommentAddAndReplyParams(Context context
            , String accountType
            , String ticket
            , int parentId
            , int newsId
            , String commentContent
            , boolean isPostWeibo
            , String deviceName) {
        JSONObject jsonObject = new JSONObject();

        try {
            appendBasicParamater(context, jsonObject);

            jsonObject.put(LABEL_TYPE, "news.accountcomment.add");
            jsonObject.put("accountType", accountType);
            jsonObject.put("yyhTicket", ticket);
            jsonObject.put("parentId", parentId);
            jsonObject.put("newsid", newsId);
            jsonObject.put("commentContent", commentContent);
            jsonObject.put("isPostWeibo", isPostWeibo);
            jsonObject.put("deviceName", deviceName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Share request carrying the external ticket, the app id and the share text.
     */
    public static String getSendWebboShareParams(Context context
            , String sina_weiboTicket
            , int appid
            , String content
    ) {
        JSONObject jsonObject = new JSONObject();

        try {
            appendBasicParamater(context, jsonObject);

            jsonObject.put(LABEL_TYPE, "weibo.share");
            jsonObject.put("sina_weiboTicket", sina_weiboTicket);
            jsonObject.put("appid", appid);
            jsonObject.put("content", content);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Image share variant. totSpace and savedSpace are strings as passed, and isFollow is a JSON
     * boolean.
     */
    public static String getSendWeiboShareParams(Context context
            , String sina_weiboTicket
            , String totSpace
            , String savedSpace
            , String content
            , boolean isFollow
    ) {
        JSONObject jsonObject = new JSONObject();

        try {
            appendBasicParamater(context, jsonObject);

            jsonObject.put(LABEL_TYPE, "weibo.img.share");
            jsonObject.put("sina_weiboTicket", sina_weiboTicket);
            jsonObject.put("totSpace", totSpace);
            jsonObject.put("savedSpace", savedSpace);
            jsonObject.put("content", content);
            jsonObject.put("isFollow", isFollow);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Uses the screen Rect's right and bottom as width and height. For a Rect of (0, 0, 1080,
     * 1920) this gives "1080x1920", which equals the size only when left and top are 0.
     */
    private static String getResolution(Context context) {

        Rect rect = DeviceUtil.getScreenRect(context);

        return rect.right + "x" + rect.bottom;
    }

    /**
     * Apps by category with paging, sortType and the category id under "categoryId".
     */
    public static String getRecommendAppParams(Context context, int category,
                                               int start, int size, int sortType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "appbycategory");
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("sortType", sortType);
            jsonObject.put("categoryId", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Install/update event log. The body nests as event { type: eventId, data: { fromPage,
     * optional ids } } beside a millisecond timestamp.
     */
    public static String getInstallUpdateLogParams(Context context
            , String eventId
            , String fromPage
            , int category_id, int type, int periodType, int appId) {

        JSONObject jsonObject = new JSONObject();

        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "log");
            // The timestamp is taken when the body is built, not when the event happened, so
            // building late shifts the logged time.
            jsonObject.put("time", System.currentTimeMillis());

            JSONObject eventJson = new JSONObject();
            eventJson.put("type", eventId);

            JSONObject dataJson = new JSONObject();
            dataJson.put("fromPage", fromPage);

            // -9999 marks a value that is not set
            if (appId != -9999) {
                dataJson.put("downloadAppId", appId);
            }

            if (category_id != -9999) {
                dataJson.put("categoryId", category_id);
            }

            if (type != -9999) {
                dataJson.put("rankingType", type);
            }

            if (periodType != -9999) {
                dataJson.put("periodType", periodType);
            }
            // data is attached only after all optional fields are added. The optional fields
            // present therefore depend solely on which arguments differ from -9999; for example,
            // appId 42 with the others at -9999 gives data {fromPage, downloadAppId: 42}.
            eventJson.put("data", dataJson);

            jsonObject.put("event", eventJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Usage log block. The usage text goes under "data" and its start time under "index", with the
     * version-1 header.
     */
    public static String getLogParams(Context context, String appUsageString, long appUsageStartTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "log.block");
            jsonObject.put("data", appUsageString);
            jsonObject.put("index", appUsageStartTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Builds one favorite action object with no header: action, id and time. getAddAllFavorites
     * and the action queue collect such objects into an array.
     */
    public static String getJsonFavoriteAction(String action, int id, long time) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("id", id);
            jsonObject.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Turns every remaining cursor row into an "add" action, using column 0 as the id and the
     * current time for each entry. It returns a JSON array text suitable for
     * getFavoriteActionParams.
     */
    public static String getAddAllFavorites(Cursor cursor) {
        JSONArray rootArray = new JSONArray();
        JSONObject jsonObject;
        // Because this is do-while, the cursor must already sit on a valid row (for example after
        // moveToFirst returned true). An empty or unpositioned cursor fails on the first getInt.
        // The cursor is left at the end, neither closed nor rewound.
        do {
            try {
                // Each action is serialized by getJsonFavoriteAction and parsed back, so the array
                // holds real objects rather than quoted strings.
                jsonObject = new JSONObject(getJsonFavoriteAction("add"
                        , cursor.getInt(0)
                        , System.currentTimeMillis()));

                rootArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } while (cursor.moveToNext());

        return rootArray.toString();
    }

    /**
     * Drains the queue of action strings into one JSON array text. The queue is empty afterwards.
     */
    public static String getFavoriteActions(ConcurrentLinkedQueue<String> queue) {

        JSONArray rootArray = new JSONArray();
        JSONObject jsonObject;
        while (!queue.isEmpty()) {
            try {
                // poll removes the element before parsing, so a string that fails to parse is
                // logged and lost, not left in the queue.
                jsonObject = new JSONObject(queue.poll());
                rootArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return rootArray.toString();
    }

    /**
     * Favorite sync request. actionsString must be JSON array text such as the output of
     * getFavoriteActions. If it fails to parse, the JSONException is caught and the body goes out
     * without an "actions" key.
     */
    public static String getFavoriteActionParams(Context context, String ticket, String actionsString) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "favourite.operation");
            jsonObject.put("ticket", ticket);
            jsonObject.put("actions", new JSONArray(actionsString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Favorite list for the ticket holder.
     */
    public static String getFavoriteListParams(Context context, String ticket) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "favourite.list");
            jsonObject.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Liked-apps list for the ticket holder. The account type key is lowercase "accounttype",
     * unlike "accountType" in the comment and news builders.
     */
    public static String getFavoriteAppsListParams(Context context, String ticket, int start, int size, String accountType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "like.apps.list");
            jsonObject.put("ticket", ticket);
            jsonObject.put("accounttype", accountType);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Overload for another user's liked apps. Both user ids are longs, and the long arguments
     * distinguish it from the ticket-based overload.
     */
    public static String getFavoriteAppsListParams(Context context, long myUid, long userId, int start, int size, String accountType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "like.apps.list.byuserid");
            jsonObject.put("myuserid", myUid);
            jsonObject.put("userid", userId);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * One install-record action with no header. action is always "add", with the package name,
     * version string and install timestamp.
     */
    public static String getJsonInstallRecordAction(String packageName, String version, long timestamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "add");
            jsonObject.put("package", packageName);
            jsonObject.put("version", version);
            jsonObject.put("installTime", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Install-record sync. actionsString must parse as a JSON array; otherwise "actions" is
     * missing from the result.
     */
    public static String getInstallRecordActionParams(Context context, String ticket, String actionsString, String accountType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "install.operation");
            jsonObject.put("ticket", ticket);
            jsonObject.put("accounttype", accountType);
            jsonObject.put("actions", new JSONArray(actionsString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Install-record list under type install.list with ticket and accounttype.
     */
    public static String getInstallRecordListParams(Context context, String ticket, String accountType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "install.list");
            jsonObject.put("ticket", ticket);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Captcha request. captcha_type selects the captcha kind, and login and nickname are sent as
     * given.
     */
    public static String getCaptchaparams(Context context, String strTypeCaptcha, String strAccount, String strNickname) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.getCaptcha");
            jsonObject.put("login", strAccount);
            jsonObject.put("nickname", strNickname);
            jsonObject.put("captcha_type", strTypeCaptcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Phone or email registration. The same strTypeCaptcha value used for the captcha request goes
     * out as "register_type", so both steps must be called with matching values.
     */
    public static String getRegisterParams(Context context, String strTypeCaptcha, String strAccount, String strNickname, String strPassword, String strCaptcha) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.phoneEmailRegister");
            jsonObject.put("login", strAccount);
            jsonObject.put("nickname", strNickname);
            jsonObject.put("password", strPassword);
            jsonObject.put("captcha", strCaptcha);
            jsonObject.put("register_type", strTypeCaptcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Token-based registration. acc and pwd are always empty and regType is fixed at 3, so the
     * account is created from the device token alone.
     */
    public static String getRegisterParamsNew(Context context, String strType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put(LABEL_TYPE, strType);
            // Same 8-character device-id test as appendBasicParamaterNew. A short or empty id uses
            // the UUID-based MD5 token, keeping token and sid from the same source.
            if (TextUtils.isEmpty(DeviceUtil.getDeviceId(context)) || DeviceUtil.getDeviceId(context).length() < 8) {
                jsonObject.put("token", MD5Util.getLoginMD5TokenUUID(context));
            } else {
                jsonObject.put("token", MD5Util.getLoginMD5Token(context));
            }
            jsonObject.put("acc", "");
            jsonObject.put("pwd", "");
            jsonObject.put("regType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Binds an external open id. Unlike UnBoundAccount, the token comes from the caller rather
     * than from preferences. op becomes the type.
     */
    public static String boundAccount(Context context, String op, String token, String openId, int openIdType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put(LABEL_TYPE, op);
            jsonObject.put("token", token);
            jsonObject.put("openId", openId);
            jsonObject.put("openIdType", openIdType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Unbinds an open id type. The token is read from the preference "TOKEN", and if none is
     * stored an empty string is sent.
     */
    public static String UnBoundAccount(Context context, int openIdType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "unbindopenid");
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put("openIdType", openIdType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }


    /**
     * Asks which open ids are bound to the account, using only the stored token.
     */
    public static String tokenCheckBoundAccount(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "getopenidbyacc");
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Login by open id. The token follows the same 8-character device-id rule, and type goes under
     * "openIdType".
     */
    public static String getOpenIdAccountLogin(Context context, String openId, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "loginbyopenid");
            if (TextUtils.isEmpty(DeviceUtil.getDeviceId(context)) || DeviceUtil.getDeviceId(context).length() < 8) {
                jsonObject.put("token", MD5Util.getLoginMD5TokenUUID(context));
            } else {
                jsonObject.put("token", MD5Util.getLoginMD5Token(context));
            }
            jsonObject.put("openId", openId);
            jsonObject.put("openIdType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Looks up the account for an open id. It is built exactly like getOpenIdAccountLogin except
     * for the type value.
     */
    public static String getCheckOpenIdAccount(Context context, String openId, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "getaccbyopenid");
            if (TextUtils.isEmpty(DeviceUtil.getDeviceId(context)) || DeviceUtil.getDeviceId(context).length() < 8) {
                jsonObject.put("token", MD5Util.getLoginMD5TokenUUID(context));
            } else {
                jsonObject.put("token", MD5Util.getLoginMD5Token(context));
            }
            jsonObject.put("openId", openId);
            jsonObject.put("openIdType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Login by account name with an empty password and regType 3. The token is written before the
     * type, but key order has no effect on the JSON meaning.
     */
    public static String getLoginParamsNew(Context context, String strType, String strAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            if (TextUtils.isEmpty(DeviceUtil.getDeviceId(context)) || DeviceUtil.getDeviceId(context).length() < 8) {
                jsonObject.put("token", MD5Util.getLoginMD5TokenUUID(context));
            } else {
                jsonObject.put("token", MD5Util.getLoginMD5Token(context));
            }
            jsonObject.put(LABEL_TYPE, strType);
            jsonObject.put("acc", strAccount);
            jsonObject.put("pwd", "");
            jsonObject.put("regType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Login with account and password. Unlike getLoginParamsNew there is no regType key.
     */
    public static String getLoginParamsHaveAcc(Context context, String strType, String strAccount, String strPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            if (TextUtils.isEmpty(DeviceUtil.getDeviceId(context)) || DeviceUtil.getDeviceId(context).length() < 8) {
                jsonObject.put("token", MD5Util.getLoginMD5TokenUUID(context));
            } else {
                jsonObject.put("token", MD5Util.getLoginMD5Token(context));
            }
            jsonObject.put(LABEL_TYPE, strType);
            jsonObject.put("acc", strAccount);
            jsonObject.put("pwd", strPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Sets a new password using the stored "TOKEN". The body is identical in shape to
     * getLoginParamsSetPwd.
     */
    public static String getLoginParamsSetPsw(Context context, String strType, String newpwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, strType);
            jsonObject.put("newpwd", newpwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Changes a password given the old and new values, authorized by the stored token.
     * getLoginParamsResetPwd builds the same shape.
     */
    public static String getLoginParamsSetPswToken(Context context, String strType, String oldpwd, String newpwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, strType);
            jsonObject.put("oldpwd", oldpwd);
            jsonObject.put("newpwd", newpwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Token-only request whose type the caller chooses. getLoginParamsInfo builds the same body.
     */
    public static String getLoginParamsHeadImage(Context context, String strType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, strType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Same shape as getLoginParamsHeadImage: the appendBasicParamaterNew header, the stored token
     * and a caller-chosen type.
     */
    public static String getLoginParamsInfo(Context context, String strType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, strType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Updates sex through a nested "info" object, with the type fixed to "regex". Building
     * infoJson first does not matter; the two objects are independent until the final put.
     */
    public static String getLoginParamsSex(Context context, String strSex) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject infoJson = new JSONObject();
            infoJson.put("sex", strSex);
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, "regex");
            jsonObject.put("info", infoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Account check that sends the device-derived token, not the stored one, so it can run before
     * any login.
     */
    public static String getLoginParamscheckAcc(Context context, String strType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            if (TextUtils.isEmpty(DeviceUtil.getDeviceId(context)) || DeviceUtil.getDeviceId(context).length() < 8) {
                jsonObject.put("token", MD5Util.getLoginMD5TokenUUID(context));
            } else {
                jsonObject.put("token", MD5Util.getLoginMD5Token(context));
            }
            jsonObject.put(LABEL_TYPE, strType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Duplicate shape of getLoginParamsSetPsw: the stored token, a caller-chosen type and newpwd.
     */
    public static String getLoginParamsSetPwd(Context context, String strType, String newpwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, strType);
            jsonObject.put("newpwd", newpwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends the stored token with an account name under "acc"; the caller chooses the type.
     */
    public static String getLoginParamsJudgePassWord(Context context, String strType, String strAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, strType);
            jsonObject.put("acc", strAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same body as getLoginParamsSetPswToken: the stored token, oldpwd and newpwd.
     */
    public static String getLoginParamsResetPwd(Context context, String strType, String oldpwd, String newpwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, strType);
            jsonObject.put("oldpwd", oldpwd);
            jsonObject.put("newpwd", newpwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Sends one password under "pwd" with the stored token for a caller-chosen check.
     */
    public static String getLoginParamscheckPsw(Context context, String strType, String pwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterNew(context, jsonObject);
            jsonObject.put("token", PreferenceUtil.getString(context, "TOKEN", ""));
            jsonObject.put(LABEL_TYPE, strType);
            jsonObject.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Legacy login using the version-1 header with login and password keys. getTYLoginParams also
     * uses type account.login but with uid, token and logintype instead.
     */
    public static String getLoginParams(Context context, String strAccount, String strPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.login");
            jsonObject.put("login", strAccount);
            jsonObject.put("password", strPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Registers a push client id under "client_id" for the ticket holder.
     */
    public static String getGexinSyncParams(Context context, String gexinId, String ticket) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.syncGexinId");
            jsonObject.put("client_id", gexinId);
            jsonObject.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Removes the push client id for the ticket holder.
     */
    public static String getGexinDeleteParams(Context context, String ticket) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.deleteGexinId");
            jsonObject.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * External-ticket login. The ticket goes under "access_token" and its lifetime as a long under
     * "expirein".
     */
    public static String getSinaWeiboLoginParams(Context context, String weiboTicket, long expireTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.weibologin");
            jsonObject.put("access_token", weiboTicket);
            jsonObject.put("expirein", expireTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Nickname change for the ticket holder.
     */
    public static String getChangeNicknameParams(Context context, String ticket, String nickname) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.changeNickname");
            jsonObject.put("ticket", ticket);
            jsonObject.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Account info for the ticket holder. The long overload below looks up any user by id instead.
     */
    public static String getAccountInfoParams(Context context, String ticket) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.getAccountInfo");
            jsonObject.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    //获取用户信息接口
    public static String getAccountInfoParams(Context context, long userId) {
        // Overload chosen when a long is passed. It queries by user id under "userid" with no
        // ticket.
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.userinfo.byuserid");
            jsonObject.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Checks which contact methods exist for the ticket holder.
     */
    public static String getAccountContactParamsByTicket(Context context, String ticket) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.checkemailphoneexist");
            jsonObject.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Despite the parameter name, the value goes under "login".
     */
    public static String getAccountContactParamsByUserId(Context context, String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.emailphone_bindcheck");
            jsonObject.put("login", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Checks whether the ticket holder liked a package, keyed by package name.
     */
    public static String checkLikeState(Context context, String ticket, String packageName, String accountType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "like.check_if_app_liked");
            jsonObject.put("ticket", ticket);
            jsonObject.put("accounttype", accountType);
            jsonObject.put("packagename", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Like or unlike a package. attitude is sent as "actiontype".
     */
    public static String getReqLikeParams(Context context, String ticket, String packageName, int attitude, String accountType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "like.app");
            jsonObject.put("ticket", ticket);
            jsonObject.put("packagename", packageName);
            jsonObject.put("actiontype", attitude);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The ticket holder's comments with paging. commenttype is sent only when positive, so 0
     * requests without that filter.
     */
    public static String getRequestMyCommentsParams(Context context
            , int commentType
            , String ticket
            , String accountType
            , int start
            , int size) {

        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "accountcomment.list.byuser");
            if (commentType > 0)
                jsonObject.put("commenttype", commentType);
            jsonObject.put("ticket", ticket);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Comments by user id, with paging and account type.
     */
    public static String getRequestCommentsParams(Context context
            , String accountType
            , long userId
            , int start
            , int size) {

        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "accountcomment.list.byuserid");
            jsonObject.put("userid", userId);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Unlike most builders, Context is the third parameter. commenttype is again omitted unless
     * positive.
     */
    public static String getMyCommentsCountParams(int commentType
            , String accountType, Context context, String ticket) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "accountcomment.byuser.count");
            if (commentType > 0)
                jsonObject.put("commenttype", commentType);
            jsonObject.put("ticket", ticket);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Comment count for a user id.
     */
    public static String getCommentsCountParams(Context context
            , String accountType
            , long userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "accountcomment.byuserid.count");
            jsonObject.put("userid", userId);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Count of replies to the ticket holder.
     */
    public static String getReplyMeCountParams(Context context
            , String accountType
            , String ticket) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "accountcomment.replyme.count");
            jsonObject.put("ticket", ticket);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Replies to the ticket holder, paged by start and size.
     */
    public static String getRequestReplyMeParams(Context context
            , String ticket
            , String accountType
            , int start
            , int size) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "accountcomment.replyme");
            jsonObject.put("ticket", ticket);
            jsonObject.put("start", start);
            jsonObject.put("size", size);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Count of unread replies for the ticket holder.
     */
    public static String getUnreadReplyMeCountParams(Context context
            , String accountType
            , String ticket) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "accountcomment.unReadReplymeCount");
            jsonObject.put("ticket", ticket);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Password change with the version-1 header and the keys oldpassword and newpassword, unlike
     * the token-based oldpwd/newpwd builders.
     */
    public static String getResetPasswordParams(Context context, String ticket, String oldpassword, String newpassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.changepassword");
            jsonObject.put("ticket", ticket);
            jsonObject.put("oldpassword", oldpassword);
            jsonObject.put("newpassword", newpassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Password recovery request. clienttype is sent under "access".
     */
    public static String getRequestNewPswParams(Context context, String loginName, String clienttype) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "account.post_passwdrecover_url");
            jsonObject.put("login", loginName);
            jsonObject.put("access", clienttype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Illegal-app report. All values, including the version code, are strings. reportType goes
     * under "reason" and longStory under "description".
     */
    public static String getReport(Context context
            , String apkName
            , String versionCode
            , String apkSignature
            , String phoneType
            , String reportType
            , String longStory
            , String contactInfo
            , String apkStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "report.illegalApp");
            jsonObject.put("package", apkName);
            jsonObject.put("version", versionCode);
            jsonObject.put("signature", apkSignature);
            jsonObject.put("phoneType", phoneType);
            jsonObject.put("reason", reportType);
            jsonObject.put("description", longStory);
            jsonObject.put("contact", contactInfo);
            jsonObject.put("apkStatus", apkStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    /**
     * Count request with a caller-chosen type, authorized by ticket and accounttype.
     */
    public static String getNumParams(Context context
            , String type
            , String ticket
            , String accountType) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("ticket", ticket);
            jsonObject.put("accounttype", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Count request for any user id with a caller-chosen type. Unlike getNumParams it needs no
     * ticket.
     */
    public static String getUgcNumParams(Context mContext,
										 String api,
										 long uid,
										 String accountType) {
		JSONObject jsonObject = new JSONObject();
		try {
			appendBasicParamater(mContext, jsonObject);
			jsonObject.put(LABEL_TYPE, api);
			jsonObject.put("userid", uid);
			jsonObject.put("accounttype", accountType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

    /**
     * Show-list request. Placement and paging are nested under "params", while forCache and
     * gpuType stay at the top level. Paging inside uses indexStart.
     */
    public static String getAppShowListParams(Context context,
                                              String showPlaceId,
                                              int distinctId,
                                              int version,
                                              int start,
                                              int size,
                                              boolean forCache) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamaterV2(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "showlist");
            JSONObject paramas = new JSONObject();
            paramas.put("showPlace", showPlaceId);
            paramas.put("distinctId", distinctId);
            paramas.put("version", version);
            paramas.put("indexStart", start);
            paramas.put("size", size);
            jsonObject.put("params", paramas);
            jsonObject.put("forCache", forCache);
            jsonObject.put("gpuType", GlobalUtil.getGpuType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

	/**
	 * Guess-you-like list. It sends size plus the caller's installed packages through
	 * addJsonPackages.
	 */
	public static String getAppGuessListParams(Context context, ArrayList<Pair<String, Integer>> packageinfos, int size) {
		JSONObject jsonObject = new JSONObject();
		try {
			appendBasicParamater(context, jsonObject);
			jsonObject.put(LABEL_TYPE, "app.list.guess");
			jsonObject.put("size", size);
			addJsonPackages(jsonObject, packageinfos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Writes "packages" in every case. Null or empty input gives [], and otherwise each Pair
	 * becomes {package: first, versionCode: second} in list order.
	 */
	private static void addJsonPackages(JSONObject jsonObject, ArrayList<Pair<String, Integer>> packageinfos) throws JSONException {
		JSONArray packagesJson = new JSONArray();
		if (packageinfos != null && packageinfos.size() > 0) {
			int count = packageinfos.size();
			Pair<String, Integer> pair;
			for (int i = 0; i < count; i++) {
				pair = packageinfos.get(i);
				JSONObject infoJson = new JSONObject();
				infoJson.put("package", pair.first);
				infoJson.put("versionCode", pair.second);
				packagesJson.put(infoJson);
			}
		}
		jsonObject.put("packages", packagesJson);
	}

    /**
     * Read-record body with no header, only a content array of {url, status} objects. Array order
     * follows HashMap iteration, not insertion order. A null map throws NullPointerException,
     * which escapes.
     */
    public static String getNewReadRecordParams(HashMap<String, String> ulrs) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            int i = 0;
            for (Iterator<Map.Entry<String, String>> iter = ulrs.entrySet().iterator(); iter
                    .hasNext(); ) {
                JSONObject ob = new JSONObject();
                Map.Entry<String, String> entry = iter.next();
                ob.put("url", entry.getKey());
                ob.put("status", entry.getValue());
                // put(i, ob) with i counting up from 0 appends in sequence, so the array has no
                // gaps.
                array.put(i, ob);
                i++;
            }
            object.put("content", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Subscribe or unsubscribe a news item, with the action given by the caller's type.
     * isPostWeibo is a real boolean, and clientid is sent as given.
     */
    public static String getNewsSubscribeAndUnsubscribeParams(Context context, String type, String accountType,
                                                              String ticket, int newsId, boolean isPostWeibo, String clientId) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, type);
            jsonObject.put("accountType", accountType);
            jsonObject.put("ticket", ticket);
            jsonObject.put("newsid", newsId);
            jsonObject.put("isPostWeibo", isPostWeibo);
            jsonObject.put("clientid", clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }

    /**
     * Checks whether the ticket holder subscribes to a news item.
     */
    public static String getNewsIsSubscribeParams(Context context, String accountType,
                                                  String ticket, int newsId) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendBasicParamater(context, jsonObject);
            jsonObject.put(LABEL_TYPE, "news.check.if_subscribe");
            jsonObject.put("accountType", accountType);
            jsonObject.put("ticket", ticket);
            jsonObject.put("newsid", newsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }

    /**
     * Header for the TY builders: apiVer as the number 1 plus guid. It differs from
     * appendBasicParamater only in that apiVer is unquoted in the output.
     */
    private static void appendBasePair(JSONObject o, Context context) throws JSONException {

        o.put(LABEL_API_VERSION, 1);
        o.put(LABEL_GUID, GlobalUtil.getUUIDString(context));
    }

    /*
     * 获取分类信息
     */
    public static String getTYCategoryContent(Context mContext) {
        // Category list with subType fixed to "category". Unlike getAppCategoryParams it sends no
        // isNew, ver or forCache.
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "category.list");
            o.put("subType", "category");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /*
     * 获取应用列表信息
     */
    public static String getTYRecommendList(Context mContext, int startIndex, int perCount) {
        // Featured list under the appendBasePair header with start and size.
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "app.list.featured");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    public static String getInnerTopicList(Context mContext) {
        // Inserted-topic list. Only the header and the type are sent.
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "topic.applist.insert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }


    /**
     * Game-topic list. appNum is fixed at 4.
     */
    public static String getGameTopicList(Context mContext) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "topicgame.applist.insert");
            o.put("appNum", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Historical topic list with start and size paging.
     */
    public static String getAllTopicList(Context mContext, int startIndex, int perCount) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "topic.list.history");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * The caller's gift bags. account must be non-null and must have account info, since uid is
     * read from getAccountInfo().
     */
    public static String getMyGiftBagsList(Context mContext, Account account, int startIndex, int perCount) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "app.list.mygift");
            // uid comes from the account's info object. The Bound variant below reads it from
            // preferences instead.
            o.put("uid", account.getAccountInfo().uid);
            o.put("tyid",account.getTYID());
            o.put("token",account.getTYToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
    /**
     * Same as getMyGiftBagsList, but uid comes from the preference "bound_open_userId".
     */
    public static String getMyGiftBagsListBound(Context mContext, Account account, int startIndex, int perCount) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "app.list.mygift");
            // The stored int is turned into a string. A missing preference gives the default 0, so
            // "0" is sent, while tyid and token still come from the account.
            o.put("uid", PreferenceUtil.getInt(mContext, "bound_open_userId", 0)+"");
            o.put("tyid",account.getTYID());
            o.put("token",account.getTYToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }


    /**
     * All gift bags. A logged-in account adds uid, tyid and token.
     */
    public static String getAllGiftBagsList(Context mContext, Account account, int startIndex, int perCount) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "app.list.gift");
            // With the org.json bundled in Android, putting a null value removes the key. So when
            // account is null the body has no uid, tyid or token keys at all.
            if(account==null) {
                o.put("uid", null);
                o.put("tyid",null);
                o.put("token",null);
            } else {
                o.put("uid", account.getAccountInfo().uid);
                o.put("tyid",account.getTYID());
                o.put("token",account.getTYToken());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
    /**
     * All gift bags with uid from the bound preference. Null-account handling is the same as
     * getAllGiftBagsList.
     */
    public static String getAllGiftBagsListBound(Context mContext, Account account, int startIndex, int perCount) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "app.list.gift");
            if(account==null) {
                o.put("uid", null);
                o.put("tyid",null);
                o.put("token",null);
            } else {
                // Same string conversion as getMyGiftBagsListBound; a missing preference sends
                // "0".
                o.put("uid", PreferenceUtil.getInt(mContext, "bound_open_userId", 0)+"");
                o.put("tyid",account.getTYID());
                o.put("token",account.getTYToken());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
    /**
     * Gift bags for one app. appInfo must be non-null, since its pkgName is read before the
     * account check.
     */
    public static String getPackageGiftBagsList(Context mContext,Account account, Asset appInfo) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.info.gift");
            o.put("package", appInfo.pkgName);
            if(account==null) {
                o.put("uid", null);
                o.put("tyid",null);
                o.put("token",null);
            } else {
                o.put("uid", account.getAccountInfo().uid);
                o.put("tyid",account.getTYID());
                o.put("token",account.getTYToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Claims a gift. giftId must be a decimal integer string; Integer.parseInt throws
     * NumberFormatException otherwise, and that exception is not caught here.
     */
    public static String drawGiftBag(Context mContext,Account account, String giftId,String packageName) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.list.getgift");
            // The id is sent as a JSON number, so "42" becomes 42.
            o.put("giftid", Integer.parseInt(giftId));
            o.put("package",packageName);
            if(account==null) {
                o.put("uid", null);
                o.put("tyid",null);
                o.put("token",null);
            } else {
                o.put("uid", account.getAccountInfo().uid);
                o.put("tyid",account.getTYID());
                o.put("token",account.getTYToken());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
    /**
     * Gift claim with uid from the bound preference. It has the same parse rule for giftId and the
     * same null-account handling.
     */
    public static String drawGiftBagBound(Context mContext,Account account, String giftId,String packageName) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.list.getgift");
            o.put("giftid", Integer.parseInt(giftId));
            o.put("package",packageName);
            if(account==null) {
                o.put("uid", null);
                o.put("tyid",null);
                o.put("token",null);
            } else {
                o.put("uid", PreferenceUtil.getInt(mContext, "bound_open_userId", 0)+"");
                o.put("tyid",account.getTYID());
                o.put("token",account.getTYToken());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }


    /**
     * Game list with start and size paging.
     */
    public static String getTYGameList(Context mContext, int startIndex, int perCount) {

        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "app.list.tygame");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Monthly ranking list. start and size are put twice with equal values, and the second put
     * replaces the first, so each key appears once.
     */
    public static String getTYHotAPPList(Context mContext, int startIndex, int perCount) {

        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "app.list.rank");
            o.put("period", "month");
            o.put("start", startIndex);
            o.put("size", perCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Detail lookup by package name only, under "packagename". Despite the parameter list, no id
     * key is written.
     */
    public static String getTYAppDetailParams(Context mContext, int id, String packgename) {
        JSONObject o = new JSONObject();

        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.detail");
            o.put("packagename", packgename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Recommended apps for a detail page. size is fixed at 4, and the package goes under
     * "packageName" in camel case.
     */
    public static String getTYAppDetailRecommandParams(Context mContext, int categoryId, String pkgname) {
        JSONObject o = new JSONObject();

        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.list.recommended");
            o.put("packageName", pkgname);
            o.put("categoryId", categoryId);
            o.put("size", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Writes the built body to the verbose log each call.
        Log.v("sample_dev", "DetailRecommandParams=" + o.toString());
        return o.toString();
    }

    /**
     * Banner list with start and size paging.
     */
    public static String getTYBannerList(Context mContext, int startIndex, int perCount) {

        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.list.banner");
            o.put("start", startIndex);
            o.put("size", perCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Topic banner list with start and size paging.
     */
    public static String getTYTopicBannerList(Context mContext, int startIndex, int perCount) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.list.tybanner");
            o.put("start", startIndex);
            o.put("size", perCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Game banner list with start and size paging.
     */
    public static String getTYGameBannerList(Context mContext, int startIndex, int perCount) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.list.tygamebanner");
            o.put("start", startIndex);
            o.put("size", perCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Topic list. Only the header and the type are sent.
     */
    public static String getTYTopicList(Context mContext) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.list.topic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Topic detail by numeric id.
     */
    public static String getTYTopicDetail(Context mContext, int topickId) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.detail.topic");
            o.put("id", topickId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Game topic detail by numeric id under the type app.detail.topicgame.
     */
    public static String getTYGameTopicDetail(Context mContext, int topickId) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.detail.topicgame");
            o.put("id", topickId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Apps in one category. sort is fixed to "default", and the category id goes under "id".
     */
    public static String getTYCategoryAppList(Context mContext, int starIndex, int size, int cateId) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.list.category");
            o.put("sort", "default");
            o.put("start", starIndex);
            o.put("size", size);
            o.put("id", cateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the body at verbose level before returning.
        Log.v("sample_dev", "getTYCategoryAppList_o.toString()=" + o.toString());
        return o.toString();
    }

    /**
     * Hot search words request. The body holds only the appendBasePair header and the type.
     */
    public static String getTYSearchHotKeywords(Context mContext, int startIndex, int perCount) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.hotSearchWords.new");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Keyword search. The keyword goes under "key", with start and size paging.
     */
    public static String getTYSearch(Context mContext, int starIndex, int size, String key) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.searchByWords.new");
            o.put("key", key);
            o.put("start", starIndex);
            o.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Feedback request. The title text goes under "feedbackContent" and the account under "email".
     */
    public static String getFankui(Context mContext, String account, String title) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "feedback.add");
            o.put("feedbackContent", title);
            o.put("email", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();

    }

    /**
     * Comments for one package, keyed by packageName, with start and size paging.
     */
    public static String getTYAPPCommentsForPackage(Context mContext, int start, int size, String pkn) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE,"accountcomment.list");
            o.put("start", start);
            o.put("size", size);
            o.put("packageName", pkn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("sample_dev", "o.toString()=" + o.toString());
        return o.toString();
    }


    /**
     * Scored comment. It adds the device model and this app's version name under "selfversion",
     * while the commented app's version code is sent as "appversion".
     */
    public static String SendTYCommentParams(Context mContext
            , String package_name
            , String commentContent
            , int score
            , String tyid
            , int versionCode) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "accountcomment.add.score");
            o.put("packagename", package_name);
            o.put("phonetype", DeviceUtil.getDeviceModel());
            o.put("commentContent", commentContent);
            o.put("score", score);
            o.put("tyid", tyid);
            o.put("appversion", versionCode);
            o.put("selfversion", PackageInfoUtil.getSelfVersionName(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o.toString();
    }

    /**
     * Usage log block under the appendBasePair header. The result is also written to the error log
     * each call.
     */
    public static String getTYLogParam(Context mContext, String data, long index) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "log.block");
            o.put("data", data);
            o.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("sample_log", o.toString());
        return o.toString();
    }

    /**
     * Launch request for the TY flow. It carries a smaller device set than getCreateSessionParams:
     * no ids, channel, ABI or MAC address.
     */
    public static String getTYSessionParam(Context mContext) {
        JSONObject o = new JSONObject();
        try {
            Log.e("TAG", "position1111111");
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "client.launch");

            o.put("hardware", DeviceUtil.getDeviceModel());
            o.put("sdkVersion", DeviceUtil.getSDKVersionInt());
            o.put("resolution", getResolution(mContext));
            o.put("clientVersionCode", PackageInfoUtil.getSelfVersionCode(mContext));

            o.put("ipAddress", NetworkUtil.getLocalIpAddress());
            o.put("dpi", DeviceUtil.getScreenDensityDpi(mContext));

            // Same three-entry rule: only a length-3 array fills the network keys, and anything
            // else sends three empty strings.
            String[] networkInfo = NetworkUtil.getNetWorkInfo(mContext);
            if (networkInfo != null && networkInfo.length == 3) {
                o.put("networkType", networkInfo[0]);
                o.put("networkExtraInfo", networkInfo[1]);
                o.put("networkSubType", networkInfo[2]);
            } else {
                o.put("networkType", "");
                o.put("networkExtraInfo", "");
                o.put("networkSubType", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();

    }

    /**
     * Monthly ranking list with a cat filter added. The duplicate start and size puts collapse to
     * one key each.
     */
    public static String getNewTYHotAPPList(Context mContext, String flag, int startIndex, int perCount) {

        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put(LABEL_TYPE, "app.list.rank");
            o.put("period", "month");
            o.put("start", startIndex);
            o.put("size", perCount);
            o.put("cat", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Detail request by package name. It builds the same body as getTYAppDetailParams.
     */
    public static String getTYApkUrlParams(Context mContext, String pkgname){
        JSONObject o = new JSONObject();

        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "app.detail");
            o.put("packagename", pkgname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }



    /**
     * Login with an external uid, token and login type. It adds the device IMEI and the nickname
     * under "nickName".
     */
    public static String getTYLoginParams(Context context, String token, String type, String uid,String nickName){
    	JSONObject jsonObject = new JSONObject();
    	try {
	      appendBasicParamater(context, jsonObject);
	      jsonObject.put(LABEL_TYPE, "account.login");
	      jsonObject.put("uid", uid);
	      jsonObject.put("logintype", type);
	      jsonObject.put("token", token);
	      jsonObject.put("nickName", nickName);
	      jsonObject.put("imei", DeviceUtil.getIMEI(context));
	    }catch (JSONException e) {
	    	e.printStackTrace();
	    }

	    return jsonObject.toString();
    }

    /**
     * System-notice request with no guid, only apiVer "1". maxid is the largest stored id for
     * message kind 1, so the server can return newer items.
     */
    public static String getTYInboxParams(Context context){
    	JSONObject jsonObject = new JSONObject();
    	try {
	      jsonObject.put(LABEL_API_VERSION, "1");
	      jsonObject.put(LABEL_TYPE, "account.notice.systemnew");
	      // Kind 1 here matches smaxid in getTYNewsCountParams, and kind 2 is used for the
	      // private-message builders.
	      jsonObject.put("maxid", MessageUtil.getCursorMaxId(context, 1));
	    }catch (JSONException e) {
	    	e.printStackTrace();
	    }

	    return jsonObject.toString();
    }
    /**
     * Private-message request without a guid. maxid comes from message kind 2, with identity from
     * tyid, uid and token.
     */
    public static String getTYPersonalMsgParams(Context context, String token, String uid, String tyid){
	    	JSONObject jsonObject = new JSONObject();
	    	try {
		      jsonObject.put(LABEL_API_VERSION,"1");
		      jsonObject.put(LABEL_TYPE, "account.notice.private");
		      jsonObject.put("tyid", tyid);
		      jsonObject.put("uid", uid);
		      jsonObject.put("token",token);
		      jsonObject.put("maxid", MessageUtil.getCursorMaxId(context, 2));
		    }catch (JSONException e) {
		    	e.printStackTrace();
		    }

		    return jsonObject.toString();
    }

    /**
     * Formats the default-zone Calendar as year-month-day followed by the hour and a fixed
     * ":00:00". Fields are not zero-padded; for example, hour 7 gives " 7:00:00".
     */
    private static String getCurrentTime(){
    	Calendar c = Calendar.getInstance();
    	return c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":00:00";
    }

    /**
     * Unread-count request sending both high-water marks: smaxid from kind 1 and pmaxid from kind
     * 2.
     */
    public static String getTYNewsCountParams(Context context, String token, String uid, String tyid){
    	JSONObject jsonObject = new JSONObject();
    	try {
	      jsonObject.put(LABEL_API_VERSION, "1");
	      jsonObject.put(LABEL_TYPE, "account.notice.count");
	      jsonObject.put("tyid", tyid);
	      jsonObject.put("uid", uid);
	      jsonObject.put("token", token);
	      jsonObject.put("smaxid", MessageUtil.getCursorMaxId(context, 1));
	      jsonObject.put("pmaxid", MessageUtil.getCursorMaxId(context, 2));
	    }catch (JSONException e) {
	    	e.printStackTrace();
	    }
	    return jsonObject.toString();
    }

    /**
     * Download state log. state is the integer passed in, and actioncode, actionid and mkid are
     * strings as given, next to the device model and IMEI.
     */
    public static String getDownloadStateLog(Context context, String pkgname,
											 String versioncode, String uid, String tyid, int state,
											 String actioncode, String actionid, String mkid) {
    	JSONObject jsonObject = new JSONObject();
	    try {
	    	// apiVer here carries this app's own version code from PackageInfoUtil, not a fixed 1,
	    	// 2 or 3.
	    	jsonObject.put(LABEL_API_VERSION, PackageInfoUtil.getSelfVersionCode(context));
	    	jsonObject.put(LABEL_GUID, GlobalUtil.getUUIDString(context));
	      	jsonObject.put(LABEL_TYPE, "log.add");
	        jsonObject.put("tyid", tyid);
	        jsonObject.put("uid", uid);
	        jsonObject.put("package", pkgname);
	        jsonObject.put("phonetype", DeviceUtil.getDeviceModel());
	        jsonObject.put("versioncode", versioncode);
	        jsonObject.put("state", state);
	        jsonObject.put("imei", DeviceUtil.getIMEI(context));
	        jsonObject.put("actioncode", actioncode);
	        jsonObject.put("actionid", actionid);
	        jsonObject.put("mkid", mkid);
	    }catch (JSONException e) {
	    	e.printStackTrace();
	    }
	    return jsonObject.toString();
	}

	/**
	 * Marks a private notice as read by id. It sends only apiVer "1", type and id.
	 */
	public static String getInboxReadedParams(Context context, int id){
    	JSONObject jsonObject = new JSONObject();
    	try {
	      jsonObject.put(LABEL_API_VERSION, "1");
	      jsonObject.put(LABEL_TYPE, "notice.private.callback");
	      jsonObject.put("id", id);
	    }catch (JSONException e) {
	    	e.printStackTrace();
	    }
	    return jsonObject.toString();
    }
    /**
     * Active marking list. Only the header and the type are sent.
     */
    public static String getTYActivityAppsParam(Context mContext) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "marking.active");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
    /**
     * Latest marking for a user id given as a string.
     */
    public static String getTYActivityInfoParam(Context mContext,String uid) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "marking.last");
            o.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
    /**
     * One marking's detail. The activity id is sent as "mkid", the same key used in
     * getDownloadStateLog.
     */
    public static String getTYActivityDetailParam(Context mContext,int tyactivityId,String uid) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "marking.one");
            o.put("uid", uid);
            o.put("mkid", tyactivityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
    /**
     * Paged marking list for a user, using start and size.
     */
    public static String getTYActivityAllParam(Context mContext,String uid,int startIndex,int perCount ) {
        JSONObject o = new JSONObject();
        try {
            appendBasePair(o, mContext);
            o.put(LABEL_TYPE, "marking.list");
            o.put("uid", uid);
            o.put("start", startIndex);
            o.put("size", perCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }


}
