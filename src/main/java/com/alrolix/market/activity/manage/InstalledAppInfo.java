package com.alrolix.market.activity.manage;

/** An installed package as the installed list and the install.list request carry it. */
public class InstalledAppInfo {
	public String pkgName;
	public String name;
	public String sizeStr;
	public String version;
	public int mode;
	public boolean canMove;
}
