/*
 * Banner holder whose listSize is set on its own, not derived from bannerList.size().
 */
package com.alrolix.market.model;

import java.util.ArrayList;

public class TYBannerList {
	public ArrayList<TYBanner> bannerList = new ArrayList<TYBanner>();
	public int listSize;
}
