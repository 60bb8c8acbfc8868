/*
 * Clips the image view's drawing to a rounded rectangle or an oval filling the whole view,
 * rebuilding the path from the current size on every draw. Type and radius are read once from the
 * CircleImageAttrs attributes.
 */
package com.alrolix.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alrolix.game.R;

/**
 * An image view with round corners (iamgeType 1, the default, radius corner_radius) or cut to a
 * circle (iamgeType 0).
 */
public class CornerImageView extends ImageView {
	private static final int TYPE_CIRCLE = 0;

	private final int mType;
	private final float mRadius;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public CornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageAttrs);
		mType = a.getInt(R.styleable.CircleImageAttrs_iamgeType, 1);
		// The default radius is 8 dp in pixels, e.g. 16 px at density 2.
		mRadius = a.getDimension(R.styleable.CircleImageAttrs_corner_radius,
				8 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		if (mType == TYPE_CIRCLE) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		}
		// Restoring the saved state afterwards keeps the clip from affecting anything the canvas
		// draws after this view.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
