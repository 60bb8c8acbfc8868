/*
 * Binds favourite apps with a name, an icon and a cancel button. Cancelling deletes the matching
 * rows from the provider by package name, drops the app from the shared list and sends a message
 * to the screen's handler.
 */
package com.alrolix.market.activity.feature;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.activity.ActivityCollect;
import com.alrolix.market.model.Asset;
import com.alrolix.market.provider.CollectAppInfo;

import java.util.ArrayList;

/**
 * Rows of the favourites list; cancelling one removes it from the favourites provider and tells
 * the screen whether the table changed or is now empty.
 */
public class AdapterListCollect extends BaseAdapter {
	private ArrayList<Asset> mList;
	private Context mContext;
	private Handler mHandler;

	/**
	 * The list is the caller's own, so removals made here change it too.
	 */
	public AdapterListCollect(ArrayList<Asset> list, Context context, Handler handler) {
		mList = list;
		mContext = context;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.asset_collect_list_item, parent, false);
		}
		final Asset item = mList.get(position);
		((TextView) convertView.findViewById(R.id.app_name)).setText(item.name);
		((MarketApplication) mContext.getApplicationContext()).getImageDownloader().download(item.iconUrl,
				(ImageView) convertView.findViewById(R.id.app_icon), 4);
		convertView.findViewById(R.id.cancel_collected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every provider row with this package name, so duplicates are removed
				// together.
				mContext.getContentResolver().delete(CollectAppInfo.CONTENT_URI, "package_name=?", new String[] { item.pkgName });
				// Removes by object rather than by the position captured at bind time, which may
				// be stale after earlier removals.
				mList.remove(item);
				notifyDataSetChanged();
				// TABLEEMPTY is sent once the last item is gone, and TABLECHANGE otherwise.
				mHandler.sendEmptyMessage(mList.isEmpty() ? ActivityCollect.TABLEEMPTY : ActivityCollect.TABLECHANGE);
			}
		});
		return convertView;
	}
}
