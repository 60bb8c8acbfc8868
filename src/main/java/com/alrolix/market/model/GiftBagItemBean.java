package com.alrolix.market.model;

import java.util.ArrayList;

/** An app with its gift bags. */
public class GiftBagItemBean {
	public Asset mAsset;
	public ArrayList<GiftBagBean> listdata = new ArrayList<GiftBagBean>();
}
