package com.alrolix.market.model;

import java.util.ArrayList;

/** Apps recommended beside a detail. */
public class TYAppDetailRecommand {
	public int total;
	public ArrayList<Asset> list = new ArrayList<Asset>();
}
