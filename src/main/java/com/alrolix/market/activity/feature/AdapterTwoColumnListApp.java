/*
 * Binds rows of two app cells from TYItemInfo entries held in the base class's mTwoCulumnItems.
 * Each cell shows an icon and a name and opens the app's detail page when tapped. A null asset
 * leaves its cell blank but keeps its space.
 */
package com.alrolix.market.activity.feature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.TYItemInfo;
import com.alrolix.market.util.GlobalUtil;

import java.util.List;

/**
 * 两列应用列表，每行两个应用，点击格子进入详情
 */
public class AdapterTwoColumnListApp extends TYBaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader;

	public AdapterTwoColumnListApp(Context context, List<TYItemInfo> items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageDownloader = ((MarketApplication) context.getApplicationContext()).getImageDownloader();
		mTwoCulumnItems = items;
	}

	@Override
	public int getCount() {
		return mTwoCulumnItems == null ? 0 : mTwoCulumnItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mTwoCulumnItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ty_list_two_column_content, parent, false);
		}
		TYItemInfo item = mTwoCulumnItems.get(position);
		// Each item's assets array needs at least two slots, since indices 0 and 1 are read; a
		// null slot leaves that cell empty.
		bindCell(convertView.findViewById(R.id.item_one), item.assets[0]);
		bindCell(convertView.findViewById(R.id.item_two), item.assets[1]);
		return convertView;
	}

	private void bindCell(View cell, final Asset asset) {
		if (asset == null) {
			// INVISIBLE rather than GONE keeps the cell's space in the row.
			cell.setVisibility(View.INVISIBLE);
			return;
		}
		// Made visible again because a recycled row may have hidden this cell.
		cell.setVisibility(View.VISIBLE);
		mImageDownloader.download((ImageView) cell.findViewById(R.id.app_icon), asset.iconUrl);
		((TextView) cell.findViewById(R.id.app_name)).setText(asset.name);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty strings are passed for both the page type and the parent type.
				GlobalUtil.startDetailActivity(mContext, asset, "", "");
			}
		});
	}
}
