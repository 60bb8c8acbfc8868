/*
 * Shows two pages in a ViewPager, the first with all gift bags and the second with this account's,
 * plus two tabs that switch pages and a back button. Both fragments get the launching intent's
 * parent_type extra before the adapter hands them out.
 */
package com.alrolix.market.activity.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alrolix.game.R;

/**
 * Gift bags from the account centre: all gift bags and the ones this account drew, on two pages.
 */
public class MyGiftBagDetail extends FragmentActivity implements View.OnClickListener {
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygiftbag_detail);
		String parentType = getIntent().getStringExtra("parent_type");
		// Created once; getItem returns these same two instances, position 0 giving all and any
		// other position giving mine.
		final FragementAllGiftbag all = new FragementAllGiftbag();
		all.setParentType(parentType);
		final FragementMyGiftbag mine = new FragementMyGiftbag();
		mine.setParentType(parentType);
		((TextView) findViewById(R.id.header_title_tv)).setText(R.string.all_giftbag);
		findViewById(R.id.header_left_btn).setOnClickListener(this);
		findViewById(R.id.tab1).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? all : mine;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			mPager.setCurrentItem(0);
			break;
		case R.id.tab2:
			mPager.setCurrentItem(1);
			break;
		// Among the views given this listener only the back button reaches here, so it closes the
		// screen.
		default:
			finish();
			break;
		}
	}
}
