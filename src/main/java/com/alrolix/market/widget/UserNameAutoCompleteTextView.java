/*
 * A compound input field: a frame holding an auto-complete text box and a clear button. When the
 * box gains focus, the frame switches to a highlighted border and the clear button shows; when it
 * loses focus, the plain border returns and the button hides. Calls that set text, hint or
 * background on the widget are passed to the inner views.
 */
package com.alrolix.market.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alrolix.game.R;

public class UserNameAutoCompleteTextView extends FrameLayout {
	private FrameLayout mFrameLayout;
	private AutoCompleteTextView mAutoCompleteTextView;
	private ImageView mCleanUesrNameImageView;
	
	public UserNameAutoCompleteTextView(Context context) {
		this(context,null);
	}

	public UserNameAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attaching the inflated layout to this view is what lets the findViewById calls below
		// find its children, so the layout must define all three ids.
		LayoutInflater.from(context).inflate(R.layout.widget_username_autocomplete_textview, this, true);
		
		mFrameLayout = (FrameLayout)findViewById(R.id.widget_username_root);
		mAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.widget_username_edit_text);
		mCleanUesrNameImageView = (ImageView)findViewById(R.id.widget_clear_user_name_imgview);
		
		//添加监听器
		//设置自动输入文本框
		mAutoCompleteTextView.addTextChangedListener(new AutoCompleteTextWatcher(context,mAutoCompleteTextView));
				
		mAutoCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mAutoCompleteTextView.isFocused()) {
					//设置高亮边框
					mFrameLayout.setBackgroundResource(R.drawable.input_box_holo_dark);
					mCleanUesrNameImageView.setVisibility(VISIBLE);
				} else {
					//恢复灰色边框
					mFrameLayout.setBackgroundResource(R.drawable.input_box_holo_light);
					// INVISIBLE keeps the button's space, so the text box does not shift when the
					// button hides.
					mCleanUesrNameImageView.setVisibility(INVISIBLE);
				}
			}
		});
		
		mAutoCompleteTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置高亮边框
				mFrameLayout.setBackgroundResource(R.drawable.input_box_holo_dark);
			}
		});
		
		//设置清楚用户名的监听器
		mCleanUesrNameImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAutoCompleteTextView.setText("");
			}
		});
	}
	
	public void setText(CharSequence text) {
		mAutoCompleteTextView.setText(text);
	}
	public void setText(int resid) {
		mAutoCompleteTextView.setText(resid);
	}
	
	//set hint 
	public void setHint(int resid) {
		mAutoCompleteTextView.setHint(resid);
	}
	
	//将widget整体外边框背景颜色
	@Override
	public void setBackgroundResource(int resid) {
		// This sets the inner frame, not this outer view, so the next focus change replaces
		// whatever is set here, and so does setErrorBackground.
		mFrameLayout.setBackgroundResource(resid);
	}
	
	public void setErrorBackground() {
		mFrameLayout.setBackgroundResource(R.drawable.input_box_holo_red);
	}

	public Editable getText() {
		if (mAutoCompleteTextView == null) {
			return null;
		}
		return mAutoCompleteTextView.getText();
	}
}
