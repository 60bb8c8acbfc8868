package com.alrolix.market.model;

/** One row of a two-column list: the assets of its columns. */
public class TYItemInfo {
	public Asset[] assets = new Asset[2];

	public TYItemInfo addAssetInfo(int column, Asset asset) {
		assets[column] = asset;
		return this;
	}
}
