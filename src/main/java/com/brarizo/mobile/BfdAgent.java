package com.brarizo.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * mobile agent 接口类，它的所有函数都是类函数。
 */
public class BfdAgent {
    public static final String        TAG             = "BfdAgent";
    /**
     * 单例形式
     */

    private static final MobileBREHelper     helperBre         = MobileBREHelper.createInstance();

    /**
     * 单例形式
     */
    private static final MobileBDIAgentHelper  helperBdi         = MobileBDIAgentHelper.createInstance();
    
    /**
     * Resume runs BDI then BRE, and pause runs BRE then BDI, so the BDI calls bracket the BRE
     * ones. Keep the two orders mirrored when adding or moving a helper call.
     */
    public static void onResume(Context context){
        helperBdi.onResume(context);
        helperBre.onResume(context);
    }
    
    public static void onPause(Context context){
        helperBre.onPause(context);
        helperBdi.onPause(context);
    }

    /**
     * 以下函数进行物品操作事件跟踪记录。
     * <p>
     * 用户对物品的点击，查看产品或自己关心的物品都通过该事件处理。
     *
     * @param context 当前进程内的任意context，一般用ActivityName.this
     * @param iid     itemId 对应为ITEM_GUID_STRING节点
     */
    public static void onVisit(final Context context, final String iid) {
        // Overloads without params pass null to the helper, so every helper method reached this
        // way must accept a null map. The same holds for the other short overloads in this class.
        helperBre.onVisit(context,iid,null);
    }

    /**
     * 用户对物品的点击，查看产品或自己关心的物品都通过该事件处理。
     *
     * @param context 当前进程内的任意context，一般用ActivityName.this
     * @param iid     itemId 对应为ITEM_GUID_STRING节点
     * @param params  { action = click, SPM = spmb.spmc.spmd , RECOMMEND_REQUEST_ID =request_id2, POSITION_ID=p}
     */
    public static void onVisit(final Context context,
                              final String iid, final Map<String, String> params) {
        helperBre.onVisit(context,iid,params);
    }

    /**
     * 用户对物品加入购物车行为追踪。
     *
     * @param context 当前进程内的任意context，一般用ActivityName.this
     * @param iid     itemId 对应为ITEM_GUID_STRING节点
     * @param price   当前物品的价格
     * @param num     添加到购物车中的数量
     */
    public static void onAddCart(final Context context, final String iid,
                                final double price, final int num) {
        helperBre.onAddCart(context,iid,price,num,null);
    }

    public static void onAddCart(final Context context, final String iid,
                                final double price, final int num, final Map<String, String> params) {
        helperBre.onAddCart(context,iid,price,num,params);
    }

    /**
     * 用户从购物车中移除物品。
     *
     * @param context 当前进程内的任意context，一般用ActivityName.this
     * @param iid     itemId 对应为ITEM_GUID_STRING节点
     */
    public static void onRmCart(final Context context, final String iid) {
        helperBre.onRmCart(context,iid,null);

    }

    public static void onRmCart(final Context context, final String iid, final Map<String, String> params) {
        helperBre.onRmCart(context,iid,params);

    }

    /**
     * 用户对已经确认提交，等待付款的订单的请求
     *
     * @param context    当前进程内的任意context，一般用ActivityName.this
     * @param orderId    订单编号
     * @param itemIds    购买的物品id列表
     * @param prices     物品价格
     * @param nums       物品购买数量
     * @param totalMoney 总计支付
     */
    public static void onOrder(final Context context, final String orderId,
                              final String[] itemIds, final double[] prices, final int[] nums,
                              final double totalMoney) {
        helperBre.onOrder(context,orderId,itemIds,prices,nums,totalMoney,null);

    }

    public static void onOrder(final Context context, final String orderId,
                              final String[] itemIds, final double[] prices, final int[] nums,
                              final double totalMoney, final Map<String, String> params) {
        helperBre.onOrder(context,orderId,itemIds,prices,nums,totalMoney,params);

    }

    /**
     * 用户对订单的支付
     *
     * @param context    当前进程内的任意context，一般用ActivityName.this
     * @param userId     用户id
     * @param orderId    订单编号
     * @param itemIds    购买的物品id列表
     * @param prices     物品价格
     * @param nums       物品购买数量
     * @param totalMoney 总计支付
     */
    public static void onPay(final Context context, final String userId,
                            final String orderId, final String[] itemIds, final double[] prices,
                            final int[] nums, final double totalMoney) {
        helperBre.onPay(context,userId,orderId,itemIds,prices,nums,totalMoney,null);
    }

    public static void onPay(final Context context, final String userId,
                            final String orderId, final String[] itemIds, final double[] prices,
                            final int[] nums, final double totalMoney, final Map<String, String> params) {
        helperBre.onPay(context,userId,orderId,itemIds,prices,nums,totalMoney,params);
    }

    /**
     * 用户搜索行为
     *
     * @param context     当前进程内的任意context，一般用ActivityName.this
     * @param queryString 搜索内容
     */
    public static void onSearch(final Context context, final String queryString) {
        helperBre.onSearch(context,queryString,null);
    }

    /**
     * 用户搜索行为
     *
     * @param context       当前进程内的任意context，一般用ActivityName.this
     * @param queryString   搜索内容
     * @param params        附加信息
     */
    public static void onSearch(final Context context, final String queryString,final Map<String, String> params) {
        helperBre.onSearch(context,queryString,params);
    }

    /**
     * onEvent 函数用以响应类似 “用户点赞”、“用户观看视频”等场景。
     *
     * @param context 当前进程内的任意context，一般用ActivityName.this
     * @param action  事件的动作描述，这里是用来统计的分类的根据
     * @param iid     事件作用在物品身上的标识
     */
    public static void onEvent(final Context context, final String action,
                              final String iid) {
        // With three String arguments this overload goes to the BRE helper, while onEvent(Context,
        // String, HashMap) goes to BDI. A literal null as the third argument matches both, does
        // not compile, and needs a cast to pick one.
        helperBre.onEvent(context,action,iid,null);
    }

    /**
     * onEvent 函数用以响应类似 “用户点赞”、“用户观看视频”等场景。
     *
     * @param context 当前进程内的任意context，一般用ActivityName.this
     * @param action  事件的动作描述，这里是用来统计的分类的根据
     * @param iid     事件作用在物品身上的标识
     * @param params  附加信息
     */
    public static void onEvent(final Context context, final String action,
                              final String iid, final Map<String, String> params) {
        helperBre.onEvent(context,action,iid,params);
    }

    /**
     * 获取地理位置信息
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static void onPosition(final Context context,
                                 final double latitude, final double longitude) {
        helperBre.onPosition(context,latitude,longitude,null);
    }

    /**
     * 获取地理位置信息
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static void onPosition(final Context context,
                                 final double latitude, final double longitude, final Map<String, String> params) {
        helperBre.onPosition(context,latitude,longitude,params);
    }

    /**
     * 用户对reccommend给出的内容的直接反馈
     *
     * @param strRecRequestId 推荐服务器给出的请求id
     * @param iid       用户反馈的对象
     */
    public static void onFeedback(final Context context, final String strRecRequestId,
            final String iid) {
        helperBre.onFeedback(context,strRecRequestId,iid,null);
    }

    /**
     * 用户对reccommend给出的内容的直接反馈
     *
     * @param strRecRequestId 推荐服务器给出的请求id
     * @param iid       用户反馈的对象
     * @param params 附加一些不可知信息
     */
    public static void onFeedback(final Context context, final String strRecRequestId,
            final String iid, final Map<String, String> params) {
        helperBre.onFeedback(context,strRecRequestId,iid,params);
    }

    /**
     * 用户对reccommend给出的内容的直接反馈
     *
     * @param recRequestIds 推荐服务器给出的请求id
     * @param params 附加一些不可知信息
     */
    public static void onDFeedback(final Context context, final String[] recRequestIds, final Map<String, String> params) {
        helperBre.onDFeedback(context,recRequestIds,params);
    }

    /**
     * 新增物品信息
     *
     * @param iid     标识物品信息的内嵌id
     */
    public static void onAddItem(final Context context, final String iid) {
        helperBre.onAddItem(context,iid,null);
    }

    /**
     * 新增物品信息
     *
     * @param iid            标识物品信息的内嵌id
     * @param propertyParams 物品的信息本身
     */
    public static void onAddItem(final Context context, final String iid,
            final Map<String, Object> propertyParams) {
        helperBre.onAddItem(context,iid,propertyParams);
    }

    /**
     * 删除物品信息
     *
     * @param iid     标识物品信息的内嵌id
     */
    public static void onRmItem(final Context context, final String iid) {
        helperBre.onRmItem(context,iid,null);
    }

    /**
     * 删除物品信息
     *
     * @param iid            标识物品信息的内嵌id
     * @param propertyParams 物品的信息本身
     */
    public static void onRmItem(final Context context, final String iid,
            final Map<String, Object> propertyParams) {
        helperBre.onRmItem(context,iid,propertyParams);
    }

    /**
     * 新增用户信息
     *
     * @param uid     标识用户信息的内嵌id
     */
    public static void onAddUser(final Context context, final String uid) {
        helperBre.onAddUser(context,uid,null);
    }

    /**
     * 新增用户信息
     *
     * @param uid            标识用户信息的内嵌id
     * @param propertyParams 用户的信息本身
     */
    public static void onAddUser(final Context context, final String uid,
            final Map<String, Object> propertyParams) {
        helperBre.onAddUser(context,uid,propertyParams);
    }

    /**
     * @param propertyParams 用户安装的app列表
     */
    public static void onInstalledApp(final Context context, final JSONArray propertyParams) {
        helperBre.onInStalledApp(context,propertyParams);
    }

    /**
     * 获取推荐结果
     *
     * @param columnId 推荐栏位id
     * @param contexts 上下文信息
     */
    public static void recommend(Context context, String columnId, Map<String, String> contexts,
            final com.brarizo.mobile.BfdAgent.Runnable runnable) {
        //在主线程建立Handler，收到推荐结果后在主线程回调runnable。
        // Handler(Callback) binds to the Looper of the calling thread. recommend must be called
        // from a thread with a Looper, normally the main thread, or the constructor throws.
        // runnable then runs on that same thread.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message paramMessage) {
                // Every message reaching this handler must carry a RecommendResult in obj. A null
                // obj or a null runnable fails here, when the result arrives, not when recommend
                // is called.
                MobileBREHelper.RecommendResult responseJson = (MobileBREHelper.RecommendResult) paramMessage.obj;
                runnable.run(responseJson.recommendRequestId, responseJson.result);
                return true;
            }
        });
        helperBre.recommend(context,columnId,contexts,handler);
    }

    /**
     * 获取推荐扩展结果
     *
     * @param columnId 推荐栏位id
     * @param contexts 上下文信息
     */
    public static void recommendX(Context context, String columnId, Map<String, String> contexts,
            final com.brarizo.mobile.BfdAgent.Runnable runnable) {
        //在主线程建立Handler，收到推荐结果后在主线程回调runnable。
        // Same pattern as recommend: call from a thread with a Looper, and the callback runs on
        // that thread.
        final Handler ui_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message paramMessage) {
                MobileBREHelper.RecommendResult responseJson = (MobileBREHelper.RecommendResult) paramMessage.obj;
                runnable.run(responseJson.recommendRequestId, responseJson.result);
                return true;
            }
        });
        helperBre.recommendX(context,columnId,contexts,ui_handler);
    }

    /**
     * 获取推荐结果
     *
     * @param columnId 推荐栏位id列表
     * @param contexts 上下文信息
     */
    public static void recommendP(Context context, String[] columnId, Map<String, String> contexts,
            final com.brarizo.mobile.BfdAgent.Runnable runnable) {
        //在主线程建立Handler，收到推荐结果后在主线程回调runnable。
        final Handler ui_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message paramMessage) {
                MobileBREHelper.RecommendResult responseJson = (MobileBREHelper.RecommendResult) paramMessage.obj;
                runnable.run(responseJson.recommendRequestId, responseJson.result);
                return true;
            }
        });
        // id列表为空时不发起请求
        if (!(columnId instanceof String[]) || columnId.length == 0) {
            return;
        }
        helperBre.recommendP(context,columnId,contexts,ui_handler);
    }

    /**
     * APP端搜索结果推荐服务
     *
     * @param columnId 推荐栏位id
     * @param contexts 上下文信息
     */
    public static void recommendSearch(Context context, String columnId, Map<String, String> contexts,
            final com.brarizo.mobile.BfdAgent.Runnable runnable) {
        //在主线程建立Handler，收到推荐结果后在主线程回调runnable。
        final Handler ui_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message paramMessage) {
                MobileBREHelper.RecommendResult responseJson = (MobileBREHelper.RecommendResult) paramMessage.obj;
                runnable.run(responseJson.recommendRequestId, responseJson.result);
                return true;
            }
        });
        helperBre.recommendSearch(context,columnId,contexts,ui_handler);
    }

    /**
     * 设置debug模式
     *
     * @param isDebugMode DEBUG模式
     */
    public static void setDebugMode(boolean isDebugMode) {
        // Both configurations get the same debug flag. Setting only one would leave BRE and BDI
        // disagreeing on debug mode.
        ConfigurationBre.getInstance().setDebugMode(isDebugMode);
        ConfigurationBdi.getInstance ().setDebugMode(isDebugMode);
    }

    /**
     * 记录一个事件
     *
     * @param eventId 事件id
     */
    public static void onEvent(Context context, String eventId) {
        // BDI events default to a null params map and an event value of 0.
        helperBdi.onEvent(context,eventId,null,0L);
    }

    /**
     * 记录一个事件
     *
     * @param eventId 事件id
     * @param params  事件属性
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        helperBdi.onEvent(context,eventId,params,0L);
    }

    /**
     * 记录一个事件
     *
     * @param eventId    事件id
     * @param params     事件属性
     * @param eventValue 事件值
     */
    public static void onEvent(Context context, String eventId,
            HashMap<String, String> params, long eventValue) {
        helperBdi.onEvent(context,eventId,params,eventValue);
    }

    /**
     * 记录页面访问开始
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(Context context, String pageName) {
        // Unlike resume and pause, start and end both call BDI before BRE. The same "page" tag is
        // passed to BDI in both, so a start and its end match.
        helperBdi.onPageStart(context, pageName, "page");
        helperBre.onPageStart(context,pageName);
    }

    /**
     * 记录页面访问结束
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(Context context, String pageName) {
        helperBdi.onPageEnd(context, pageName, "page");
        helperBre.onPageEnd(context,pageName);
    }

    /**
     * 设置是否抓取未捕获的异常。
     */
    public static void setCatchUncaughtExceptions(boolean isCatch) {
        helperBdi.setCatchUncaughtExceptions(isCatch);
    }

    /**
     * 上报自定义的错误信息。
     */
    public static void onReportError(Context context, String error) {
        helperBdi.reportError(context, error);
    }

    /**
     * 在进程退出时调用。
     */
    public static void onKillProcess(Context context) {
        helperBdi.onKillProcess(context);
    }

    /**
     * 设置session临时中断继续使用的时间间隔。
     */
    public static void setSessionContinueMillis(long millis) {
        helperBdi.setSessionContinueMillis(millis);
    }

    /**
     * 设置APPkey
     */
    public static void setAppkey(String appKey) {
        helperBdi.setAppkey(appKey);
    }

    /**
     * 设置渠道
     */
    public static void setChannel(String channel) {
        helperBdi.setChannel(channel);
    }
    /**
     * 记录新增物品事件
     *
     * @param product_id 物品ID
     * @param title 物品标题
     * @param params 物品属性
     */
    public static void onAddItem(Context context, String product_id, String title, HashMap<String, Object> params) {
    	// This four-argument form with a title goes to BDI. The two- and three-argument onAddItem
    	// forms go to BRE, so each back end sees a different set of item events.
    	helperBdi.onAddItem(context, product_id, title, params);
    }
    
    /**
     * 记录点击章节事件
     *
     * @param book_id 物品ID
     * @param chapter_id 章节ID
     * @param chapter_name 章节名称
     * @param position 章节位置
     * @param price 价格
     */
    public static void onClickChapter(Context context, String book_id, String chapter_id, String chapter_name, int position, double price) {
    	helperBdi.onClickChapter(context, book_id, chapter_id, chapter_name, position, price);
    }
    
    /**
     *开始记录章节阅读事件
     */
    public static void onBeginVisitChapter(Context context, String book_id, String chapter_id, String chapter_name, int position, double price) {
    	helperBdi.onBeginVisitChapter(context, book_id, chapter_id, chapter_name, position, price);
    }
    
    /**
     *结束章节阅读事件
     */
    public static void onEndVisitChapter(Context context, String book_id, String chapter_id, String chapter_name, int position, double price) {
    	helperBdi.onEndVisitChapter(context, book_id, chapter_id, chapter_name, position, price);
    }

    /**
     * 记录订购章节事件
     */
    public static void onOrderChapter(Context context, String book_id, String chapter_id, String chapter_name, int position, double price) {
    	helperBdi.onOrderChapter(context, book_id, chapter_id, chapter_name, position, price);
    }
    
    /**
     *记录收藏物品事件
     */
   public static void onFavorItem(Context context, String book_id) {
	   helperBdi.onFavorItem(context, book_id);
    }
   
   /**
    * set BDI JSInterface
    *@param webView 提供JS所在的WebView
    */
   public static void setJSInterface(Context context, WebView webView) {
	   // The new instance is not stored; it stays reachable through the WebChromeClient it
	   // installs on webView. Any WebChromeClient set on webView before is replaced and no longer
	   // called. Pass it to the overload below to keep it working.
	   new MobileBDIJSInterface(context, webView);
   }
   
   /**
    * set BDI JSInterface
    *@param webView 提供JS所在的WebView
    *@param webChromeClient 可继承WebChromeClient来增设自己的WebChromeCient来实现自己的功能
    */
   
   public static void setJSInterface(Context context, WebView webView, WebChromeClient webChromeClient) {
	   new MobileBDIJSInterface(context, webView, webChromeClient);
   }
   
    /**
     * Inside BfdAgent this name hides java.lang.Runnable, so the recommend methods take this
     * class. run receives the request id and result array from RecommendResult on the thread that
     * called recommend.
     */
    public static abstract class Runnable {
        public abstract void run(String recommendRequestId, JSONArray result);
    }
}
