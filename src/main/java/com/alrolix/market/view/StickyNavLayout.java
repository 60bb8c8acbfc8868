package com.alrolix.market.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The detail page's body: its first child is a top part, its last the pages, those between make the
 * tab bar. A vertical drag first scrolls the top part away, so that the tab bar sticks at the top and
 * the pages fill the rest; dragging down from a page scrolled to its start brings the top part back.
 */
public class StickyNavLayout extends LinearLayout {
	private View mTop;
	private View mContent;
	private final int mTouchSlop;
	private float mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTop = getChildAt(0);
		mContent = getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The pages get the whole height under the tab bar; they are laid out past the bottom
		// until the top part is scrolled away.
		int navHeight = 0;
		for (int i = 1; i < getChildCount() - 1; i++) {
			navHeight += getChildAt(i).getMeasuredHeight();
		}
		mContent.measure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(getMeasuredHeight() - navHeight, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (Math.abs(dy) > mTouchSlop) {
				boolean topShown = getScrollY() < mTop.getHeight();
				if ((topShown && dy < 0) || (getScrollY() > 0 && dy > 0 && !canScrollUp(mContent))) {
					mDragging = true;
					mLastY = y;
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollBy(0, (int) -dy);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(y, mTop.getHeight())));
	}

	/** Whether a shown scrolling view inside v is past its start. */
	private static boolean canScrollUp(View v) {
		if (v.getVisibility() != VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return false;
		}
		if (v.canScrollVertically(-1)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
