/*
 * Declares one callback per kind of recommendation result: the app list, the banner list and the
 * single activity item.
 */
package com.alrolix.market.controller;

import com.alrolix.market.model.Asset;
import com.alrolix.market.model.TYActivityItem;
import com.alrolix.market.model.TYBannerList;

import java.util.ArrayList;

/**
 * 推荐页请求结果回调
 */
public interface IURequestCallback {
	void updateAssetList(ArrayList<Asset> assets);

	void updateBannerList(TYBannerList bannerList);

	void updateActivityItem(TYActivityItem tyactivityItem);
}
