/*
 * Binds a mixed list of assets held in the base class's mAssetItems. Entries with topicId > 0
 * become topic header rows; the rest become full app rows with icon, size, category and a download
 * button. Button state comes from NormalDownloadBtnInfoCache for each asset. Clicks go to
 * NormalDownBtnHandler along with the base class's mDownloadStatusHandler, the row position, and
 * the list and parent types given at construction. refreshItems swaps in a new list and redraws.
 */
package com.alrolix.market.activity.feature;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.NormalDownBtnHandler;
import com.alrolix.market.NormalDownloadBtnInfoCache;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;

import java.util.ArrayList;

/**
 * 单列应用列表，穿插的专题行(topicId>0)只显示专题名
 */
public class AdapterListApp extends TYBaseAdapter {
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader;
	private Context mContext;
	private String mListType;
	private String mParentType;

	public AdapterListApp(Context context, ArrayList<Asset> assets, String listType, String parentType) {
		mContext = context;
		mListType = listType;
		mParentType = parentType;
		mInflater = LayoutInflater.from(context);
		mImageDownloader = ((MarketApplication) context.getApplicationContext()).getImageDownloader();
		mAssetItems = assets;
	}

	@Override
	public int getCount() {
		return mAssetItems == null ? 0 : mAssetItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mAssetItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two row layouts, topic and app, so the list only hands back recycled views of the
		// matching kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the topicId test in getView, or a topic row's view could be reused for
		// an app row.
		return mAssetItems.get(position).topicId > 0 ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Asset asset = mAssetItems.get(position);
		if (asset.topicId > 0) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.asset_list_topic_snippet, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_title)).setText(asset.topicName);
			return convertView;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.asset_list_snippet, parent, false);
		}
		// The size text below is chosen in order: the tagged patch size when above 0, then the
		// server's sizeStr, then size formatted. For example, size 2097152 with no sizeStr shows
		// about 2 MB.
		mImageDownloader.download((ImageView) convertView.findViewById(R.id.thumbnail), asset.iconUrl);
		((TextView) convertView.findViewById(R.id.app_name)).setText(asset.name);
		// an installed app's patch shows its size with a tag
		((TextView) convertView.findViewById(R.id.app_size)).setText(asset.incrementUpdateSize > 0
				? parent.getContext().getString(R.string.increment_update_tag)
						+ Formatter.formatFileSize(parent.getContext(), asset.incrementUpdateSize)
				: asset.sizeStr != null ? asset.sizeStr : Formatter.formatFileSize(parent.getContext(), asset.size));
		// isHideCategory comes from the base class and applies to every row at once.
		TextView category = (TextView) convertView.findViewById(R.id.app_category);
		category.setText(asset.categoryName);
		category.setVisibility(isHideCategory ? View.GONE : View.VISIBLE);
		// the download button and its progress, redrawn on each download change (message 106)
		final NormalDownloadBtnInfoCache.BtnInfo info = NormalDownloadBtnInfoCache.getInstance().get(mContext, asset);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
		// The bar shows only for the "pause" and "resume" actions; every other action hides it.
		progress.setVisibility("pause".equals(info.action) || "resume".equals(info.action) ? View.VISIBLE : View.GONE);
		progress.setProgress(info.progress);
		TextView operation = (TextView) convertView.findViewById(R.id.operation);
		// Made visible on every bind because recycled rows share one layout.
		operation.setVisibility(View.VISIBLE);
		operation.setText(info.text);
		// The listener captures this bind's asset, action and position, so it is set again on
		// every bind to act on the asset now shown.
		operation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalDownBtnHandler.handleListItemBtnClick(mContext, mDownloadStatusHandler, asset, info.action, position,
						new Page(mListType), mParentType);
			}
		});
		return convertView;
	}

	@Override
	public void refreshItems(ArrayList<Asset> items) {
		// The given list replaces the old one without copying.
		mAssetItems = items;
		notifyDataSetChanged();
	}
}
