/*
 * Shows two inflated guide pages in a ViewPager, whose adapter adds and removes those same View
 * objects. A dot row's children follow the selected page. The button on the second page stores the
 * guideVersion extra under "guideVersion" (0 when absent), starts the main screen with
 * FLAG_ACTIVITY_NEW_TASK, and finishes.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.alrolix.game.R;
import com.alrolix.market.util.PreferenceUtil;

/**
 * 首次启动的引导页: 左右滑动浏览, 最后一页点"开始"记下引导版本并进入主界面
 */
public class ActivityGuide extends Activity {

	private View[] mPages;
	private LinearLayout mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		// Pages are inflated once and reused; each View doubles as its own page key, compared by
		// identity in isViewFromObject.
		mPages = new View[] { getLayoutInflater().inflate(R.layout.ty_guide_one, null),
				getLayoutInflater().inflate(R.layout.ty_guide_two, null) };
		mIndex = (LinearLayout) findViewById(R.id.tab_index);
		mPages[1].findViewById(R.id.btn_startmain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtil.putInt(ActivityGuide.this, "guideVersion", getIntent().getIntExtra("guideVersion", 0));
				Intent i = new Intent(ActivityGuide.this, ActivityMainV2.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// destroyItem removes the view again, so a later instantiateItem can re-add the
				// same cached view without it having two parents.
				container.addView(mPages[position]);
				return mPages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only dot i is selected, for page i; dots beyond the page count are never
				// selected.
				for (int i = 0; i < mIndex.getChildCount(); i++) {
					mIndex.getChildAt(i).setSelected(i == position);
				}
			}
		});
		// onPageSelected does not fire for the starting page, so dot 0 is selected by hand; the
		// dot row needs at least one child.
		mIndex.getChildAt(0).setSelected(true);
	}
}
