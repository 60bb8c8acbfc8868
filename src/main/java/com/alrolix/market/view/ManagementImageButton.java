package com.alrolix.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.alrolix.game.R;

/**
 * The download-management button of the title bar.
 */
public class ManagementImageButton extends ImageButton {

	public ManagementImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.btn_manage_normal);
		setBackgroundResource(R.drawable.header_btn_selector);
	}

	/** Selected while there are unread reminders: the button shows its badge colour. */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setImageResource(selected ? R.drawable.btn_manage_on_normal : R.drawable.btn_manage_normal);
	}
}
