package com.alrolix.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrolix.game.R;

/**
 * The loading indicator that covers a screen while its data comes: a spinner over "connecting".
 */
public class FullScreenLoadingView extends LinearLayout {

	public FullScreenLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.connecting);
		text.setTextColor(0xFF666666);
		addView(text);
	}
}
