package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the zcw ToggleButton switch widget: a small working view. A tap toggles it and tells
 * the listener; setToggleOn/Off set the state without telling it.
 */
public class ToggleButton extends View {

	private static final int ON_COLOR = Color.parseColor("#4ebb7f");
	private static final int OFF_COLOR = Color.parseColor("#dadbda");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mOn;
	private OnToggleChanged mListener;

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	public ToggleButton(Context context) {
		this(context, null);
	}

	/**
	 * Colors are fixed here; the library's widget reads them from XML attributes in attrs.
	 */
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	/**
	 * Redraws at once, without the library's sliding animation.
	 */
	public void toggle() {
		mOn = !mOn;
		invalidate();
		if (mListener != null) {
			mListener.onToggle(mOn);
		}
	}

	public void setToggleOn() {
		mOn = true;
		invalidate();
	}

	public void setToggleOff() {
		mOn = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
				resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mOn ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mOn ? getWidth() - r : r, r, r - 2, mPaint);
	}
}
