/*
 * A compound input field. It inflates a label, an input box, a warning icon and a show-password
 * checkbox into this FrameLayout, then configures them from tyView attributes and from the raw
 * android:inputType and android:maxLength values. It watches its own text to hide the warning icon
 * once the user types, and listens to the checkbox to switch the box between masked and plain
 * text. Callers read and write the text through getText and setText.
 */
package com.alrolix.market.activity.account.newlogin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;

/**
 * 输入框及相关样式
 *
 */
public class InputTextView extends FrameLayout implements TextWatcher, CompoundButton.OnCheckedChangeListener {
	/**
	 * Namespace used to read raw android: attributes straight from the AttributeSet.
	 */
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	
	private TextView tvLabel;
	private ImageView ivLabel;
	private ImageView ivWarning;
	private CheckBox ckShowPassword;
	private EditText etInput;
	
	private String inputType;
	private PopupWindow popupWindow;
	

	public InputTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public InputTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public InputTextView(Context context) {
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
		// Passing this as the root attaches the layout to this view, so the lookups below search
		// it; initAttrs must run after them because it changes the views they find.
		View v = LayoutInflater.from(context).inflate(R.layout.activity_account_widget_pwd_inputkuang, this);
		tvLabel = (TextView) v.findViewById(R.id.tvLabel);
		ivLabel = (ImageView) v.findViewById(R.id.ivLabel);
		ckShowPassword = (CheckBox) v.findViewById(R.id.ckShowPassword);
		ckShowPassword.setOnCheckedChangeListener(this);
		etInput = (EditText) v.findViewById(R.id.etInput);
		ivWarning = (ImageView) v.findViewById(R.id.ivWarning);
		etInput.addTextChangedListener(this);
		initAttrs(context, attrs);
	}
	
	/**
	 * 初始化输入框的一些属性，例如是否提示，是否可显示密码
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initAttrs(Context context,AttributeSet attrs){
		// hideWarning and showPassword default to true when absent.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.tyView);
		CharSequence labText = ta.getText(R.styleable.tyView_labText);
		Drawable labImage = ta.getDrawable(R.styleable.tyView_labIcon);
		CharSequence hintText = ta.getText(R.styleable.tyView_inputHint);
		boolean isHide = ta.getBoolean(R.styleable.tyView_hideWarning, true);
		boolean showPassword = ta.getBoolean(R.styleable.tyView_showPassword, true);
		// Read as the raw string from XML rather than through the TypedArray. With no AttributeSet
		// (the one-argument constructor) this stays null, and the input type is left as the layout
		// sets it.
		inputType = attrs == null ? null : attrs.getAttributeValue(ANDROID, "inputType");
		if(inputType != null){
			// Only the exact text "0x81", together with showPassword, shows the eye checkbox; any
			// other value pins the warning icon to the parent's right edge instead.
			if(inputType.equals("0x81") && showPassword){
				ckShowPassword.setVisibility(View.VISIBLE);
				ckShowPassword.setButtonDrawable(R.drawable.btn_user_psw_eyes_selector);
			}else{
				((RelativeLayout.LayoutParams)ivWarning.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			// The "0x" prefix is stripped and the rest is parsed in base 16: "0x81" becomes "81",
			// which gives 129 for setInputType.
			int type=Integer.parseInt(inputType.replace("0x", ""), 16);
			etInput.setInputType(type);
		}
		String maxLength = attrs == null ? null : attrs.getAttributeValue(ANDROID, "maxLength");
		if(maxLength != null){
			int length=Integer.parseInt(maxLength);
			// Parsed as decimal, so "11" allows 11 characters; this call replaces any filters the
			// EditText already had.
			etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		}
		
		// A text label takes priority, and the icon is used only when labText is absent.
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
	/**
	 * True shows the characters plainly and false masks them; the checkbox drives this through
	 * onCheckedChanged.
	 */
	public void showPassword(boolean isShown){
		if(isShown){
			etInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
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
		// Typing clears a warning that is on screen; isShown also requires every ancestor to be
		// visible.
		if(ivWarning.isShown()){
			ivWarning.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showPassword(isChecked);
		
	}
}
