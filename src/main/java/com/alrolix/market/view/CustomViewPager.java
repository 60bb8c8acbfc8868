package com.alrolix.market.view;

import java.io.Serializable;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * The main screen's pager. It is handed to the embedded list screens as an intent extra, so that a
 * list can name a view (its banner) whose swipes stay with that view while its tab is shown.
 */
public class CustomViewPager extends ViewPager implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient SparseArray<View> mInterceptTouchViews = new SparseArray<View>();
	private transient Rect mRect = new Rect();

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterceptTouchView(int tab, View view) {
		mInterceptTouchViews.put(tab, view);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View view = mInterceptTouchViews.get(getCurrentItem());
		if (view != null && view.isShown() && view.getGlobalVisibleRect(mRect)
				&& mRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
