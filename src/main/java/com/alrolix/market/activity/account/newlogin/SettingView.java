/*
 * A row view that inflates the bound-account content layout into itself and reads title,
 * tv_content_on and tv_content_off from a custom XML namespace; this class puts only the title on
 * screen.
 */
package com.alrolix.market.activity.account.newlogin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;

public class SettingView extends RelativeLayout {
	private static final String BOUND_SETTING_SPACE = "http://schemas.android.com/apk/res/com.game.bb";
	private TextView tv_title;
	private TextView tv_content;
	private ImageView iv_image;
	private String title;
	private String tv_content_on;
	private String tv_content_off;

	/**
	 * Only the XML-inflation constructor exists, and attrs must be non-null. A missing attribute
	 * gives null, which setText shows as empty text.
	 */
	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//----------加入R.layout.activity_account_bounding_content_info到当前的View下
		View.inflate(context, R.layout.activity_account_bounding_content_info, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		
		title = attrs.getAttributeValue(BOUND_SETTING_SPACE, "title");
		tv_content_on = attrs.getAttributeValue(BOUND_SETTING_SPACE, "tv_content_on");
		tv_content_off = attrs.getAttributeValue(BOUND_SETTING_SPACE, "tv_content_off");
		
		//----------显示绑定第三方帐号信息
		tv_title.setText(title);
		
	}

}
