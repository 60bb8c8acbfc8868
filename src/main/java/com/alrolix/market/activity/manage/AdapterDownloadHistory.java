/*
 * Binds download-history rows for a list of assets, taking each row's action, label and progress
 * from NormalDownloadBtnInfoCache. refresh drops the cached entry of every listed package before
 * redrawing, so the next getView reads fresh state; setData swaps the list and refreshes the same
 * way. The action string chooses both the state text and whether the progress bar shows.
 */
package com.alrolix.market.activity.manage;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.NormalDownBtnHandler;
import com.alrolix.market.NormalDownloadBtnInfoCache;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;

import java.util.ArrayList;

/**
 * Rows of the download history: each app with its state, its progress while it downloads and the
 * button of that state (pause, go on, install, open). A tap sends 106 to the screen's handler.
 */
public class AdapterDownloadHistory extends BaseAdapter {
	private Context mContext;
	private ArrayList<Asset> mAssets;
	private Handler mHandler;
	private String mActivityType;

	public AdapterDownloadHistory(Context context, ArrayList<Asset> assets, Handler handler, String activityType) {
		mContext = context;
		mAssets = assets;
		mHandler = handler;
		mActivityType = activityType;
	}

	/**
	 * Replaces the reference rather than copying, so later changes to the caller's list show here
	 * too.
	 */
	public void setData(ArrayList<Asset> assets) {
		mAssets = assets;
		refresh();
	}

	/** Reads each row's state again. */
	public void refresh() {
		// Removing the cached entries is what makes states current; notifyDataSetChanged alone
		// would redraw from the old cached infos.
		for (Asset asset : mAssets) {
			NormalDownloadBtnInfoCache.getInstance().remove(asset.pkgName);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAssets.size();
	}

	@Override
	public Object getItem(int position) {
		return mAssets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * pause is offered while a download runs, so it reads as downloading, and resume reads as
	 * paused; any other action, null included, reads as done.
	 */
	private static int stateText(String action) {
		if ("pause".equals(action)) {
			return R.string.download_state_downloading;
		} else if ("resume".equals(action)) {
			return R.string.download_state_paused;
		} else if ("wait".equals(action)) {
			return R.string.download_state_waiting;
		} else if ("open".equals(action)) {
			return R.string.download_state_installed;
		}
		return R.string.download_state_done;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.asset_list_snippet_manager, parent, false);
			// Hidden only when a view is first inflated, which is enough because every recycled
			// row came from here with it already hidden.
			convertView.findViewById(R.id.operation_left).setVisibility(View.GONE);
		}
		final Asset asset = mAssets.get(position);
		final NormalDownloadBtnInfoCache.BtnInfo info = NormalDownloadBtnInfoCache.getInstance().get(mContext, asset);
		((MarketApplication) mContext.getApplicationContext()).getImageDownloader().load(asset.pkgName,
				(ImageView) convertView.findViewById(R.id.thumbnail));
		((TextView) convertView.findViewById(R.id.title)).setText(asset.name);
		((TextView) convertView.findViewById(R.id.id_brief)).setText(stateText(info.action));
		((TextView) convertView.findViewById(R.id.size)).setText(Formatter.formatFileSize(mContext, asset.size));
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
		// Shown only for the downloading and paused states, the two in which a download is partly
		// done.
		progress.setVisibility("pause".equals(info.action) || "resume".equals(info.action) ? View.VISIBLE : View.GONE);
		progress.setProgress(info.progress);
		TextView operation = (TextView) convertView.findViewById(R.id.operation);
		operation.setText(info.text);
		operation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position and the DownloadHistory page go with the action so the handler can act
				// on this row.
				NormalDownBtnHandler.handleListItemBtnClick(mContext, mHandler, asset, info.action, position,
						new Page("DownloadHistory"), mActivityType);
			}
		});
		return convertView;
	}
}
