package com.alrolix.market.iu.model;

/** An incremental-update patch of one package. */
public class IUInfo {
	public String pkgName;
	public int appId;
	public int size;
	public String downloadUrl;
	public String to_md5;
}
