/*
 * Pages a ViewPager over a fixed list of prebuilt views, adding a view to the pager when its page
 * is created and removing it on destroy, with each view serving as its own page key. It also
 * stores a needInit flag and "already initialised" flags for page indices 0 to 4, which callers
 * set and read; the adapter's own paging methods never touch them.
 */
package com.alrolix.market.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {
	public List<View> mViews;
	private ViewPager mPager;
	/**
	 * Starts true and changes only through setNeedInit.
	 */
	private boolean needInit = true;

	public CustomPagerAdapter(ViewPager pager, List<View> views) {
		mPager = pager;
		mViews = views;
	}

	public boolean isNeedInit() {
		return needInit;
	}

	public void setNeedInit(boolean needInit) {
		this.needInit = needInit;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Acts only for its own pager. If an object is given, or the position is -1, the object is
		// removed; otherwise the view at that position is removed, e.g. destroyItem(pager, 2,
		// null) removes mViews.get(2).
		if ((ViewPager) container == mPager) {
			if (position == -1 || object != null) {
				mPager.removeView((View) object);
			} else
				mPager.removeView(mViews.get(position));
		}
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View v = mViews.get(position);
		if (v != null) {
			// detach from any previous parent before adding to the pager
			ViewParent parent = v.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(v);
			}
			// addView throws IllegalStateException for a child that still has a parent, which is
			// why the view is detached above. A null entry is returned without being added.
			mPager.addView(v);
		}
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No page state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * One flag per page index from 0 to 4, each false until setInitedViewFlag sets it.
	 */
	private boolean hasInited1View;
	private boolean hasInited2View;
	private boolean hasInited3View;
	private boolean hasInited4View;
	private boolean hasInited5View;

	/**
	 * The index must be below getCount and within 0 to 4. With 3 views, index 3 fails the first
	 * check. With 7 views, index 5 passes that check but reaches default. A negative index also
	 * reaches default and throws.
	 */
	public boolean getInitedViewFlag(int viewIndex) {
		if (viewIndex >= getCount()) {
			throw new IllegalStateException(
					"index out of bounds, the ViewPager has no so many Pagers!!!");
		}
		boolean result = false;
		switch (viewIndex) {
		case 0:
			result = hasInited1View;
			break;
		case 1:
			result = hasInited2View;
			break;
		case 2:
			result = hasInited3View;
			break;
		case 3:
			result = hasInited4View;
			break;
		case 4:
			result = hasInited5View;
			break;
		default:
			throw new IllegalStateException("index out of bounds...");
		}
		return result;
	}

	/**
	 * Uses the same bounds as getInitedViewFlag, so an index that one rejects, the other rejects
	 * too.
	 */
	public void setInitedViewFlag(int viewIndex, boolean flag) {
		if (viewIndex >= getCount()) {
			throw new IllegalStateException(
					"index out of bounds, the ViewPager has no so many Pagers!!!");
		}
		switch (viewIndex) {
		case 0:
			hasInited1View = flag;
			break;
		case 1:
			hasInited2View = flag;
			break;
		case 2:
			hasInited3View = flag;
			break;
		case 3:
			hasInited4View = flag;
			break;
		case 4:
			hasInited5View = flag;
			break;
		default:
			throw new IllegalStateException("index out of bounds...");
		}
	}
}
