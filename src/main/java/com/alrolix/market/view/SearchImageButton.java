/*
 * Sets the search image and the title-bar button background selector on an ImageButton inflated
 * from layout, with no click handling of its own.
 */
package com.alrolix.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.alrolix.game.R;

/**
 * The search button of the title bar.
 */
public class SearchImageButton extends ImageButton {

	public SearchImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.action_search);
		setBackgroundResource(R.drawable.header_btn_selector);
	}
}
