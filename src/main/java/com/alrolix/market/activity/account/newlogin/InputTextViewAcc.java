/*
 * A compound input field for account names. It inflates a label, an input box, a warning icon and
 * a checkbox from its own layout, then configures them from tyView attributes and raw android:
 * values. Typing hides a visible warning icon. The inputType attribute is never applied to the
 * EditText; whether it is present decides only whether the checkbox shows.
 */
package com.alrolix.market.activity.account.newlogin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;

/**
 * 输入框及相关样式
 *
 */
public class InputTextViewAcc extends FrameLayout implements TextWatcher {
	
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	
	private TextView tvLabel;
	private ImageView ivLabel;
	private ImageView ivWarning;
	private CheckBox ckName;
	private EditText etInput;
	
	private String inputType;
	private RelativeLayout parent;
	

	public InputTextViewAcc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public InputTextViewAcc(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public InputTextViewAcc(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * 初始化各输入框对应的信息
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initView(Context context, AttributeSet attrs) {
		// Attaches the layout to this view; the lookups must run before initAttrs, which sets the
		// state of the views they find.
		View v = LayoutInflater.from(context).inflate(R.layout.activity_account_widget_acc_inputkuang, this);
		tvLabel = (TextView) v.findViewById(R.id.tvLabel);
		ivLabel = (ImageView) v.findViewById(R.id.ivLabel);
		ckName = (CheckBox) v.findViewById(R.id.ckName);
		etInput = (EditText) v.findViewById(R.id.etInput);
		ivWarning = (ImageView) v.findViewById(R.id.ivWarning);
		etInput.addTextChangedListener(this);
		initAttrs(context, attrs);
	}
	
	/**
	 * 初始化输入框的一些属性，例如是否提示
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initAttrs(Context context,AttributeSet attrs){
		// hideWarning defaults to true, keeping the warning icon hidden.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.tyView);
		CharSequence labText = ta.getText(R.styleable.tyView_labText);
		Drawable labImage = ta.getDrawable(R.styleable.tyView_labIcon);
		CharSequence hintText = ta.getText(R.styleable.tyView_inputHint);
		boolean isHide = ta.getBoolean(R.styleable.tyView_hideWarning, true);
		ta.getBoolean(R.styleable.tyView_showPassword, true);
		// With no AttributeSet this is null and the checkbox keeps the layout's visibility; any
		// inputType value at all shows the checkbox with the updown selector drawable.
		inputType = attrs == null ? null : attrs.getAttributeValue(ANDROID, "inputType");
		if(inputType != null){
			ckName.setVisibility(View.VISIBLE);
			ckName.setButtonDrawable(R.drawable.btn_user_updown_selector);	
		}
		String maxLength = attrs == null ? null : attrs.getAttributeValue(ANDROID, "maxLength");
		if(maxLength != null){
			// Parsed as decimal and installed as the only filter, so "20" caps the text at 20
			// characters.
			int length=Integer.parseInt(maxLength);
			etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		}
		// Label text takes priority, and the icon is set only when no text is given.
		if(labText != null){
			tvLabel.setText(labText);
		}else if(labImage != null){
			ivLabel.setImageDrawable(labImage);
		}
		etInput.setHint(hintText);
		if(isHide){
			ivWarning.setVisibility(View.INVISIBLE);
		}else{
			ivWarning.setVisibility(View.VISIBLE);
		}
		ta.recycle();
	}
	
	public Editable getText(){
		return etInput.getText();
	}
	

	public void setText(String response) {
		etInput.setText(response);

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Hides the warning on the first text change while it is on screen, including changes made
		// through setText.
		if(ivWarning.isShown()){
			ivWarning.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
