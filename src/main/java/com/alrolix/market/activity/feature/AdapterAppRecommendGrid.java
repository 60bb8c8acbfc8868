/*
 * Grid adapter showing each asset's icon, loaded through the application's shared ImageDownloader,
 * and its name. A null list counts as zero cells.
 */
package com.alrolix.market.activity.feature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;

import java.util.ArrayList;

/**
 * 分类推广格子：图标和名称
 */
public class AdapterAppRecommendGrid extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader;
	private ArrayList<Asset> mAssets;

	public AdapterAppRecommendGrid(Context context, ArrayList<Asset> assets, Page page) {
		mInflater = LayoutInflater.from(context);
		mImageDownloader = ((MarketApplication) context.getApplicationContext()).getImageDownloader();
		// The caller's list is kept without copying, so changes to it appear after
		// notifyDataSetChanged.
		mAssets = assets;
	}

	@Override
	public int getCount() {
		return mAssets == null ? 0 : mAssets.size();
	}

	@Override
	public Object getItem(int position) {
		return mAssets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_recommend_grid_item, parent, false);
		}
		Asset asset = mAssets.get(position);
		// The icon is requested on every bind, so a recycled cell asks for the new asset's image.
		mImageDownloader.download((ImageView) convertView.findViewById(R.id.app_icon), asset.iconUrl);
		((TextView) convertView.findViewById(R.id.app_name)).setText(asset.name);
		return convertView;
	}
}
