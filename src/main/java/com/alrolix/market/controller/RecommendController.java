/*
 * Builds the recommend page's app list by merging two HTTP responses, a paged app list and an
 * inner-topic list, and forwards banner and activity responses to the IURequestCallback. The reset
 * methods start requests, each tagged with a request ID and sent with the shared mHttpHandler.
 * Responses come back through dispatchRequest, which routes on that ID. The two list responses can
 * arrive in either order, so each sets its flag and calls processRecommendList, which merges only
 * when both flags are set. The merge marks installed apps, fills the marked slots across pages,
 * and then splices the inner-topic assets in at their offsets.
 */
package com.alrolix.market.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alrolix.market.MarketConstants;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.TYActivityItem;
import com.alrolix.market.model.TYBannerList;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.service.SyncCacheService;
import com.alrolix.market.util.DateUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 推荐页面控制器
 */
public class RecommendController {
	/**1.获取推荐列表                								  */
	private static final int REQUEST_RECOMMEND_LIST 				=	0;
	/**2.获取内推推荐                								   */
	private static final int REQUEST_INNER_TOPIC_LIST 				=	1;
	/**3.获取推荐页Banner列表            					 		  */
	private static final int REQUEST_RECOMMEND_BANNER_LIST 			=	2;
	/**4.获取活动数据                    					 		  */
	private static final int REQUEST_RECOMMEND_ACTIVITY_ITEM 		=	3;

	private Context 				mContext;
	private HttpService 			mHttpService;
	/**
	 * One handler is given to every HttpService call here, so all four request IDs arrive on it
	 * and are told apart only by requestId.
	 */
	private Handler 				mHttpHandler;
	private IURequestCallback 		mIURequestCallback;//http 请求结果回调
	
	//内推资源列表HttpService给到
	private ArrayList<Asset> 		mInnerTopicAssets;
	//推荐列表，下载中心给到
	private ArrayList<Asset> 		mRecommendAppAssets;
	
	/**
	 * Each flag is set by its list response and cleared by resetRecommentAppList, and
	 * processRecommendList merges only while both are true.
	 */
	private boolean 				isGetInnerTopicList		=	false;
	private boolean 				isGetRecommendList		=	false;
	
	/**
	 * Taken from the size of the returned page before appTrim and crossApp reshape that list.
	 */
	private int 					mNextStartIndex;
	private int 					mRecommendAssetTotal;
	//缓存推荐列表
	private ArrayList<Asset> 		mCacheRecommendAppList	=	new ArrayList<Asset>();
	
	public RecommendController(Context mContext, IURequestCallback iuRequestCallback) {
		super();
		this.mContext 			=	 mContext;
		this.mHttpService 		=	HttpService.getInstance(mContext);
		this.mIURequestCallback	=	iuRequestCallback;
		this.mHttpHandler		=	new RecommendRequestHandler(this);
	}

	/**
	 * 请求获取下载列表
	 */
	public void resetRecommentAppList() {
		this.isGetInnerTopicList	=	false;
		this.isGetRecommendList		=	false;
		// The carried-over cache holds items that did not fit in an earlier page's 20 display
		// slots, and crossApp puts them ahead of each new page, so clearing it here stops old
		// leftovers from reaching the fresh list.
		this.mCacheRecommendAppList.clear();
		// Fetches the first page (0, 40) while the inner-topic list below is fetched in parallel,
		// and the merge waits for both.
		mHttpService.getTYRecommendAppShowList(0, 40, REQUEST_RECOMMEND_LIST, mHttpHandler);//下载中心
		mHttpService.getInnerTopicShowList(REQUEST_INNER_TOPIC_LIST, mHttpHandler);//内推
	}
	
	public void resetBannerList(){
		// The response is written to the banner cache file before parsing (see
		// processRequestRecommendBannerList).
		mHttpService.getTYTopicBanner(mHttpHandler,REQUEST_RECOMMEND_BANNER_LIST,0,5);
	}
	
	public void resetActivityItem(String accountUID){
		mHttpService.getTYActivityInfo(REQUEST_RECOMMEND_ACTIVITY_ITEM,mHttpHandler,accountUID);
	}
	
	
	public void getTYRecommendAppShowList(){
		
	}
	
	/**
	 * 上次加载不是同一天时需要重新加载，并记录本次时间
	 * @return
	 */
	public boolean isNeedResetRecommendList(){
		boolean isNeed =	false;
		// Reading this check also records it: when the stored time falls on a different day from
		// now, the current time is written back, so a second call on the same day returns false.
		// With nothing stored, the default 0 gives the epoch, so the first call on a normally set
		// clock returns true.
		long countFreeSpaceTime = PreferenceUtil.getLong(mContext, "count_loaded_time", 0L);
		Date excuteDate = new Date(countFreeSpaceTime);
		Date now = new Date();
		if(!DateUtil.isSameDay(excuteDate, now)){
			isNeed = true;
			PreferenceUtil.putLong(mContext, "count_loaded_time", now.getTime());
		}
		
		return isNeed;
	}

	/**
	 * Only MSGCODE_HTTP_RESPONSE messages are handled, and other what codes and unknown request
	 * IDs fall through. Every request ID casts qr.result to String before parsing.
	 */
	public void dispatchRequest(Message msg){
		switch (msg.what) {
		case HttpManager.MSGCODE_HTTP_RESPONSE:
			HttpManager.QueuedRequest qr 	= (HttpManager.QueuedRequest)msg.obj;
			int requestID = qr.requestId;
			
			switch (requestID) {
			case REQUEST_RECOMMEND_LIST:
				//下载中心
				processRequestRecommendList((String)qr.result);
				break;
			case REQUEST_INNER_TOPIC_LIST:
				//内推
				processRequestInnerTopicList((String)qr.result);
				break;
			case REQUEST_RECOMMEND_BANNER_LIST:
				//Banner
				processRequestRecommendBannerList((String)qr.result);
				break;
			case REQUEST_RECOMMEND_ACTIVITY_ITEM:
				//活动
				processRequestRecommendActivityItem((String)qr.result);
				break;
			}
			break;
		}
	}
	/**
	 * Parses the result and forwards the activity item; unlike the banner and inner-topic paths,
	 * nothing is written to a cache file.
	 */
	private void processRequestRecommendActivityItem(String result){
		TYActivityItem activityItem = JsonUtils.getTYActivityItem(result);
		mIURequestCallback.updateActivityItem(activityItem);
	}
	/**
	 * The result is cached before parsing, so the cache file holds what was received even if
	 * parsing yields no banners.
	 */
	private void processRequestRecommendBannerList(String result){
		SyncCacheService.createCacheFile(MarketConstants.CACHE_FILE_BANNER, result);
		TYBannerList bannerList = JsonUtils.getTYBanner(result);
		mIURequestCallback.updateBannerList(bannerList);
	}
	//下载中心
	private void processRequestRecommendList(String result) {
		// Element 1 of the parsed array is taken as the asset list and element 3 as the total.
		// When the array is null or has fewer than two elements, the previous list and total are
		// kept.
		Object[] objects	=	JsonUtils.getAssetShowList(mContext,result);
		if(objects!=null && objects.length>=2){
			mRecommendAppAssets 	= 	(ArrayList<Asset>) objects[1];
			mRecommendAssetTotal	=	(Integer) objects[3];
			mNextStartIndex			=	mRecommendAppAssets.size();
		}
		// The flag is set even when parsing gave nothing, so processRecommendList is not left
		// waiting on this side.
		isGetRecommendList	=	true;
		processRecommendList();
	}
	
	private void processRequestInnerTopicList(String result){
		SyncCacheService.createCacheFile(MarketConstants.CACHE_INNER_TOPIC, result);
		Object[] objects	=	JsonUtils.getInnerTopicAssetList(mContext,result);
		// The old list is emptied and dropped first, so a failed parse leaves mInnerTopicAssets
		// null and the merge inserts nothing. Clearing also empties the same list object that an
		// earlier getmInnerTopicAssets caller holds.
		if(mInnerTopicAssets != null){
			mInnerTopicAssets.clear();
			mInnerTopicAssets = null;
		}
		if(objects!=null && objects.length>=2){
			mInnerTopicAssets	= (ArrayList<Asset>) objects[1];
		}
		isGetInnerTopicList	=	true;
		processRecommendList();
	}
	
	private void processRecommendList(){
		// The order matters. appTrim marks installed apps, then crossApp replaces or drops the
		// marked ones and keeps at most 20 items. Inner-topic assets are inserted only after that,
		// so their offsets count positions in the final list.
		if(isGetInnerTopicList && isGetRecommendList){
			appTrim(mRecommendAppAssets);
			crossApp(mRecommendAppAssets);
			ArrayList<Asset> recommendList	= insertInnerTopic(mInnerTopicAssets, mRecommendAppAssets);
			mIURequestCallback.updateAssetList(recommendList);
		}
	}
	
	/**
	 * 应用裁剪
	 */
	private void appTrim(ArrayList<Asset> assets){
		if(assets != null){
			Iterator<Asset> iter = assets.iterator();
			Asset asset = null;
			while (iter.hasNext()) {
				asset = iter.next();
				// An asset is marked for trimming only when its markUrl is empty and its package
				// is installed; an installed app with a markUrl stays unmarked.
				if(TextUtils.isEmpty(asset.markUrl) && PackageInfoUtil.isInstalled(mContext, asset.pkgName)){
					asset.trimState = 1;
				}
			}
		}
	}
	
	/**
	 * 插入内推数据到原始数据
	 * @param topicAssets 内推的数据
	 * @param cacheList 原始数据
	 */
	private ArrayList<Asset> insertInnerTopic(ArrayList<Asset> topicAssets, ArrayList<Asset> cacheList){
		// Each topic asset's topicNextIndex is a gap: the first asset is inserted at that index,
		// and each later one that many items past the previous insert. For example, gaps 2 and 3
		// on a 10-item list insert at 2, then at 6 (2+3+1).
		if(cacheList != null && !cacheList.isEmpty() && topicAssets != null){
			try {
				int index 		= 0;
				int size 		= topicAssets.size();
				int listSize 	= 0;
				int count 		= 0;
				for(int i = 0; i < size; i++){
					Asset asset = topicAssets.get(i);
					if(i == 0){
						index = index + asset.topicNextIndex;
					}else{
						index = index + asset.topicNextIndex + 1;
					}
					listSize = cacheList.size();
					// An index equal to the current size is allowed and appends at the end.
					if(index > listSize){
						// The rest of the gap beyond the list end is stored on the asset, so a
						// later call, which starts from index 0, uses it as that asset's first
						// insert position. For example, index 15 on an 11-item list stores 4.
						topicAssets.get(i).topicNextIndex = index - listSize;
						break;
					}
					cacheList.add(index, asset);
					count++;
				}
				
				//删除已经插入的元素
				for(int i = count - 1; i >= 0; i--){
					topicAssets.remove(i);
				}
				return cacheList;
			} catch (Exception e) {
				// On an exception, cacheList is returned as modified so far, and topicAssets may
				// still hold assets that were already inserted.
				e.printStackTrace();
			}
		}
		
		return cacheList;
	}

	/**
	 * 对应用的分页数据进行跨页算法，保证一定要显示符合要求数量的应用
	 */
	private void crossApp(ArrayList<Asset> assets){
		// Works on the carried-over items followed by the new page. Each slot with trimState 1
		// takes the next later asset of the same appType whose trimState is 0, and the donor slot
		// gets a new marked Asset of that type. A marked asset with no donor and a non-empty name
		// is swapped for such a new Asset in place. Example: [A marked, B same type] becomes [B,
		// new marked Asset].
		try {
			// A null page makes addAll throw, and the catch below then leaves the lists as they
			// were.
			mCacheRecommendAppList.addAll(assets);
			ArrayList<Asset> tempArrayList = new ArrayList<Asset>();

			Asset asset1 		= 	null;
			Asset asset2 		= 	null;
			for(int i = 0; i < mCacheRecommendAppList.size(); i++){
				asset1 			= 	mCacheRecommendAppList.get(i);
				if(asset1.trimState == 1){
					int j = i + 1;
					for(; j < mCacheRecommendAppList.size(); j++){
						asset2 		= 	mCacheRecommendAppList.get(j);
						if(asset1.appType == asset2.appType &&  asset2.trimState == 0){
							mCacheRecommendAppList.set(i, asset2);
							Log.i("yujsh",asset1.name + " 替换为 " + asset2.name);
							// A new Asset rather than asset1 goes into the donor slot, so the
							// original marked asset leaves the list; the new one carries only
							// trimState 1 and the appType.
							asset1 = new Asset();
							asset1.trimState = 1;
							asset1.appType = asset2.appType;
							mCacheRecommendAppList.set(j, asset1);
							break;
						}
					}
					if(j >= mCacheRecommendAppList.size() && !TextUtils.isEmpty(asset1.name)){
						Asset newAsset = new Asset();
						newAsset.trimState = 1;
						newAsset.appType = asset1.appType;
						mCacheRecommendAppList.set(i, newAsset);
					}
				}
			}

			tempArrayList.clear();
			assets.clear();
			tempArrayList.addAll(mCacheRecommendAppList);
			mCacheRecommendAppList.clear();
			for(int i = 0; i < tempArrayList.size(); i++){
				asset1 			= 	tempArrayList.get(i);
				// 无效应用处理
				if(TextUtils.isEmpty(asset1.name)){
					// Positions are counted before anything is dropped, so fewer than 20 items may
					// be shown. For example, 25 items with 3 nameless ones among the first 20 show
					// 17 and carry 5 over to the next page.
					if(i >= 20){
						mCacheRecommendAppList.add(asset1);
					}
				}else{
					if(i < 20){
						assets.add(asset1);
					}else{
						mCacheRecommendAppList.add(asset1);
					}
				}
			}
			tempArrayList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the live list; a later inner-topic response clears it, and insertInnerTopic removes
	 * the entries it places.
	 */
	public ArrayList<Asset> getmInnerTopicAssets() {
		return mInnerTopicAssets;
	}

	public int getRecommendAssetTotal() {
		return mRecommendAssetTotal;
	}

	public ArrayList<Asset> getmRecommendAppAssets() {
		return mRecommendAppAssets;
	}

	/**
	 * Returns the live cache, which resetRecommentAppList clears and each merge rewrites.
	 */
	public ArrayList<Asset> getCacheRecommendAppList() {
		return mCacheRecommendAppList;
	}

	public int getNextStartIndex() {
		return mNextStartIndex;
	}
}
