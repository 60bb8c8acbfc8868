/*
 * Search screen on an ActivityGroup: one container shows one of three child activities, each
 * started under a fixed id. The search button or the keyboard's search action switches to the
 * results page and broadcasts a request holding the keyword and type 0. A receiver sets the box's
 * hint or text from broadcasts. The static sSearchTab records the page shown, and key dispatch
 * reads it to send Back to the web page.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.feature.ActivityListApp;
import com.alrolix.market.activity.feature.ActivityQiuQiu;
import com.alrolix.market.activity.feature.ActivitySearchSuggestion;

/**
 * 搜索页：搜索框和可切换的页面(0 热词，1 搜索结果，2 网页搜索)
 */
public class ActivityTab4Search extends ActivityGroup {
	/**
	 * Static, so it is shared across instances and outlives this screen; it holds the PAGE_IDS
	 * index of the page last switched to.
	 */
	public static int sSearchTab = 0;
	/**
	 * Indexed by tab number, so this order has to match the branches in switchActivity.
	 */
	private static final String[] PAGE_IDS = { "search_hot", "search_result", "search_web" };

	private EditText mSearchText;
	private FrameLayout mPageContainer;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("broadcast_search_hint".equals(intent.getAction())) {
				mSearchText.setHint(intent.getStringExtra("hint"));
			} else {
				mSearchText.setText(intent.getStringExtra("keyword"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab4_search);
		mSearchText = (EditText) findViewById(R.id.search_text);
		mPageContainer = (FrameLayout) findViewById(R.id.search_page);
		findViewById(R.id.do_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		IntentFilter filter = new IntentFilter("broadcast_search_hint");
		filter.addAction("show_search_result");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the screen.
		registerReceiver(mReceiver, filter);
		switchActivity(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** 输入的关键词走通用搜索 */
	private void search() {
		// The results page is started before the request goes out.
		switchActivity(1);
		Intent intent = new Intent("broadcast_search_request");
		// The keyword is trimmed; blank input still sends an empty keyword.
		intent.putExtra("keyword", mSearchText.getText().toString().trim());
		intent.putExtra("search_type", 0);
		sendBroadcast(intent);
	}

	public void switchActivity(int tab) {
		sSearchTab = tab;
		Intent intent;
		if (tab == 0) {
			intent = new Intent(this, ActivitySearchSuggestion.class);
		} else if (tab == 1) {
			intent = new Intent(this, ActivityListApp.class);
			intent.putExtra("list_type", "app.list.search");
		} else {
			// Any tab other than 0 and 1 lands here, but PAGE_IDS has three ids, so tab has to
			// stay within 0 to 2.
			intent = new Intent(this, ActivityQiuQiu.class);
			intent.putExtra("keyword", mSearchText.getText().toString().trim());
			// The flag lets a web page already running under search_web receive this new intent,
			// so it sees the current keyword.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		View page = getLocalActivityManager().startActivity(PAGE_IDS[tab], intent).getDecorView();
		// Only one page view is in the container at a time; the other activities stay alive in the
		// manager.
		mPageContainer.removeAllViews();
		mPageContainer.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Activity current = getLocalActivityManager().getActivity(PAGE_IDS[sSearchTab]);
		// On the web page Back is consumed for both down and up, and only the up event steps back,
		// so one press steps back once. Other keys and other pages take the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && current instanceof ActivityQiuQiu) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				((ActivityQiuQiu) current).goBack();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
