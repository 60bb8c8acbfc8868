package com.alrolix.market.iu.model;

import java.util.ArrayList;

/** The server's answer to an incremental-update check. */
public class CheckIUResult {
	public int resultCode;
	public boolean sendCrc;
	public ArrayList<IUInfo> list = new ArrayList<IUInfo>();

	public boolean hasData() {
		return list != null && !list.isEmpty();
	}
}
