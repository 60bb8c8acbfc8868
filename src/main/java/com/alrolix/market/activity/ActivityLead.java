/*
 * Shows the lead layout, adds one to the stored showed_count on each creation, sets the splash
 * screen's static flag, and closes when the start button is tapped.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alrolix.game.R;
import com.alrolix.market.util.PreferenceUtil;

/**
 * 新用户第一次使用时的说明页, 只显示一次 (showed_count)
 */
public class ActivityLead extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lead);
		// The count is read and then written; with no stored value the default 0 makes it 1.
		PreferenceUtil.putInt(this, "showed_count", PreferenceUtil.getInt(this, "showed_count", 0) + 1);
		ActivitySplash.haveShowedActivityLead = true;
		findViewById(R.id.btn_startmain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
