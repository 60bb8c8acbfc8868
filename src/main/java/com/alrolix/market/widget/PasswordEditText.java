/*
 * Wraps an inflated password field: focus swaps the frame's border and shows or hides the clear
 * icon, the clear icon empties the field, and the eye toggles between plain and masked input. The
 * frame's background is written both by the focus listener and by setErrorBackground, so whichever
 * ran last decides what shows.
 */
package com.alrolix.market.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alrolix.game.R;

/**
 * The password box of the login screen: border by focus, red border on error, a clear icon while
 * focused and an eye that shows or hides the password.
 */
public class PasswordEditText extends FrameLayout {
	private FrameLayout mFrameLayout;
	private EditText mEditText;
	private ImageView mClearImageView;
	private ImageView mShowImageView;

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_password_edittext, this, true);
		mFrameLayout = (FrameLayout) findViewById(R.id.widget_password_root);
		mEditText = (EditText) findViewById(R.id.widget_password_edit_text);
		mClearImageView = (ImageView) findViewById(R.id.widget_clear_psw_imgview);
		mShowImageView = (ImageView) findViewById(R.id.widget_show_psw_imgview);

		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mFrameLayout.setBackgroundResource(hasFocus ? R.drawable.input_box_holo_dark
						: R.drawable.input_box_holo_light);
				// INVISIBLE keeps the icon's space, so the field doesn't shift when focus leaves.
				mClearImageView.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
			}
		});
		mClearImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		mShowImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The eye's selected state records whether the password is currently shown; each
				// click flips it and picks the image and input type to match.
				boolean show = !mShowImageView.isSelected();
				mShowImageView.setSelected(show);
				mShowImageView.setImageResource(show ? R.drawable.user_psw_have : R.drawable.dont_show_psw);
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT | (show
						? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				// Puts the cursor back at the end of the text after the input type changes.
				mEditText.setSelection(mEditText.length());
			}
		});
	}

	/**
	 * Lasts only until the next focus change sets the focus border again.
	 */
	public void setErrorBackground() {
		mFrameLayout.setBackgroundResource(R.drawable.input_box_holo_red);
	}

	public Editable getText() {
		return mEditText.getText();
	}
}
