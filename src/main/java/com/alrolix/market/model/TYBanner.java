package com.alrolix.market.model;

/** A banner: a topic (type 0) or an app. */
public class TYBanner {
	public int id;
	public int type;
	public String name;
	public String imgUrl;
	public String bigiconUrl;
	public String pkgeName;
	public String apkUrl;
	public boolean hasGiftBag;
}
