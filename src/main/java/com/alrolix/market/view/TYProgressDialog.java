/*
 * Builds a modal dialog entirely in code: a horizontal row holding a spinner and the given
 * message, padded 16 dp on every side, that a touch outside cannot close.
 */
package com.alrolix.market.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrolix.game.R;

/**
 * A small modal dialog with a spinner and a message, shown while a request runs.
 */
public class TYProgressDialog extends Dialog {

	public TYProgressDialog(Context context, String message) {
		super(context, R.style.Theme_Dialog_Warning);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Density turns dp into pixels, e.g. 16 × 2.0 = 32 px on a density-2 screen; the int cast
		// drops any fraction.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(0xFF333333);
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
