package com.alrolix.market.widget;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab content for tabs whose pages live in the pager: an empty view.
 */
public class DummyTabFactory implements TabHost.TabContentFactory {
	private final Context mContext;

	public DummyTabFactory(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
