/*
 * Serializable record of one catalogue app: public fields that other code fills and reads
 * directly, with no methods or checks.
 */
package com.alrolix.market.model;

import java.io.Serializable;

/** An app of the catalogue, as lists, details and downloads show it. */
public class Asset implements Serializable {
	/**
	 * Fixed at 1, so Java serialization matches stored Asset data by this value rather than by a
	 * computed one.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String en_name;
	public String pkgName;
	public String version;
	public int versionCode;
	public int size;
	public String sizeStr;
	public int score;
	public int ratingCount;
	public String iconUrl;
	public String description;
	public String updateInfoMsg;
	public String author;
	public String categoryName;
	public String lastUpdate;
	public String apkUrl;
	public String apkFilePath;
	public String attr;
	public String markUrl;
	public boolean hasGiftBag;
	/**
	 * Defaults to -1, while every other int field here defaults to 0.
	 */
	public int parentTopicId = -1;
	public long incrementUpdateSize;
	public int downloadCountMin;
	public int downloadCountMax;
	public String[] permissions;
	public String[] snapshotUrls;
	/**
	 * Typed Object, so serializing an Asset fails if this holds a value that is not Serializable.
	 */
	public Object downloadPage;
	public int topicId;
	public String topicName;
	public int topicNextIndex;
	public int trimState;
	public int appType;
	public int downState;
	public int installed;
}
