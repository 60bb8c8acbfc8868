/*
 * Pages through an app's screenshots full screen. onCreate reads the URLs and count from the
 * intent, and the pager adapter builds a fresh ImageView per page, showing a placeholder while the
 * application's shared ImageDownloader fills it.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;

/**
 * Full-screen screenshots of one app, paged sideways, opened at the shot that was tapped. Extras:
 * "position", "app_id", "count" (shots shown) and "snapshot_urls".
 */
public class ActivityDetailScreenshot extends Activity {

	private String[] mSnapshotUrls;
	private int mCount;
	private ImageDownloader mImageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_screenshot);
		mImageDownloader = ((MarketApplication) getApplication()).getImageDownloader();
		Intent intent = getIntent();
		mSnapshotUrls = intent.getStringArrayExtra("snapshot_urls");
		// "snapshot_urls" must be present, since its length is read here. The count defaults to
		// that length and must not exceed it, because each page reads mSnapshotUrls[position].
		mCount = intent.getIntExtra("count", mSnapshotUrls.length);
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new ScreenshotAdapter());
		// The starting page comes from "position", or 0 if that extra is absent.
		pager.setCurrentItem(intent.getIntExtra("position", 0));
	}

	private class ScreenshotAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ActivityDetailScreenshot.this);
			imageView.setImageResource(R.drawable.snapshot_def_bg);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The placeholder set above stays until the downloaded image replaces it.
			mImageDownloader.download(mSnapshotUrls[position], imageView, 0);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are removed rather than kept, so a revisited page is built and downloaded
			// again.
			container.removeView((View) object);
		}
	}
}
